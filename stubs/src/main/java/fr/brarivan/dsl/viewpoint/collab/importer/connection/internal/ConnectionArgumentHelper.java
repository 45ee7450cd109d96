// Stand-in for the collaborative connection application's argument helper (the framework is not to be had).
package fr.brarivan.dsl.viewpoint.collab.importer.connection.internal;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.AbstractArgumentHelper;

import java.util.Optional;

import org.eclipse.core.runtime.MultiStatus;

/**
 * Connection arguments: the repository, plus -localProjectName and -remoteProjectPath.
 */
public class ConnectionArgumentHelper extends AbstractArgumentHelper {

	private String localProjectName;
	private String remoteProjectPath;

	@Override
	protected Optional<Integer> parseArgumentAtIndex(String currentArgValue, String currentArg) {
		Optional<Integer> parsedArgument = super.parseArgumentAtIndex(currentArgValue, currentArg);
		if (!parsedArgument.isPresent()) {
			if ("-localProjectName".equalsIgnoreCase(currentArg)) {
				localProjectName = currentArgValue;
			} else if ("-remoteProjectPath".equalsIgnoreCase(currentArg)) {
				remoteProjectPath = currentArgValue;
			} else {
				return parsedArgument;
			}
			parsedArgument = Optional.of(1);
		}
		return parsedArgument;
	}

	@Override
	public String getApplicationName() {
		return "Project Connection";
	}

	@Override
	protected void buildHelpMessage(StringBuilder strBuilder) {
		super.buildHelpMessage(strBuilder);
		strBuilder.append("-localProjectName value : the name of the local project to create (mandatory)\n");
		strBuilder.append("-remoteProjectPath value : the path of the remote project in the repository (mandatory)\n");
	}

	@Override
	protected MultiStatus validateArguments() {
		MultiStatus statuses = super.validateArguments();
		checkMandatory(statuses, "-localProjectName", localProjectName);
		checkMandatory(statuses, "-remoteProjectPath", remoteProjectPath);
		return statuses;
	}

	public String getLocalProjectName() {
		return localProjectName;
	}

	public String getRemoteProjectPath() {
		return remoteProjectPath;
	}
}
