package com.galtador.mde.melody.collab.importer;

import fr.brarivan.dsl.viewpoint.collab.host.Launcher;
import fr.brarivan.dsl.viewpoint.collab.server.TeamServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the applications through the launcher, against a team server on free loopback ports holding a copy of the
 * sample data.
 */
public abstract class TeamTestSupport {

	@TempDir
	protected Path temp;
	protected File data;
	protected File workspace;
	protected int repositoryPort;
	protected int adminPort;
	protected TeamServer server;
	/** What the last run printed. */
	protected String out;

	protected void startServer() throws IOException {
		data = temp.resolve("data").toFile();
		workspace = temp.resolve("workspace").toFile();
		Path sample = Path.of("stubs/data");
		try (Stream<Path> files = Files.walk(sample)) {
			files.forEach(file -> {
				try {
					Files.copy(file, data.toPath().resolve(sample.relativize(file).toString()));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
		}
		repositoryPort = freePort();
		adminPort = freePort();
		server = new TeamServer(data, "admin", "secret");
		server.start(repositoryPort, adminPort);
	}

	@AfterEach
	void stopServer() {
		try {
			server.stop();
		} catch (RuntimeException alreadyStopped) {
			// stopped by the test, or never started
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The repository arguments, followed by the given ones. */
	protected String[] repository(String... more) {
		return Stream.concat(Stream.of("-repoName", "SampleRepository", "-hostname", "localhost", "-port", String.valueOf(repositoryPort), "-repoLogin",
				"admin", "-repoPassword", "secret"), Arrays.stream(more)).toArray(String[]::new);
	}

	/** The repository and administration arguments, followed by the given ones. */
	protected String[] online(String... more) {
		return repository(Stream.concat(Stream.of("-httpPort", String.valueOf(adminPort), "-httpLogin", "admin", "-httpPassword", "secret"),
				Arrays.stream(more)).toArray(String[]::new));
	}

	/** Runs the application ("importer", "exporter" or "connection") and returns its exit code. */
	protected int run(String application, String... args) throws Exception {
		List<String> all = new ArrayList<>(List.of("-application", "com.galtador.mde.melody.collab.importer." + application, "-data",
				temp.resolve("workspace").toString()));
		all.addAll(Arrays.asList(args));
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			return Launcher.run(all.toArray(new String[0]));
		} finally {
			System.setOut(console);
			out = printed.toString();
			console.print(out);
		}
	}
}
