/*
 * Starts the TestFlight library once, when the application process is created, before any activity
 * runs.
 */
package info.independent.altoadige_per_tutti;

import android.app.Application;

import com.testflightapp.lib.TestFlight;

public class MyApplication extends Application {
	@Override
    public void onCreate() {
        super.onCreate();
        TestFlight.takeOff(this, "YOUR_TESTFLIGHT_APP_TOKEN");      
    }	
}
