/*
 * Collects every resource reachable from one resource of a CDO view by following cross references,
 * then drops the representations files from the result. The walk is breadth-first over whole
 * resources, and each reached resource is scanned once for the references of all its contents.
 */
package com.galtador.mde.melody.collab.common;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Finds the semantic resources that a representations resource uses.
 */
public final class SemanticResourcesHelper {

	private static final String REPRESENTATIONS_EXTENSION = "aird"; //$NON-NLS-1$

	private SemanticResourcesHelper() {
	}

	/**
	 * The URIs of the semantic resources that the resource references, directly or through other semantic resources.
	 */
	public static Collection<URI> getAllReferencedSemanticResources(CDOView view, URI resourceURI) {
		// The resource is loaded on demand through the view's own resource set.
		Resource resource = view.getResourceSet().getResource(resourceURI, true);
		Set<Resource> reached = new LinkedHashSet<>();
		reached.add(resource);
		Deque<Resource> toVisit = new ArrayDeque<>(reached);
		while (!toVisit.isEmpty()) {
			for (Iterator<EObject> contents = toVisit.pop().getAllContents(); contents.hasNext();) {
				for (EObject target : contents.next().eCrossReferences()) {
					// The set records resources and also guards the queue: a resource is queued
					// only on its first add, so reference cycles end, and targets that belong to
					// no resource are skipped.
					if (target.eResource() != null && reached.add(target.eResource())) {
						toVisit.add(target.eResource());
					}
				}
			}
		}
		// The start resource is also returned unless its extension is aird; URIs come out in the
		// order reached, start first.
		return reached.stream().map(Resource::getURI).filter(uri -> !REPRESENTATIONS_EXTENSION.equals(uri.fileExtension()))
				.collect(Collectors.toList());
	}
}
