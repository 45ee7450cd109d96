/*
 * Wraps the inherited import-to-repository step with usage-monitoring events. An "Import from
 * Server" event with status NONE is logged before the work, then ERROR if the superclass execute
 * throws, or OK after it returns. The superclass result is discarded, and the inherited
 * pathsOfResourcesUsedAsTargets field is returned instead, so this relies on the superclass
 * filling that field during its execute.
 */
package com.galtador.mde.melody.collab.importer.api;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.importer.api.ImporterCDOExporter;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterArgumentHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.polarsys.capella.common.tools.report.appenders.usage.UsageMonitoringLogger;
import org.polarsys.capella.common.tools.report.appenders.usage.util.UsageMonitoring;

public class TeamImporterCDOExporter
		extends ImporterCDOExporter {

	public TeamImporterCDOExporter(ImporterArgumentHelper argumentHelper) {
		super(argumentHelper);
	}

	@Override
	protected Set<String> execute(final Set<URI> resourceURIs, final CDORepositoryManager repositoryManager,
			final boolean replaceExistingOnes, final List<String> imagePaths, final boolean overrideImages,
			Map<String, String> projectNameReplacement, IProgressMonitor monitor)
			throws RepositoryConnectionException, CommitException, CoreException {
		final String eventName = "Import from Server";
		UsageMonitoringLogger.getInstance().log(eventName, "", UsageMonitoring.EventStatus.NONE);

		try {
			super.execute(resourceURIs, repositoryManager, replaceExistingOnes, imagePaths, overrideImages,
					projectNameReplacement, monitor);
		} catch (Exception e) {
			UsageMonitoringLogger.getInstance().log(eventName, "", UsageMonitoring.EventStatus.ERROR);
			// Java's precise rethrow lets the caught Exception be rethrown under the declared
			// checked types because the try body throws only those. The OK event below is
			// therefore never logged after a failure.
			throw e;
		}
		UsageMonitoringLogger.getInstance().log(eventName, "", UsageMonitoring.EventStatus.OK);

		return pathsOfResourcesUsedAsTargets;
	}
}
