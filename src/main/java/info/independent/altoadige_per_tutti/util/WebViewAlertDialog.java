package info.independent.altoadige_per_tutti.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import info.independent.altoadige_per_tutti.R;

public class WebViewAlertDialog {

	/**
	 * Shows the page at url in a WebView inside a dialog with a Close button that only dismisses.
	 * A null title leaves the dialog without a title.
	 */
	public static void showWebViewPopUp(Context context, String url, String title) {
		// The page starts loading before the dialog is shown.
		WebView webview = new WebView(context);
		webview.loadUrl(url);
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setView(webview);
		if (title != null) {
			alert.setTitle(title);
		}
		// AlertDialog dismisses itself on any button click, so the empty listener is enough to
		// close it.
		alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		alert.show();
	}
}
