/*
 * Parses the team exporter's command-line options on top of the inherited exporter ones: the
 * server and repository failure actions and the merge flag, then the admin-server options as a
 * fallback. Validation then rejects turning both failure actions on. It also requires an HTTP port
 * whenever either failure action is on, because the server is reached by HTTP requests. The
 * getters expose these flags to the application and CDO helper.
 */
package com.galtador.mde.melody.collab.importer.exporter.internal;

import com.galtador.mde.melody.collab.importer.api.TeamServerConnectionsConstants;
import com.galtador.mde.melody.collab.importer.exporter.api.TeamExporterConstants;
import com.galtador.mde.melody.collab.importer.internal.util.ConsoleArgumentHelper;

import fr.brarivan.dsl.viewpoint.collab.importer.exporter.internal.ExporterArgumentHelper;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.ImporterActivator;
import fr.brarivan.dsl.viewpoint.collab.tools.api.helper.AdminServerArgumentHelper;

import java.text.MessageFormat;
import java.util.Optional;

import org.eclipse.core.runtime.MultiStatus;

public class TeamExporterArgumentHelper
		extends ExporterArgumentHelper implements ConsoleArgumentHelper {

	private boolean mergeDifferenceOnExistingProjects = false;
	private boolean closeServerOnFailure;
	private boolean stopRepositoryOnFailure = false;
	private AdminServerArgumentHelper adminServerArgumentHelper = new AdminServerArgumentHelper();

	private String incompatibleArgumentMessage = "The exporter cannot be launched with both {0} and {1} arguments to true";
	/**
	 * Formatted once, at construction, with both option names, giving "...with both
	 * -closeserveronfailure and -stopRepositoryOnFailure arguments to true".
	 */
	private String incompatibleCloseOnFailureArgumentMessage = MessageFormat.format(incompatibleArgumentMessage,
			TeamServerConnectionsConstants.CLOSE_SERVER_ON_FAILURE, TeamServerConnectionsConstants.STOP_REPOSITORY_ON_FAILURE);

	@Override
	protected Optional<Integer> parseArgumentAtIndex(String currentArgValue, String currentArg) {
		// The inherited parser gets the first chance, and a non-empty Optional means it recognised
		// the argument. Each team option that matches yields Optional.of(1). Boolean.parseBoolean
		// is true only for "true" in any case, so any other value, including null, sets the flag
		// to false.
		Optional<Integer> parsedArgument = super.parseArgumentAtIndex(currentArgValue, currentArg);
		if (!parsedArgument.isPresent()) {
			if (TeamServerConnectionsConstants.CLOSE_SERVER_ON_FAILURE.equalsIgnoreCase(currentArg)) {
				parsedArgument = Optional.of(1);
				closeServerOnFailure = Boolean.parseBoolean(currentArgValue);
			} else if (TeamServerConnectionsConstants.STOP_REPOSITORY_ON_FAILURE.equalsIgnoreCase(currentArg)) {
				parsedArgument = Optional.of(1);
				stopRepositoryOnFailure = Boolean.parseBoolean(currentArgValue);
			} else if (TeamExporterConstants.MERGE_DIFF.equalsIgnoreCase(currentArg)) {
				parsedArgument = Optional.of(1);
				mergeDifferenceOnExistingProjects = Boolean.parseBoolean(currentArgValue);
			}
		}
		if (!parsedArgument.isPresent()) {
			// Anything still unmatched goes to the admin-server helper, and its result is returned
			// as it is, which is empty if that helper does not recognise the argument either.
			parsedArgument = adminServerArgumentHelper.parseArgumentAtIndex(currentArgValue, currentArg);
		}
		return parsedArgument;
	}

	@Override
	public String getApplicationName() {
		return "Team for Capella Projects Exporter";
	}

	@Override
	protected void buildHelpMessage(StringBuilder strBuilder) {
		super.buildHelpMessage(strBuilder);
		strBuilder.append(TeamServerConnectionsConstants.CLOSE_SERVER_ON_FAILURE
				+ " value : asks to close the server on project export failure (default : false). If the server hosts several repositories, it is better to use "
				+ TeamServerConnectionsConstants.STOP_REPOSITORY_ON_FAILURE + " instead of this parameter.\n");
		strBuilder.append(TeamServerConnectionsConstants.STOP_REPOSITORY_ON_FAILURE
				+ " value : asks to stop the repository on project export failure (default : false)\n");
		strBuilder.append(TeamExporterConstants.MERGE_DIFF
				+ " value : this parameter aims at selecting the override strategy in case of existing resources on the repository. See documentation for different cases\n");
	}

	@Override
	protected void postParseArgs() {
		super.postParseArgs();
		// A port of 0 is treated as no HTTP port given, so admin-server post-processing is
		// skipped.
		if (adminServerArgumentHelper.getHttpPort() != 0) {
			adminServerArgumentHelper.postParseArgs();
		}
	}
	
	@Override
	protected MultiStatus validateArguments() {
		final MultiStatus statuses = super.validateArguments();

		// For example, "-closeserveronfailure true -stopRepositoryOnFailure true" fails here.
		// Errors are added to the inherited MultiStatus, not thrown.
		if (isStopRepositoryOnFailure() && isCloseServerOnFailure()) {
			statuses.add(ImporterActivator.createErrorStatus("Parameter error: " + incompatibleCloseOnFailureArgumentMessage));
		}
		// Without a port, the admin-server arguments are not validated, and the missing port is an
		// error only if a failure action needs the server. With a port, the admin helper's own
		// checks are merged in.
		if (adminServerArgumentHelper.getHttpPort() == 0) {
			if (isServerCommandRequired()) {
				statuses.add(ImporterActivator.createErrorStatus("Parameter error: The argument '-httpPort'"
						+ " is required to connect to the server with http requests"));
			}
		} else {
			statuses.addAll(adminServerArgumentHelper.validateArguments(false));
		}
		
		return statuses;
	}

	@Override
	public boolean isCloseServerOnFailure() {
		return this.closeServerOnFailure;
	}
	
	@Override
	public boolean isStopRepositoryOnFailure() {
		return this.stopRepositoryOnFailure;
	}

	@Override
	public AdminServerArgumentHelper getAdminServerArgumentHelper() {
		return adminServerArgumentHelper;
	}
	
	/**
	 * TeamExporterCDOHelper reads this to configure the importer's merge strategy and to choose
	 * the commit comment.
	 */
	public boolean mergeDifferenceOnExistingProjects() {
		return mergeDifferenceOnExistingProjects;
	}
	
	public boolean isServerCommandRequired() {
		// True when either failure action is requested. TeamExporterApplication then tests the
		// server before export, and validation requires the HTTP port.
		if (!isCloseServerOnFailure() && !isStopRepositoryOnFailure()) {
			return false;
		}
		return true;
	}

}
