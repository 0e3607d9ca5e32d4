package com.obdelia.aps;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import apsserver.ApsServer;

/** A test class that drives the app against the server stand-in, started for the class. */
public abstract class ServerTest {

	/**
	 * Runs once per class, so server state one test leaves carries into the next test of the
	 * class.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		ApsServer.start();
	}

	@AfterClass
	public static void stopServer() {
		ApsServer.stop();
	}
}
