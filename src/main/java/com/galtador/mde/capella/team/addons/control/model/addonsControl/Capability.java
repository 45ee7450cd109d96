package com.galtador.mde.capella.team.addons.control.model.addonsControl;

import java.util.List;

import lombok.Value;

/**
 * A capability that the server requires of its clients: a viewpoint and its accepted versions.
 */
@Value
public class Capability {

	String id;

	List<String> versions;
}
