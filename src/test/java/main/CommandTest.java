/*
 * Runs each main command as its own java process, in a temporary folder, against a Python process
 * on a local port. It then checks the exit code and the session/GUM1 file left behind. setUp
 * starts that process, reads its port and writes guminfo.csv pointing both controllers at it. Each
 * test gets a new process, destroyed in tearDown.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * コマンドのテスト（スタブのGUMコントローラに対して子プロセスで実行する）
 */
public class CommandTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Process stub;
	private String address;
	private File dir;

	@Before
	public void setUp() throws Exception {
		// The user and password passed here match the guminfo.csv row, which is why a row with
		// wrong as the password fails login.
		stub = new ProcessBuilder("python3", new File("stubs/gum_stub.py").getAbsolutePath(),
				"0", "user1", "pass1").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stub.getInputStream(),
				StandardCharsets.UTF_8));
		// readLine blocks until the child prints its first line, which is used as the port.
		address = "127.0.0.1:" + reader.readLine().trim();
		// 以降の出力は読み捨てる
		Thread drain = new Thread(() -> {
			try {
				while (reader.readLine() != null) {
				}
			} catch (IOException e) {
			}
		});
		// Draining stops the child blocking on a full output pipe, and daemon status lets the JVM
		// exit while this thread waits.
		drain.setDaemon(true);
		drain.start();
		dir = tmp.getRoot();
		// The header starts with !, so the CSV reader skips it and only the GUM1 row counts.
		write("guminfo.csv", "! unitID, ctl1, ctl2, userID, password\n"
				+ "GUM1, " + address + ", " + address + ", user1, pass1\n");
	}

	@After
	public void tearDown() {
		stub.destroy();
	}

	private void write(String name, String text) throws IOException {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Trimmed session text: the ID alone after login or release, the ID then comma and lock number
	 * after GetLock, and empty after logout.
	 */
	private String session() throws IOException {
		return new String(Files.readAllBytes(new File(dir, "session/GUM1").toPath()),
				StandardCharsets.UTF_8).trim();
	}

	/**
	 * Uses the test's own JDK and class path, with the temporary folder as working directory so
	 * guminfo.csv and session/ resolve there. Only the exit code is returned.
	 */
	private int run(String command, String... args) throws Exception {
		String[] cmd = new String[4 + args.length];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "main." + command;
		System.arraycopy(args, 0, cmd, 4, args.length);
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
	}

	@Test
	public void login() throws Exception {
		assertEquals(0, run("Login", "GUM1"));
		assertTrue(session().matches("[0-9a-f]+"));
	}

	@Test
	public void getLock() throws Exception {
		assertEquals(0, run("GetLock", "GUM1"));
		// The first lock taken from a new child process gives 1, and the logout and requestErrors
		// tests see 2 for the next one.
		assertTrue(session().matches("[0-9a-f]+, 1"));
		// 他のユニットIDのセッションがロックを持っている場合は取得できない
		write("guminfo.csv", "GUM1, " + address + ", " + address + ", user1, pass1\n"
				+ "GUM2, " + address + ", " + address + ", user1, pass1\n");
		assertEquals(8, run("GetLock", "GUM2"));
	}

	@Test
	public void releaseLock() throws Exception {
		assertEquals(0, run("GetLock", "GUM1"));
		// Keeps only the text before the comma, so after release the file must hold just the
		// session ID.
		String id = session().split(",")[0];
		assertEquals(0, run("ReleaseLock", "GUM1"));
		assertEquals(id, session());
	}

	@Test
	public void debugSendsMessageFile() throws Exception {
		write("message.txt", "{\"service\":\"DKC\", \"action\":\"getStatus\", \"request\":{}}\n"
				+ "{\"service\":\"DKC\", \"action\":\"getPort\", \"request\":{\"portId\":\"CL1-A\"}}\n");
		assertEquals(0, run("Debug"));
	}

	@Test
	public void requestAnswerWithBracesInString() throws Exception {
		write("label.txt",
				"{\"service\":\"DKC\", \"action\":\"setLabel\", \"request\":{\"label\":\"a{b\"}}\n");
		assertEquals(0, run("Request", "GUM1", "label.txt"));
	}

	@Test
	public void logout() throws Exception {
		assertEquals(0, run("GetLock", "GUM1"));
		assertEquals(0, run("Logout", "GUM1"));
		assertEquals("", session());
		// ログアウト時にロックも解除されている
		assertEquals(0, run("GetLock", "GUM1"));
		assertTrue(session().endsWith(", 2"));
	}

	@Test
	public void optionErrors() throws Exception {
		// Exit code 1 for no unit ID, a missing request file argument, or a unit ID not in
		// guminfo.csv.
		assertEquals(1, run("Login"));
		assertEquals(1, run("Request", "GUM1"));
		assertEquals(1, run("Login", "GUM2"));
	}

	@Test
	public void gumInfoErrors() throws Exception {
		// Expected exit codes: 2 for a missing file, 3 for a wrong field count, 4 for a duplicate
		// unit ID, and 5 for a rejected password.
		new File(dir, "guminfo.csv").delete();
		assertEquals(2, run("Login", "GUM1"));
		write("guminfo.csv", "GUM1, " + address + ", user1, pass1\n");
		assertEquals(3, run("Login", "GUM1"));
		write("guminfo.csv", "GUM1, " + address + ", " + address + ", user1, pass1\n"
				+ "GUM1, " + address + ", " + address + ", user1, pass1\n");
		assertEquals(4, run("Login", "GUM1"));
		write("guminfo.csv", "GUM1, " + address + ", " + address + ", user1, wrong\n");
		assertEquals(5, run("Login", "GUM1"));
	}

	@Test
	public void sessionFileWithThreeFieldsIsInvalid() throws Exception {
		write("session/GUM1", "a, b, c\n");
		assertEquals(7, run("Login", "GUM1"));
	}

	@Test
	public void requestErrors() throws Exception {
		// Exit code 9 when the named request file does not exist.
		assertEquals(9, run("Request", "GUM1", "nothing.txt"));
		assertEquals(0, run("GetLock", "GUM1"));
		write("bad.txt", "{\"action\":\"getStatus\", \"request\":{}}\n");
		// A request with no service gives exit code 8, and the empty session file shows a logout
		// followed.
		assertEquals(8, run("Request", "GUM1", "bad.txt"));
		assertEquals("", session());
		// ロックが解除されているので、再び取得できる
		assertEquals(0, run("GetLock", "GUM1"));
		assertTrue(session().endsWith(", 2"));
	}
}
