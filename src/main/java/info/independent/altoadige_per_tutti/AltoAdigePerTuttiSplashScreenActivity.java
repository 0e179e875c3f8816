package info.independent.altoadige_per_tutti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * SplashScreen activity: mostra la splashscreen
 */
public class AltoAdigePerTuttiSplashScreenActivity extends Activity {
	/*
	 * Manda la notifica per far caricare la Dashboard.
	 */
	protected static final long MIN_WAITING_TIME = 100l;
	/**
	 * The delayed message is handled on the main thread, so runApp starts the Dashboard and
	 * finishes the splash after MIN_WAITING_TIME (100 ms); the message code -1 is ignored.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			runApp();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alto_adige_per_tutti_splash_screen);
		
		// per la gestione della waiting splashscreen
		myHandler.sendEmptyMessageDelayed(-1, MIN_WAITING_TIME);
	}

	/**
	 * Fa partire Dashboard
	 */
	public void runApp() {
		Intent intent = new Intent(this, DashboardActivity.class);
		startActivity(intent);
		// Finishing the splash keeps it off the back stack, so Back from the Dashboard leaves the
		// app instead of returning here.
		finish();
	}

}
