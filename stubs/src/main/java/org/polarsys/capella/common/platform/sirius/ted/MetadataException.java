// Stand-in for the modelling host's MetadataException (the host is not to be had): a project's metadata is missing
// or unreadable.
package org.polarsys.capella.common.platform.sirius.ted;

import org.eclipse.core.runtime.IStatus;

/**
 * Carries the error status of a metadata problem.
 */
public class MetadataException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final transient IStatus status;

	public MetadataException(IStatus status) {
		super(status.getMessage(), status.getException());
		this.status = status;
	}

	public IStatus getStatus() {
		return status;
	}
}
