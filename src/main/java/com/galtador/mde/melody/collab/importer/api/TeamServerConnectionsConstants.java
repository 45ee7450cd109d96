package com.galtador.mde.melody.collab.importer.api;

/**
 * Constants available for server connection for team importer
 * 
 */
public final class TeamServerConnectionsConstants {

	private TeamServerConnectionsConstants() {

	}

	/**
	 * The Team argument helpers match these case-insensitively and report an error if both are
	 * true.
	 */
	public static final String CLOSE_SERVER_ON_FAILURE = "-closeserveronfailure";
	public static final String STOP_REPOSITORY_ON_FAILURE = "-stopRepositoryOnFailure";

}
