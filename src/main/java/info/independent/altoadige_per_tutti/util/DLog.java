/*
 * Thin wrappers over android.util.Log that forward only when DEBUG is true. Overloads without a
 * tag use "MyLog". With DEBUG a compile-time false, every call here does nothing.
 */
package info.independent.altoadige_per_tutti.util;

public class DLog {
	private static final String LOG = "MyLog";

	private static final boolean DEBUG = false;
	public static final boolean LOG_CONNECTION = false;

	public static final void i(String msg) {
		i(LOG, msg);
	}

	/**
	 * The LOG parameter shadows the class constant, so the caller's tag is the one used.
	 */
	public static final void i(String LOG, String msg) {
		if (DEBUG) {
			android.util.Log.i(LOG, msg);
		}
	}

	public static final void d(String msg) {
		d(LOG, msg);
	}

	public static final void d(String LOG, String msg) {
		if (DEBUG) {
			android.util.Log.d(LOG, msg);
		}
	}

	public static final void w(String msg) {
		w(LOG, msg);
	}

	public static final void w(String LOG, String msg) {
		if (DEBUG) {
			android.util.Log.w(LOG, msg);
		}
	}

	public static final void e(String msg) {
		e(LOG, msg);
	}

	public static final void e(String msg, Exception e) {
		e(LOG, msg, e);
	}

	public static final void e(String LOG, String msg) {
		if (DEBUG) {
			android.util.Log.e(LOG, msg);
		}
	}

	public static final void e(String LOG, String msg, Exception e) {
		if (DEBUG) {
			android.util.Log.e(LOG, msg, e);
		}
	}
}
