// Stand-in for the collaborative framework's admin server request helper (the framework is not to be had): sends a
// console command to the server's administration API over HTTP, with Basic authentication.
package fr.brarivan.dsl.viewpoint.collab.tools.api.http;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.ImporterActivator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Requests to the administration API: POST /command, one parameter per line in the body.
 */
public final class AdminServerRequestHelper {

	private static final int TIMEOUT = 30_000;

	private AdminServerRequestHelper() {
	}

	/**
	 * Returns an OK status with the server's answer, or an error status with the server's message or the
	 * connection error.
	 */
	public static IStatus sendHttpRequest(boolean https, String hostname, int port, String login, String password, String command,
			List<String> parameters) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL((https ? "https" : "http") + "://" + hostname + ":" + port + "/" + command)
					.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			String credentials = login + ":" + password;
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			try (OutputStream out = connection.getOutputStream()) {
				out.write(String.join("\n", parameters).getBytes(StandardCharsets.UTF_8));
			}
			int code = connection.getResponseCode();
			InputStream answer = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			String message = answer == null ? "HTTP " + code : new String(answer.readAllBytes(), StandardCharsets.UTF_8);
			return new Status(code == HttpURLConnection.HTTP_OK ? IStatus.OK : IStatus.ERROR, ImporterActivator.PLUGIN_ID, message);
		} catch (IOException e) {
			return new Status(IStatus.ERROR, ImporterActivator.PLUGIN_ID, "Unable to reach " + hostname + ":" + port + ": " + e, e);
		}
	}
}
