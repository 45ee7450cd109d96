/*
 * Adapts the inherited connection application to Capella team projects by building the
 * remote-project connection helper, turning metadata failures before connecting into a returned
 * status, and supplying the natures to apply. The helper takes the local project name and remote
 * path from argumentHelper and the repository manager from cdoRepositoryHelper, so both must be
 * ready before initializeRemoteProjectConnectionHelper runs.
 */
package com.galtador.mde.melody.collab.importer.connection.internal;

import com.galtador.mde.cdo.emf.transaction.internal.project.MelodyRemoteProjectConnectionHelper;
import com.galtador.mde.melody.collab.common.CapellaProjectTypeHelper;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.api.util.RemoteProjectConnectionHelper;
import fr.brarivan.dsl.viewpoint.collab.api.util.SiriusPreferencesSaver;
import fr.brarivan.dsl.viewpoint.collab.importer.connection.internal.ConnectionApplication;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.polarsys.capella.common.platform.sirius.ted.MetadataException;

public class TeamConnectionApplication
		extends ConnectionApplication {

	@Override
	protected RemoteProjectConnectionHelper initializeRemoteProjectConnectionHelper() {

		// The fourth argument is null, and progress goes to a NullProgressMonitor, so nothing is
		// reported while connecting.
		final MelodyRemoteProjectConnectionHelper remoteProjectConnectionHelper = new MelodyRemoteProjectConnectionHelper(
				this.argumentHelper.getLocalProjectName(), cdoRepositoryHelper.getRepositoryManager(),
				this.argumentHelper.getRemoteProjectPath(), null,
				new NullProgressMonitor());

		// The boolean read under this key becomes the first SiriusPreferencesSaver flag; the other
		// two flags are fixed to false.
		final Boolean enableProjectSpecificSettings = CDOSiriusActivator.getDefault().getBooleanCollabPreference(
				CDOSiriusPreferenceKeys.PREF_ENABLE_PROJECT_SPECIFIC_SETTINGS_DEFAULT_VALUE);
		SiriusPreferencesSaver prefSaver = new SiriusPreferencesSaver(enableProjectSpecificSettings, false, false);
		remoteProjectConnectionHelper.setSiriusPreferenceSaver(prefSaver);

		return remoteProjectConnectionHelper;
	}

	@Override
	protected IStatus preConnectHook(RemoteProjectConnectionHelper remoteProjectConnectionHelper) {
		try {
			return super.preConnectHook(remoteProjectConnectionHelper);
		} catch (final MetadataException exception) {
			return exception.getStatus();
		}
	}

	@Override
	protected Collection<String> getNaturesID() {
		return Arrays.asList(CapellaProjectTypeHelper.PROJECT_NATURE,
				"com.galtador.mde.teamforcapella.project.nature");
	}
}
