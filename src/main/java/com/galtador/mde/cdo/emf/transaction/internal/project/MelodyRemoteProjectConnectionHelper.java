/*
 * Adds a metadata check to the inherited remote project check, and builds the list of viewpoint
 * capabilities. checkRemoteProject runs the inherited check first. Only when that check succeeds
 * does it look for a remote resource whose path ends in the metadata extension and load it through
 * a view opened on a new resource set. It throws a MetadataException when that file is absent,
 * unreadable or empty. The static capability method does not depend on any connection: it reads
 * the installed viewpoints from the registry and groups their versions by viewpoint name.
 */
package com.galtador.mde.cdo.emf.transaction.internal.project;

import com.galtador.mde.capella.team.addons.control.model.addonsControl.Capability;
import com.galtador.mde.cdo.emf.transaction.Activator;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.util.RemoteProjectConnectionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.sirius.business.api.componentization.ViewpointRegistry;
import org.eclipse.sirius.viewpoint.description.Viewpoint;
import org.eclipse.swt.widgets.Shell;
import org.polarsys.capella.common.platform.sirius.ted.MetadataException;

/**
 * Connection helper of the Team projects: the remote project must have readable metadata.
 */
public class MelodyRemoteProjectConnectionHelper extends RemoteProjectConnectionHelper {

	private static final String METADATA_EXTENSION = ".afm"; //$NON-NLS-1$

	public MelodyRemoteProjectConnectionHelper(String localProjectName, CDORepositoryManager repositoryManager, String remoteProjectPath,
			Shell shell, IProgressMonitor monitor) {
		super(localProjectName, repositoryManager, remoteProjectPath, shell, monitor);
	}

	/**
	 * Also checks the metadata of an existing remote project, and throws a MetadataException when it is missing or
	 * unreadable.
	 */
	@Override
	public IStatus checkRemoteProject() {
		IStatus status = super.checkRemoteProject();
		if (status.isOK()) {
			Resource metadata;
			try {
				// Only the first matching path is used, so if several metadata files exist, the
				// order of getRemoteResourcePaths decides which one is read.
				Optional<String> metadataPath = getRemoteResourcePaths().stream().filter(path -> path.endsWith(METADATA_EXTENSION)).findFirst();
				if (!metadataPath.isPresent()) {
					throw new MetadataException(createErrorStatus("The remote project " + remoteProjectPath + " has no metadata file", null));
				}
				// A new ResourceSetImpl is passed on each call, so this load shares no resource
				// set with other calls.
				metadata = repositoryManager.openView(new ResourceSetImpl()).getResource(metadataPath.get());
			} catch (RepositoryConnectionException | RuntimeException e) {
				// MetadataException must be unchecked, because the method declares no throws
				// clause, so the one thrown above for a missing file lands in this catch; it is
				// rethrown as it is instead of being wrapped again with the "can not be read"
				// message.
				throw e instanceof MetadataException ? (MetadataException) e
						: new MetadataException(createErrorStatus("The metadata of the remote project " + remoteProjectPath + " can not be read", e));
			}
			// This check sits outside the try, so its exception is not rewrapped; a resource that
			// loaded with no root objects counts as empty.
			if (metadata.getContents().isEmpty()) {
				throw new MetadataException(createErrorStatus("The metadata of the remote project " + remoteProjectPath + " is empty", null));
			}
		}
		// A failed inherited status is returned unchanged and skips the metadata check; metadata
		// problems are thrown, never returned as a status.
		return status;
	}

	private static IStatus createErrorStatus(String message, Exception exception) {
		return new Status(IStatus.ERROR, Activator.PLUGIN_ID, message, exception);
	}

	/**
	 * The capabilities of the installed viewpoints, one per viewpoint name with all its versions.
	 */
	public static List<Capability> computeGroupedKitalphaSiriusViewpointVersions() {
		// A TreeMap keeps the result sorted by viewpoint name. Example: viewpoints (b, 1.0), (a,
		// 2.0), (b, 1.1) give [a:[2.0], b:[1.0, 1.1]], with versions in registry order and
		// duplicate versions kept.
		Map<String, List<String>> versionsByViewpoint = new TreeMap<>();
		for (Viewpoint viewpoint : ViewpointRegistry.getInstance().getViewpoints()) {
			versionsByViewpoint.computeIfAbsent(viewpoint.getName(), name -> new ArrayList<>()).add(viewpoint.getVersion());
		}
		return versionsByViewpoint.entrySet().stream().map(entry -> new Capability(entry.getKey(), entry.getValue())).collect(Collectors.toList());
	}
}
