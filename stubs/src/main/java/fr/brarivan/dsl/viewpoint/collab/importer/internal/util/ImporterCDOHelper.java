// Stand-in for the collaborative importer's CDO helper (the framework is not to be had): finds the resources of a
// repository project to import.
package fr.brarivan.dsl.viewpoint.collab.importer.internal.util;

import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.importer.api.ImporterCDOExporter;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.URI;

/**
 * Repository access of the importer.
 */
public class ImporterCDOHelper extends CDORepositoryHelper {

	protected CDOView cdoView;

	public ImporterCDOHelper(ImporterArgumentHelper argumentHelper) {
		super(argumentHelper);
	}

	/**
	 * The representations and metadata files of the project, with the resources that collectAdditionalResources adds.
	 */
	public Set<URI> getResourcesToImport(String projectName) throws RepositoryConnectionException {
		cdoView = getRepositoryManager().openView(createHelperEditingDomain().getResourceSet());
		Set<URI> resourceURIs = new LinkedHashSet<>();
		for (String path : getRepositoryManager().getResourcePaths(projectName)) {
			if (path.endsWith(".aird")) {
				CDOResource resource = cdoView.getResource(path);
				resourceURIs.add(resource.getURI());
				collectAdditionalResources(resource, resourceURIs);
			} else if (path.endsWith(".afm")) {
				resourceURIs.add(getRepositoryManager().getURI(path));
			}
		}
		return resourceURIs;
	}

	/**
	 * Copies the repository project into the workspace; returns the workspace paths written.
	 */
	public Set<String> importProject(String projectName) throws RepositoryConnectionException, CommitException, CoreException {
		return createExporter().export(getResourcesToImport(projectName), getRepositoryManager());
	}

	protected void collectAdditionalResources(CDOResource resource, Set<URI> resourceURIs) {
		// The base imports the representations files only.
	}

	protected ImporterCDOExporter createExporter() {
		return new ImporterCDOExporter((ImporterArgumentHelper) argumentHelper);
	}
}
