/*
 * Shows a modal dialog holding text in a scrollable TextView with a white background and a close
 * button. The overloads differ only in whether the text and the title come as strings or as
 * resource ids. All of them pass a fresh TextView to showWebViewPopUp, which wraps it and returns
 * the builder. The caller then sets the title and shows the dialog.
 */
package info.independent.altoadige_per_tutti.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import info.independent.altoadige_per_tutti.R;

public class DefaultViewAlertDialog {

	/**
	 * Delegates with a null title.
	 */
	public static void showDefaultViewPopUp(Context context, String text) {
		showDefaultViewPopUp(context, text, null);
	}

	public static void showDefaultViewPopUp(Context context, String text, String title) {
		TextView textview = new TextView(context);
		textview.setText(text);
		AlertDialog.Builder alert = showWebViewPopUp(context, textview);
		alert.setTitle(title);
		alert.show();
	}

	public static void showDefaultViewPopUp(Context context, String text, int strId) {
		TextView textview = new TextView(context);
		int color = getColorByResColor(context, android.R.color.white);
		textview.setBackgroundColor(color);
		textview.setText(text);
		AlertDialog.Builder alert = showWebViewPopUp(context, textview);
		alert.setTitle(strId);
		alert.show();
	}

	/**
	 * Delegates with a null String title; the cast-free null selects the String overload.
	 */
	public static void showDefaultViewPopUp(Context context, int strIdText) {
		showDefaultViewPopUp(context, strIdText, null);
	}

	public static void showDefaultViewPopUp(Context context, int strIdText, String title) {
		TextView textview = new TextView(context);
		int color = getColorByResColor(context, android.R.color.white);
		textview.setBackgroundColor(color);
		textview.setText(strIdText);
		AlertDialog.Builder alert = showWebViewPopUp(context, textview);
		alert.setTitle(title);
		alert.show();
	}

	public static void showDefaultViewPopUp(Context context, int strIdText, int strIdTitle) {
		TextView textview = new TextView(context);
		int color = getColorByResColor(context, android.R.color.white);
		textview.setBackgroundColor(color);
		textview.setText(strIdText);
		AlertDialog.Builder alert = showWebViewPopUp(context, textview);
		alert.setTitle(strIdTitle);
		alert.show();
	}

	/**
	 * Nests the TextView in a vertical LinearLayout with 20-pixel margins, inside a ScrollView, so
	 * long text scrolls within the dialog. The builder is returned unshown so the caller can add a
	 * title first.
	 */
	private static AlertDialog.Builder showWebViewPopUp(Context context, TextView textview) {
		int color = getColorByResColor(context, android.R.color.white);
		textview.setBackgroundColor(color);
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		ScrollView scrollview = new ScrollView(context);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(20, 20, 20, 20);
		ll.setLayoutParams(layoutParams);
		ll.addView(textview);
		scrollview.addView(ll);
		alert.setView(scrollview);
		// The listener is empty, so pressing close only closes the dialog.
		alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		return alert;
	}

	/**
	 * Returns 0, fully transparent, if the resource lookup throws; the failure is logged.
	 */
	public static int getColorByResColor(Context context, int resColor) {
		int color = 0;
		try {
			color = context.getResources().getColor(resColor);
		} catch (Exception e) {
			Log.e("MyLog", "color not found", e);
		}
		return color;
	}
}
