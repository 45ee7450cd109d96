// Stand-in for the modelling host's LabelRetriever (the host is not to be had): labels from the "name" attribute.
package org.polarsys.capella.common.model.label;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Computes element labels.
 */
public final class LabelRetriever {

	private LabelRetriever() {
	}

	/**
	 * The names of the element and of its containers, from the root, separated by "::".
	 */
	public static String getFullLabel(EObject eObject) {
		EStructuralFeature nameFeature = eObject.eClass().getEStructuralFeature("name");
		String label = String.valueOf(nameFeature == null ? null : eObject.eGet(nameFeature));
		return eObject.eContainer() == null ? label : getFullLabel(eObject.eContainer()) + "::" + label;
	}
}
