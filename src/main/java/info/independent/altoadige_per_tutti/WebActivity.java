/*
 * Shows a single web page in a WebView with JavaScript turned off. The URL comes from the
 * URL_ACTIVITY_PARAM extra, and getUrlFileHtml's fixed address is used only when the intent
 * carries no extras at all. When the activity is restarted after being stopped, it closes itself
 * through onBackPressed.
 */
package info.independent.altoadige_per_tutti;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import info.independent.altoadige_per_tutti.util.Utility;

public class WebActivity extends SherlockActivity {
	public static final String  URL_ACTIVITY_PARAM = "URL_ACTIVITY_PARAM";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initializeActionBar();
		// This default survives only when the intent has no extras; otherwise the extra's value
		// replaces it.
		String url = getUrlFileHtml(); 
		//Lettura parametro
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			try{
				url = extras.getString(URL_ACTIVITY_PARAM);
			}catch (Exception ex) {
				Log.e("MyLog", "", ex);
			}
		}
		WebView lWebView = (WebView) findViewById(R.id.web_webview);
		lWebView.getSettings().setJavaScriptEnabled(false);      
		lWebView.loadUrl(url);
	}
	
	
	public String getUrlFileHtml(){
		return "http://www.google.it";
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		// Coming back to this activity never shows the page again; the activity is closed instead.
		onBackPressed();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button goes to Utility with no extra argument; other items use the superclass.
		if (item.getItemId() == android.R.id.home)
			return Utility.onOptionsItemSelected(this, null, item);
		return super.onOptionsItemSelected(item);
	}
	
	protected void initializeActionBar(){
		ActionBar actionBar = getSupportActionBar();
		Utility.initializeActionBar(this, actionBar);
	}
}
