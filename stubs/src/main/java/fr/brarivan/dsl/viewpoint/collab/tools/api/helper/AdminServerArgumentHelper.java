// Stand-in for the collaborative framework's admin server argument helper (the framework is not to be had): the
// arguments of the server's administration API.
package fr.brarivan.dsl.viewpoint.collab.tools.api.helper;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.ImporterActivator;

import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * Parses -httpPort, -httpLogin, -httpPassword and -httpsConnection.
 */
public class AdminServerArgumentHelper {

	private String httpPort;
	private String httpLogin;
	private String httpPassword;
	private boolean httpsConnection;

	public Optional<Integer> parseArgumentAtIndex(String currentArgValue, String currentArg) {
		switch (currentArg.toLowerCase()) {
		case "-httpport":
			httpPort = currentArgValue;
			break;
		case "-httplogin":
			httpLogin = currentArgValue;
			break;
		case "-httppassword":
			httpPassword = currentArgValue;
			break;
		case "-httpsconnection":
			httpsConnection = Boolean.parseBoolean(currentArgValue);
			break;
		default:
			return Optional.empty();
		}
		return Optional.of(1);
	}

	/**
	 * Treats an empty login or password as not given.
	 */
	public void postParseArgs() {
		httpLogin = httpLogin == null || httpLogin.isEmpty() ? null : httpLogin;
		httpPassword = httpPassword == null || httpPassword.isEmpty() ? null : httpPassword;
	}

	/**
	 * Checks the port, and the login and password unless they are optional.
	 */
	public IStatus validateArguments(boolean areCredentialsOptional) {
		MultiStatus statuses = new MultiStatus(ImporterActivator.PLUGIN_ID, IStatus.OK, "Error: some admin server arguments are not valid.", null);
		if (getHttpPort() <= 0 || getHttpPort() > 65535) {
			statuses.add(ImporterActivator.createErrorStatus("Parameter error: The argument '-httpPort' must be a port number: " + httpPort));
		}
		if (!areCredentialsOptional && (httpLogin == null || httpPassword == null)) {
			statuses.add(ImporterActivator.createErrorStatus("Parameter error: The arguments '-httpLogin' and '-httpPassword' are mandatory with '-httpPort'"));
		}
		return statuses;
	}

	/**
	 * The -httpPort value, 0 when it is not given and -1 when it is not a number.
	 */
	public int getHttpPort() {
		try {
			return httpPort == null ? 0 : Integer.parseInt(httpPort);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getHttpLogin() {
		return httpLogin;
	}

	public String getHttpPassword() {
		return httpPassword;
	}

	public boolean isHttpsConnection() {
		return httpsConnection;
	}
}
