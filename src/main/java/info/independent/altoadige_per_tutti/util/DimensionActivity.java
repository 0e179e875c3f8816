/*
 * Base activity for screens that run WebRequestTask downloads. MyHandler receives each task status
 * as an int stored under DATA in the message bundle and maps it through
 * WebRequestTask.MessagesCodes. It pauses the progress indicators on download end or error and
 * shows a no-connection dialog when there is no connection. It then calls the handlesCode hook for
 * subclasses. The progress dialog is dismissed in onStop and rebuilt in onRestart, and
 * Utility.setLanguage runs on create and on resume.
 */
package info.independent.altoadige_per_tutti.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import info.independent.altoadige_per_tutti.R;

public class DimensionActivity extends SherlockFragmentActivity {
	protected MyHandler handler;
	protected ProgressDialog mProgressDialog;
	public static final String DATA = "DATA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the handler before any subclass code in onCreate, so tasks started there can be
		// given it.
		setHandler(this);
		Utility.setLanguage();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Builds and shows a new dialog, because onStop dismissed the previous one.
		initProgressDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utility.setLanguage();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Dismissed before super.onStop so the dialog's window does not outlive the activity's
		// visible phase.
		dismissProgressDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void initializeActionBar() {
		ActionBar ab = getSupportActionBar();
		Utility.initializeActionBar(this, ab);
	}

	protected void setHandler(DimensionActivity da) {
		handler = new MyHandler(da);
	}

	/**
	 * requestWindowFeature has to run before the content view is set, so subclasses must call this
	 * before setContentView.
	 */
	protected void initProgressbar() {
		// long overload: the ActionBarSherlock feature request
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		initProgressDialog();
		initializeActionBar();
	}

	protected void initProgressDialog() {
		// Init bar
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		String strTmp = getResources().getString(
				R.string.talkback_please_waiting);
		mProgressDialog.setMessage(strTmp);
		mProgressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			// cancel fires any cancel listener; dismiss then removes the dialog window.
			mProgressDialog.cancel();
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Hides the dialog without dismissing it, so playProgressbar can show the same instance again.
	 */
	public void pauseProgressbar() {
		setSupportProgressBarIndeterminateVisibility(false);
		if (mProgressDialog != null) {
			mProgressDialog.hide();
		}
	}

	public void playProgressbar() {
		setSupportProgressBarIndeterminateVisibility(true);
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
	}

	/**
	 * Empty hook that runs after every handled message; subclasses override it to react to codes.
	 */
	protected void handlesCode(WebRequestTask.MessagesCode mc) {

	}

	public static class MyHandler extends Handler {
		protected DimensionActivity mDimensionActivity;

		public MyHandler(DimensionActivity dimensionActivity) {
			mDimensionActivity = dimensionActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			// A missing DATA key reads as 0 and maps to the first code. An index outside
			// MessagesCodes throws here, before the try block.
			int code = msg.getData().getInt(DATA);
			WebRequestTask.MessagesCode mc = WebRequestTask.MessagesCodes[code];
			try {
				switch (mc) {
				// Has no break, so it falls through and also pauses the progress bar.
				case NO_CONNECTION_UP:
					ErrorConnectionAlertDialogFragment.showError(mDimensionActivity
							.getSupportFragmentManager());
				case IS_DOWNLOAD:
				case DOWNLOAD_ERROR:
					mDimensionActivity.pauseProgressbar();
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				Log.i("MyLog", "handleMessage exception " + e);
			}
			mDimensionActivity.handlesCode(mc);
		}
	}

	public static class ErrorConnectionAlertDialogFragment extends
			SherlockDialogFragment {
		private static final String TITLE = "TITLE_";

		/**
		 * The title resource id goes into the arguments bundle, which the fragment keeps when the
		 * system re-creates it.
		 */
		public static ErrorConnectionAlertDialogFragment newInstance(int title) {
			ErrorConnectionAlertDialogFragment frag = new ErrorConnectionAlertDialogFragment();
			Bundle args = new Bundle();
			args.putInt(TITLE, title);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Reads the title back from the arguments rather than from a field, so it survives
			// re-creation.
			int title = getArguments().getInt(TITLE);
			return new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(title)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}

		public static void showError(FragmentManager fm) {
			DialogFragment newFragment = newInstance(R.string.alert_dialog_noConnection);
			// Each call adds a new fragment under the tag "dialog"; earlier instances are not
			// looked up or replaced.
			newFragment.show(fm, "dialog");
		}
	}
}
