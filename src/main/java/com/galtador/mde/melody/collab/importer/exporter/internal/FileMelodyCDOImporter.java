/*
 * Configures a merging importer for exports. The constructor flag sets the inherited shouldMerge,
 * and the source-collection override adds each resource of the source set whose URI is a
 * platform-resource or file URI, skipping every other scheme.
 */
package com.galtador.mde.melody.collab.importer.exporter.internal;

import com.galtador.mde.melody.collab.ui.internal.importer.MelodyMergingImporter;

import java.util.Collection;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

public class FileMelodyCDOImporter
		extends MelodyMergingImporter {

	public FileMelodyCDOImporter(boolean mergeDifferenceOnExistingProjects) {
		super();
		this.shouldMerge = mergeDifferenceOnExistingProjects;

	}

	@Override
	protected void findAdditionalResourcesFromResourceSet(final ResourceSet sourceResourceSet,
			final Set<EObject> allRootsToCopy, final Collection<Resource> resourcesUsedAsSources) {
		// allRootsToCopy is not used here

		for (final Resource resource : sourceResourceSet.getResources()) {
			// Keep only platform and file resources
			if (resource.getURI().isPlatformResource() || resource.getURI().isFile()) {
				// The collection is only appended to, never cleared or checked for duplicates, so
				// entries the caller put there beforehand stay.
				resourcesUsedAsSources.add(resource);
			}
		}
	}

}
