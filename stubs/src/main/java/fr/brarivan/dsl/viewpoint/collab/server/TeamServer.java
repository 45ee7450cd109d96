// Stand-in for the team server (not to be had): a data folder with one folder per repository and one per project in
// it; a repository port over HTTP (GET a file, or a folder's file list; PUT and DELETE a file, recording the commit
// comment of the "comment" query parameter in <data>/<repository>.commits); an administration port running the
// console commands that the applications send (POST /command, one parameter per line). Both ports check the login
// and password with Basic authentication. The stand-in keeps no history: "cdo export" ignores a checkout timestamp.
package fr.brarivan.dsl.viewpoint.collab.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterFileHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Team server: java TeamServer dataFolder repositoryPort adminPort login password
 */
public final class TeamServer {

	private static final String NOT_FOUND = "Repository not found";

	private final File dataFolder;
	private final String authorization;
	private final Set<String> stoppedRepositories = ConcurrentHashMap.newKeySet();
	private HttpServer repositoryServer;
	private HttpServer adminServer;

	public TeamServer(File dataFolder, String login, String password) {
		this.dataFolder = dataFolder;
		this.authorization = "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws IOException {
		new TeamServer(new File(args[0]), args[3], args[4]).start(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
	}

	public void start(int repositoryPort, int adminPort) throws IOException {
		repositoryServer = create(repositoryPort, this::handleRepository, true);
		adminServer = create(adminPort, this::handleAdmin, false);
		System.out.println("Team server: repositories on port " + repositoryPort + ", administration on port " + adminPort + ", data in "
				+ dataFolder.getAbsolutePath());
	}

	public void stop() {
		repositoryServer.stop(0);
		adminServer.stop(0);
	}

	private HttpServer create(int port, HttpHandler handler, boolean challenge) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
					if (challenge) {
						exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"team\"");
					}
					answer(exchange, 401, "Unauthorized");
				} else {
					handler.handle(exchange);
				}
			} catch (IOException | RuntimeException e) {
				answer(exchange, 500, e.toString());
			}
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, int code, String message) throws IOException {
		byte[] body = message.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private File getRepository(String name) {
		File repository = new File(dataFolder, name);
		return !name.isEmpty() && repository.isDirectory() && !stoppedRepositories.contains(name) ? repository : null;
	}

	private void handleRepository(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
		String name = path.split("/", 2)[0];
		File repository = getRepository(name);
		if (repository == null) {
			answer(exchange, 404, NOT_FOUND);
			return;
		}
		String filePath = path.substring(name.length()).replaceFirst("^/", "");
		Path file = new File(repository, filePath).toPath();
		String method = exchange.getRequestMethod();
		if ("GET".equals(method) && (Files.isDirectory(file) || path.endsWith("/"))) {
			try (Stream<Path> files = Files.isDirectory(file) ? Files.walk(file) : Stream.empty()) {
				answer(exchange, 200, files.filter(Files::isRegularFile).map(f -> repository.toPath().relativize(f).toString().replace(File.separatorChar, '/'))
						.sorted().collect(Collectors.joining("\n")));
			}
		} else if ("GET".equals(method) && Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(200, Files.size(file));
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file, out);
			}
		} else if ("PUT".equals(method) || "DELETE".equals(method)) {
			if ("PUT".equals(method)) {
				Files.createDirectories(file.getParent());
				Files.write(file, exchange.getRequestBody().readAllBytes());
			} else {
				Files.deleteIfExists(file);
			}
			String query = exchange.getRequestURI().getRawQuery();
			String comment = query == null ? "" : URLDecoder.decode(query.replaceFirst("^comment=", ""), StandardCharsets.UTF_8);
			Files.writeString(new File(dataFolder, name + ".commits").toPath(), comment + "\t" + method + " " + filePath + "\n",
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			answer(exchange, 200, "");
		} else {
			answer(exchange, 404, "Not found: " + path);
		}
	}

	private void handleAdmin(HttpExchange exchange) throws IOException {
		List<String> parameters = List.of(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n"));
		String command = exchange.getRequestURI().getPath().replaceFirst("^/", "") + " " + parameters.get(0);
		switch (command) {
		case "cdo nop":
			answer(exchange, 200, "OK");
			break;
		case "cdo export":
		case "cdo stop":
			File repository = getRepository(parameters.get(1));
			if (repository == null) {
				answer(exchange, 404, NOT_FOUND);
			} else if ("cdo stop".equals(command)) {
				stoppedRepositories.add(parameters.get(1));
				answer(exchange, 200, "Repository " + parameters.get(1) + " stopped");
			} else {
				ImporterFileHelper.zipFile(repository, new File(parameters.get(2)));
				answer(exchange, 200, "Repository " + parameters.get(1) + " exported to " + parameters.get(2));
			}
			break;
		case "cdo stopserver":
			answer(exchange, 200, "Server stopping");
			new Thread(this::stop).start();
			break;
		case "capella_db backup":
			File backup = new File(parameters.get(1), "backup-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".zip");
			ImporterFileHelper.zipFile(dataFolder, backup);
			answer(exchange, 200, "Database backed up to " + backup);
			break;
		default:
			answer(exchange, 400, "Unknown command: " + command);
		}
	}
}
