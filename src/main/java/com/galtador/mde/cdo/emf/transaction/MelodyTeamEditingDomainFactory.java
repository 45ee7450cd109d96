package com.galtador.mde.cdo.emf.transaction;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;

/**
 * Creates the editing domains of the Team projects.
 */
public class MelodyTeamEditingDomainFactory {

	/**
	 * An editing domain over a new resource set, with the registered item providers and no change recorder.
	 */
	public EditingDomain createEditingDomainWithoutChangeRecorder() {
		return new AdapterFactoryEditingDomain(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE),
				new BasicCommandStack());
	}
}
