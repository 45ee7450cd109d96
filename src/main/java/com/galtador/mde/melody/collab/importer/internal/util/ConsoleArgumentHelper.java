/*
 * Extends IArgumentHelper with two boolean failure-handling flags and an AdminServerArgumentHelper
 * accessor, so one argument object serves console runs.
 */
package com.galtador.mde.melody.collab.importer.internal.util;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.IArgumentHelper;
import fr.brarivan.dsl.viewpoint.collab.tools.api.helper.AdminServerArgumentHelper;

public interface ConsoleArgumentHelper extends IArgumentHelper{

	public abstract boolean isCloseServerOnFailure();

	public abstract boolean isStopRepositoryOnFailure();

	AdminServerArgumentHelper getAdminServerArgumentHelper();


}
