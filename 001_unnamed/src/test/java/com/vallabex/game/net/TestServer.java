package com.vallabex.game.net;

import com.vallabex.game.VallaBexServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the server from its main class in a folder of its own, as a separate process, since the
 * server ends its JVM when it stops. Its console is this object's command(); its output goes to
 * out.txt in that folder.
 */
public class TestServer implements AutoCloseable {
	public final File dir;
	public final int port;
	public final List<String> jvmArgs = new ArrayList<String>();
	private Process process;
	private Writer console;

	/**
	 * @param properties server.properties lines; a 64x64x64 level and a free port come first
	 */
	public TestServer(String... properties) throws IOException {
		dir = Files.createTempDirectory("server").toFile();
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		writeProperties(properties);
		// No test reaches outside this machine: nothing listens on port 1.
		jvmArgs.add("-Dheartbeat.url=http://127.0.0.1:1/API/heartbeat");
	}

	private void writeProperties(String... properties) throws IOException {
		try (Writer w = new FileWriter(new File(dir, "server.properties"))) {
			w.write("level-width=64\nlevel-length=64\nlevel-height=64\nserver-port=" + port + "\n");
			for (String p : properties) {
				w.write(p + "\n");
			}
		}
	}

	public File file(String name) {
		return new File(dir, name);
	}

	public void write(String name, String text) throws IOException {
		File f = file(name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
	}

	public String read(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()));
	}

	public void plugins(File... jars) throws IOException {
		File plugins = file("plugins");
		plugins.mkdirs();
		for (File jar : jars) {
			Files.copy(jar.toPath(), new File(plugins, jar.getName()).toPath());
		}
	}

	/**
	 * Starts the server with "nogui" and waits until it listens.
	 */
	public TestServer start() throws Exception {
		return start("nogui");
	}

	/**
	 * Starts the server with the given arguments and waits until it listens.
	 */
	public TestServer start(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.addAll(jvmArgs);
		cmd.add("-cp");
		cmd.add(new File(VallaBexServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		cmd.add("com.vallabex.game.VallaBexServer");
		cmd.addAll(Arrays.asList(args));
		file("out.txt").delete();
		process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(file("out.txt")).start();
		console = new OutputStreamWriter(process.getOutputStream());
		waitFor("Waiting for connections");
		return this;
	}

	public String output() throws IOException {
		return file("out.txt").exists() ? read("out.txt") : "";
	}

	/**
	 * @return the first output line matching regex, waiting up to 30 s for it
	 */
	public String waitFor(String regex) throws Exception {
		Pattern p = Pattern.compile(".*" + regex + ".*");
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			Matcher m = p.matcher(output());
			if (m.find()) {
				return m.group();
			}
			if (process != null && !process.isAlive() && !p.matcher(output()).find()) {
				break;
			}
		}
		throw new AssertionError("no output matching " + regex + " in:\n" + output());
	}

	/**
	 * Types a line on the server's standard input.
	 */
	public void command(String line) throws IOException {
		console.write(line + "\n");
		console.flush();
	}

	/**
	 * Stops the server with the stop command and waits for its JVM to end.
	 */
	public void stop() throws Exception {
		command("stop");
		if (!process.waitFor(30, TimeUnit.SECONDS)) {
			throw new AssertionError("server did not stop:\n" + output());
		}
	}

	public boolean waitForExit() throws InterruptedException {
		return process.waitFor(30, TimeUnit.SECONDS);
	}

	public void close() throws Exception {
		if (process != null && process.isAlive()) {
			process.destroyForcibly().waitFor();
		}
	}
}
