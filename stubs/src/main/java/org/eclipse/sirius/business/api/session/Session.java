// Stand-in for Sirius's Session (Sirius is not served by a registry): read from a representations file of the
// stand-in metamodel, whose root references the semantic roots it uses and names its selected viewpoints.
package org.eclipse.sirius.business.api.session;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.business.api.componentization.ViewpointRegistry;
import org.eclipse.sirius.viewpoint.description.Viewpoint;

/**
 * A modelling session opened on a representations resource.
 */
public class Session {

	private final EObject root;

	public Session(Resource representations) {
		this.root = representations.getContents().get(0);
	}

	/**
	 * The resources of the semantic roots that the representations use and that could be resolved.
	 */
	public Collection<Resource> getSemanticResources() {
		Collection<Resource> resources = new LinkedHashSet<>();
		for (EObject semanticRoot : (List<EObject>) root.eGet(root.eClass().getEStructuralFeature("semanticRoots"))) {
			if (!semanticRoot.eIsProxy() && semanticRoot.eResource() != null) {
				resources.add(semanticRoot.eResource());
			}
		}
		return resources;
	}

	/**
	 * The installed viewpoints that the representations select.
	 */
	public Collection<Viewpoint> getSelectedViewpoints(boolean includeReferencedAnalysis) {
		List<?> names = (List<?>) root.eGet(root.eClass().getEStructuralFeature("viewpoints"));
		return ViewpointRegistry.getInstance().getViewpoints().stream().filter(viewpoint -> names.contains(viewpoint.getName()))
				.collect(Collectors.toList());
	}
}
