// Stand-in for Sirius's Viewpoint (Sirius is not served by a registry): an installed viewpoint, named and versioned.
package org.eclipse.sirius.viewpoint.description;

/**
 * A viewpoint description that the host has installed.
 */
public class Viewpoint {

	private final String name;
	private final String version;

	public Viewpoint(String name, String version) {
		this.name = name;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
