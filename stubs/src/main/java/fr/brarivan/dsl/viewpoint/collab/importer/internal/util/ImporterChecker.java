// Stand-in for the collaborative importer's checker (the framework is not to be had): opens a session on each
// representations file of an imported project and checks it and its references.
package fr.brarivan.dsl.viewpoint.collab.importer.internal.util;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.ImporterActivator;

import java.io.File;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.sirius.business.api.session.Session;

/**
 * Checks an imported project.
 */
public class ImporterChecker {

	protected final ImporterArgumentHelper argumentHelper;
	protected final ImporterFileHelper fileHelper;
	private MultiStatus statuses;

	public ImporterChecker(ImporterArgumentHelper argumentHelper, ImporterFileHelper fileHelper) {
		this.argumentHelper = argumentHelper;
		this.fileHelper = fileHelper;
	}

	/**
	 * Checks the session of each representations file and the references of its semantic resources.
	 */
	public IStatus check(IProject project) {
		statuses = new MultiStatus(ImporterActivator.PLUGIN_ID, IStatus.OK, "The project " + project.getName() + " is not valid.", null);
		ResourceSet resourceSet = new ResourceSetImpl();
		File[] files = project.getLocation().toFile().listFiles((folder, name) -> name.endsWith(".aird"));
		assertCondition(project.getName(), files.length > 0, "has no representations file");
		for (File file : files) {
			Resource representations = resourceSet.getResource(URI.createPlatformResourceURI(project.getName() + "/" + file.getName(), true), true);
			Session session = new Session(representations);
			String mainSemanticResourceName = session.getSemanticResources().stream().map(resource -> resource.getURI().lastSegment())
					.findFirst().orElse(file.getName());
			assertSession(session, mainSemanticResourceName);
			for (Resource resource : session.getSemanticResources()) {
				for (Iterator<EObject> contents = resource.getAllContents(); contents.hasNext();) {
					for (EObject target : contents.next().eCrossReferences()) {
						assertCondition(mainSemanticResourceName, !target.eIsProxy(), "references an unresolved element " + getEObjectDescription(target));
					}
				}
			}
		}
		return statuses;
	}

	protected void assertSession(Session session, String mainSemanticResourceName) {
		assertCondition(mainSemanticResourceName, !session.getSemanticResources().isEmpty(), "has no semantic resource");
	}

	protected void assertCondition(String resourceName, boolean condition, String message) {
		if (!condition) {
			statuses.add(ImporterActivator.createErrorStatus(resourceName + " " + message));
		}
	}

	protected int countSemanticElements(Session session) {
		int count = 0;
		for (Resource resource : session.getSemanticResources()) {
			for (Iterator<EObject> contents = resource.getAllContents(); contents.hasNext(); contents.next()) {
				count++;
			}
		}
		return count;
	}

	public String getEObjectDescription(EObject eObject) {
		return String.valueOf(EcoreUtil.getURI(eObject));
	}
}
