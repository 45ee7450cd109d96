/*
 * Supplies the team-specific parts of the inherited exporter helper: an editing domain without a
 * change recorder, a FileMelodyCDOImporter set up with the merge flag, and a commit comment naming
 * the project. Both flag reads cast argumentHelper to TeamExporterArgumentHelper, which the
 * constructor's parameter type guarantees.
 */
package com.galtador.mde.melody.collab.importer.exporter.internal;

import com.galtador.mde.cdo.emf.transaction.MelodyTeamEditingDomainFactory;

import fr.brarivan.dsl.viewpoint.collab.api.CDOImporter;
import fr.brarivan.dsl.viewpoint.collab.importer.exporter.internal.ExporterCDOHelper;

import java.io.File;

import org.eclipse.emf.edit.domain.EditingDomain;

public class TeamExporterCDOHelper
		extends ExporterCDOHelper {

	public TeamExporterCDOHelper(TeamExporterArgumentHelper argumentHelper) {
		super(argumentHelper);
	}

	@Override
	protected EditingDomain createHelperEditingDomain() {
		return new MelodyTeamEditingDomainFactory().createEditingDomainWithoutChangeRecorder();
	}
	
	@Override
	protected CDOImporter createExporter() {
		boolean mergeDifferenceOnExistingProjects = ((TeamExporterArgumentHelper) argumentHelper).mergeDifferenceOnExistingProjects();
		return new FileMelodyCDOImporter(mergeDifferenceOnExistingProjects);
	}
	
	@Override
	protected void setCommitComment(final CDOImporter exporter, final File project, boolean isProjectOverride) {
		if (isProjectOverride) {
			if (((TeamExporterArgumentHelper) argumentHelper).mergeDifferenceOnExistingProjects())
				exporter.setCommitComment("[Export][Application][Merge] Project " + project.getName());
			else
				exporter.setCommitComment("[Export][Application][Replace] Project " + project.getName());

		} else {
			exporter.setCommitComment("[Export][Application] Project " + project.getName());
		}
	}

}
