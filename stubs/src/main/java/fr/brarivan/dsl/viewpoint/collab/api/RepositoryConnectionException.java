// Stand-in for the collaborative framework's RepositoryConnectionException (the framework is not to be had).
package fr.brarivan.dsl.viewpoint.collab.api;

/**
 * The repository could not be reached or read.
 */
public class RepositoryConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public RepositoryConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
