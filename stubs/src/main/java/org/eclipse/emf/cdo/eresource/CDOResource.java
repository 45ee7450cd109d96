// Stand-in for CDO's CDOResource (CDO is not served by a registry): a resource read from a repository.
package org.eclipse.emf.cdo.eresource;

import org.eclipse.emf.ecore.resource.Resource;

/**
 * A resource of a repository, addressed by a cdo://repository/path URI.
 */
public interface CDOResource extends Resource {
}
