// Stand-in for the collaborative exporter's CDO helper (the framework is not to be had): exports a local project
// folder into the repository.
package fr.brarivan.dsl.viewpoint.collab.importer.exporter.internal;

import fr.brarivan.dsl.viewpoint.collab.api.CDOImporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.CDORepositoryHelper;

import java.io.File;

import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Repository access of the exporter.
 */
public class ExporterCDOHelper extends CDORepositoryHelper {

	public ExporterCDOHelper(ExporterArgumentHelper argumentHelper) {
		super(argumentHelper);
	}

	/**
	 * Loads the project's representations and metadata files and what they reference, and commits them into the
	 * repository project of the same name.
	 */
	public void exportProject(File project) throws RepositoryConnectionException, CommitException {
		CDORepositoryManager repositoryManager = getRepositoryManager();
		CDOImporter exporter = createExporter();
		ResourceSet resourceSet = createHelperEditingDomain().getResourceSet();
		File[] representations = project.listFiles((folder, name) -> name.endsWith(".aird"));
		if (representations == null || representations.length == 0) {
			throw new CommitException("The project " + project + " has no representations file", null);
		}
		for (File file : project.listFiles((folder, name) -> name.endsWith(".aird") || name.endsWith(".afm"))) {
			resourceSet.getResource(URI.createFileURI(file.getAbsolutePath()), true);
		}
		EcoreUtil.resolveAll(resourceSet);
		setCommitComment(exporter, project, !repositoryManager.getResourcePaths(project.getName()).isEmpty());
		exporter.execute(resourceSet, repositoryManager, project);
	}

	protected CDOImporter createExporter() {
		return new CDOImporter();
	}

	protected void setCommitComment(final CDOImporter exporter, final File project, boolean isProjectOverride) {
		exporter.setCommitComment("Export of project " + project.getName());
	}
}
