// Stand-in for the collaborative framework's argument helper base (the framework is not to be had): the parse loop,
// the repository arguments, the help and the validation that the applications share.
package fr.brarivan.dsl.viewpoint.collab.importer.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Parses "-name value" arguments, matched case-insensitively.
 */
public abstract class AbstractArgumentHelper implements IArgumentHelper {

	private String repoName;
	private String hostname;
	private String port;
	private String repoLogin;
	private String repoPassword;
	private boolean helpNeeded;
	private final List<String> unknownArguments = new ArrayList<>();

	/**
	 * Parses the arguments, then validates them unless the help is asked for.
	 */
	public IStatus parseArgs(String[] args) {
		for (int i = 0; i < args.length; i++) {
			Optional<Integer> consumed = parseArgumentAtIndex(i + 1 < args.length ? args[i + 1] : null, args[i]);
			if (consumed.isPresent()) {
				i += consumed.get();
			} else {
				unknownArguments.add(args[i]);
			}
		}
		postParseArgs();
		return helpNeeded ? Status.OK_STATUS : validateArguments();
	}

	/**
	 * Reads the argument, and returns how many following values it took, or empty when it is not known here.
	 */
	protected Optional<Integer> parseArgumentAtIndex(String currentArgValue, String currentArg) {
		switch (currentArg.toLowerCase()) {
		case "-help":
			helpNeeded = true;
			return Optional.of(0);
		case "-reponame":
			repoName = currentArgValue;
			break;
		case "-hostname":
			hostname = currentArgValue;
			break;
		case "-port":
			port = currentArgValue;
			break;
		case "-repologin":
			repoLogin = currentArgValue;
			break;
		case "-repopassword":
			repoPassword = currentArgValue;
			break;
		default:
			return Optional.empty();
		}
		return Optional.of(1);
	}

	/**
	 * Called once every argument is read.
	 */
	protected void postParseArgs() {
		if (hostname != null) {
			hostname = hostname.trim();
		}
	}

	protected MultiStatus validateArguments() {
		MultiStatus statuses = new MultiStatus(ImporterActivator.PLUGIN_ID, IStatus.OK, "Error: some arguments are not valid.", null);
		unknownArguments.forEach(argument -> statuses.add(parameterError("Unknown argument " + argument)));
		checkMandatory(statuses, "-repoName", repoName);
		if (isRemoteRepository()) {
			checkMandatory(statuses, "-hostname", hostname);
			checkMandatory(statuses, "-port", port);
			if (port != null && getPort() <= 0) {
				statuses.add(parameterError("The argument '-port' must be a port number: " + port));
			}
		}
		if (areCredentialRequired()) {
			checkMandatory(statuses, "-repoLogin", repoLogin);
			checkMandatory(statuses, "-repoPassword", repoPassword);
		}
		return statuses;
	}

	protected static void checkMandatory(MultiStatus statuses, String argument, String value) {
		if (value == null) {
			statuses.add(parameterError("The argument '" + argument + "' is mandatory"));
		}
	}

	protected static IStatus parameterError(String message) {
		return ImporterActivator.createErrorStatus("Parameter error: " + message);
	}

	/**
	 * Whether the repository is reached on -hostname and -port.
	 */
	protected boolean isRemoteRepository() {
		return true;
	}

	protected boolean areCredentialRequired() {
		return true;
	}

	public abstract String getApplicationName();

	public String getHelpMessage() {
		StringBuilder strBuilder = new StringBuilder(getApplicationName()).append("\nArguments:\n");
		buildHelpMessage(strBuilder);
		return strBuilder.toString();
	}

	protected void buildHelpMessage(StringBuilder strBuilder) {
		strBuilder.append("-help : prints this message\n");
		strBuilder.append("-repoName value : the repository name (mandatory)\n");
		strBuilder.append("-hostname value : the server host (mandatory)\n");
		strBuilder.append("-port value : the repository port (mandatory)\n");
		strBuilder.append("-repoLogin value : the repository login\n");
		strBuilder.append("-repoPassword value : the repository password\n");
		strBuilder.append("-httpPort value : the port of the server administration API, needed for server commands\n");
		strBuilder.append("-httpLogin value : the login of the server administration API\n");
		strBuilder.append("-httpPassword value : the password of the server administration API\n");
		strBuilder.append("-httpsConnection value : use https for the server administration API (default : false)\n");
	}

	public boolean isHelpNeeded() {
		return helpNeeded;
	}

	@Override
	public String getRepoName() {
		return repoName;
	}

	@Override
	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		try {
			return Integer.parseInt(port);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getRepoLogin() {
		return repoLogin;
	}

	public String getRepoPassword() {
		return repoPassword;
	}
}
