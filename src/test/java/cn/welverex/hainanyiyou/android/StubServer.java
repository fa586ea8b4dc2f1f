package cn.welverex.hainanyiyou.android;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the server stand-in (stubs/server/server.py) once per JVM on 127.0.0.1 and points the
 * JVM's HTTP proxy setting at it, so that every request to the app's hard-coded hosts reaches it.
 * Surefire runs it as a listener (pom.xml), so it is up before Robolectric creates any
 * Application.
 */
public final class StubServer extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		start();
	}

	public static synchronized void start() {
		if (System.getProperty("http.proxyPort") != null) {
			return;
		}
		try {
			final Process process = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0")
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String port = reader.readLine().trim();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
		} catch (IOException e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}
}
