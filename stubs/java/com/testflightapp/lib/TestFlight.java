package com.testflightapp.lib;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the TestFlight beta-testing SDK (com.testflightapp.lib.TestFlight): no service is
 * reached, every call writes what it gets to the Android log (tag MyLog).
 */
public class TestFlight {
	private static final String LOG = "MyLog";

	public static void takeOff(Application application, String applicationToken) {
		Log.i(LOG, "TestFlight.takeOff " + application.getPackageName() + " token " + applicationToken);
	}

	public static void log(String message) {
		Log.i(LOG, "TestFlight.log " + message);
	}

	public static void passCheckpoint(String checkpointName) {
		Log.i(LOG, "TestFlight.passCheckpoint " + checkpointName);
	}
}
