package com.galtador.mde.melody.collab.importer.exporter.api;

/** 
 * Constant usable for team project exporter
 * 
 */
public final class TeamExporterConstants {

	private TeamExporterConstants() {
		//private constructor for ignoring the unusable default one
	}

	/**
	 * in case of existing projects in the given repository, the project will be merged and not replaced if this
	 * argument is true<br/>
	 * The value is "-mergeDifferenceOnExistingProjects"
	 */
	public static final String MERGE_DIFF = "-mergeDifferenceOnExistingProjects";

}
