package com.evvezo.kidsworld;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Starts stubs/server/server.py once per test run, fresh, on a free loopback port, and points the app at it;
 * await() lets the main looper run until the app's reply from the network thread has arrived.
 */
public final class ServerStandIn {

	private ServerStandIn() {
	}

	public static synchronized void start() throws Exception {
		if (System.getProperty("kidsworld.server.port") != null) {
			return;
		}
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port))
				.directory(new File(System.getProperty("user.dir"))).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("localhost", port)) {
				break;
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
		System.setProperty("kidsworld.server", "http://localhost:" + port + "/xmlrpc.php");
		System.setProperty("kidsworld.server.port", String.valueOf(port));
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out waiting for the app");
		}
	}
}
