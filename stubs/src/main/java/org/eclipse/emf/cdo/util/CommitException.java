// Stand-in for CDO's CommitException (CDO is not served by a registry): a failed commit to the repository.
package org.eclipse.emf.cdo.util;

/**
 * Thrown when the changes of a transaction could not be committed to the repository.
 */
public class CommitException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommitException(String message, Throwable cause) {
		super(message, cause);
	}
}
