/*
 * Base for the plug-in tests. start builds a StandInServer over a fresh temporary folder, and run
 * types console lines into it; both return everything printed meanwhile. write and read work on
 * the plug-in's data folder, assertHas and assertLacks check the printed text, and stopServer
 * stops the server after each test.
 */
package de.zalrarel.superluminal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/** Drives the stand-in server in-process with console lines, loading the plug-in from its plugin.yml. */
public abstract class ServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;

	/** Starts the server with the options of its command line; returns what it printed. */
	protected String start(String... options) throws Throwable {
		List<String> given = Arrays.asList(options);
		// The server's root is the temporary folder and the plug-in's classes come from
		// target/classes; the flags leave out Vault or Multiverse.
		return capture(() -> server = new StandInServer(folder.getRoot(), new File("target/classes"),
				!given.contains("--no-vault"), !given.contains("--no-multiverse")));
	}

	/** Types the lines on the console; returns what was printed. */
	protected String run(String... lines) throws Throwable {
		return capture(() -> {
			for (String line : lines)
				server.line(line);
		});
	}

	@After
	public void stopServer() {
		// Skipped when the test never started a server.
		if (server != null)
			server.stop();
	}

	private static String capture(ThrowingRunnable action) throws Throwable {
		// Output and error share one stream, so their lines stay in printed order. finally
		// restores both even when the action throws, and the text is decoded as UTF-8, as it was
		// written, which keeps characters such as §.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stream = new PrintStream(printed, true, "UTF-8");
		System.setOut(stream);
		System.setErr(stream);
		try {
			action.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString("UTF-8");
	}

	/** Writes a file of the plug-in's data folder. */
	protected void write(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), "plugins/Superluminal/" + name);
		// Creates the folders, so files can be written before start.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	protected String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(folder.getRoot(), "plugins/Superluminal/" + name).toPath()),
				StandardCharsets.UTF_8);
	}

	protected static void assertHas(String output, String... parts) {
		for (String part : parts)
			assertTrue("missing «" + part + "» in:\n" + output, output.contains(part));
	}

	protected static void assertLacks(String output, String... parts) {
		for (String part : parts)
			assertFalse("unexpected «" + part + "» in:\n" + output, output.contains(part));
	}
}
