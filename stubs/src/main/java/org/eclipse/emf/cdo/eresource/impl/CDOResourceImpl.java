// Stand-in for CDO's CDOResourceImpl (CDO is not served by a registry): an XMI resource read through the view's URI map.
package org.eclipse.emf.cdo.eresource.impl;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * Repository resource, loaded and saved as XMI by EMF's URI handlers.
 */
public class CDOResourceImpl extends XMIResourceImpl implements CDOResource {

	public CDOResourceImpl(URI uri) {
		super(uri);
	}
}
