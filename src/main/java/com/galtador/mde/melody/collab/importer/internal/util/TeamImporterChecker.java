/*
 * Adds two checks to ImporterChecker: a one-line text description of any model element, and a
 * sanity check of an opened session. assertSession reports three conditions through
 * assertCondition, each tagged with the main semantic resource name: at least one semantic
 * resource, at least one selected viewpoint, and more than ten semantic elements.
 */
package com.galtador.mde.melody.collab.importer.internal.util;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterArgumentHelper;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterChecker;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterFileHelper;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.viewpoint.description.Viewpoint;
import org.polarsys.capella.common.model.label.LabelRetriever;

public class TeamImporterChecker extends ImporterChecker {

	public TeamImporterChecker(ImporterArgumentHelper argumentHelper, ImporterFileHelper fileHelper) {
		super(argumentHelper, fileHelper);
	}

	public String getEObjectDescription(EObject eObject) {
		// A null element yields the literal text "null", so callers can put the result into
		// messages without checking first.
		if (eObject == null) {
			return "null";
		}
		return LabelRetriever.getFullLabel(eObject) + ", type: " + eObject.eClass().getName() + ", URI: " + EcoreUtil.getURI(eObject)
				+ " (proxy: " + eObject.eIsProxy() + ")";
	}

	protected void assertSession(Session session, String mainSemanticResourceName) {

		// Test semantic resources
		int nbSemanticResources = session.getSemanticResources().size();
		assertCondition(mainSemanticResourceName, nbSemanticResources > 0,
				"has " + nbSemanticResources + " semantic resources");

		// Test viewpoints
		Collection<Viewpoint> selectedViewpoints = session.getSelectedViewpoints(true);
		int nbViewpoints = selectedViewpoints.size();
		assertCondition(mainSemanticResourceName, nbViewpoints > 0,
				"has " + nbViewpoints + " selected viewpoints");

		// Test semantic elements
		int nbSemanticElements = countSemanticElements(session);
		// The test is strict: a session with exactly 10 semantic elements fails, while one with 11
		// passes.
		assertCondition(mainSemanticResourceName, nbSemanticElements > 10,
				"has " + nbSemanticElements + " semantic elements");
	}
}
