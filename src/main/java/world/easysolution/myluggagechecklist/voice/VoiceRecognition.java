/*
 * Starts Android speech recognition for an activity and turns the result sent back to that
 * activity into a VoiceMatches object. startVoiceRecognitionActivity first asks the PackageManager
 * whether any activity handles the recognize-speech intent. If one does, it launches it with
 * startActivityForResult under a fixed request code; if none does, it shows a dialog that opens a
 * market search for a voice search app. The calling activity must pass its onActivityResult
 * arguments to parseActivityResult, which recognizes the result only by that same request code.
 */
package world.easysolution.myluggagechecklist.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.util.Log;

import java.util.List;

import world.easysolution.myluggagechecklist.R;

public class VoiceRecognition {

	/**
	 * Tags the recognition request so its result can be told apart from other results the activity
	 * receives; both methods must use this value.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	/**
	 * Builds and shows a two-button dialog and returns the shown dialog; only the positive button
	 * has an action.
	 */
	private static AlertDialog showDownloadDialog(final Activity activity, CharSequence stringTitle, CharSequence stringMessage, CharSequence stringButtonYes, CharSequence stringButtonNo) {
		final AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
		downloadDialog.setTitle(stringTitle);
		downloadDialog.setMessage(stringMessage);
		downloadDialog.setPositiveButton(stringButtonYes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://search?q=pname:com.google.android.voicesearch.x");
				// On FROYO or later the search URI is replaced, and older versions keep the first
				// one.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					uri = Uri.parse("market://search?q=pname:com.google.android.voicesearch");
				}
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					activity.startActivity(marketIntent);
				} catch (final ActivityNotFoundException ex) {
					Log.w("voicesearch", "Android Market is not installed; cannot install Voice Search");
				}
			}
		});
		// A null listener makes the No button only dismiss the dialog.
		downloadDialog.setNegativeButton(stringButtonNo, null);
		return downloadDialog.show();
	}


	public static void startVoiceRecognitionActivity(Activity activity) {
		/* Setting up the Parameters for an Intent & Starting the Activity with startActivityForResult() */
		PackageManager packManager = activity.getPackageManager();
		// Checking for a handler first avoids an ActivityNotFoundException from
		// startActivityForResult when no recognizer is installed.
		List<ResolveInfo> intActivities = packManager.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

		if (intActivities.size() != 0) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			// The recognizer shows the app name as its prompt.
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.app_name));
			activity.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		} else {
			showDownloadDialog(activity, "Install Voice Search?", "This application requires Voice Search. Would you like to install it?", "Yes", "No");
		}
	}

	public static VoiceMatches parseActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
			// A cancelled result or a different request code returns null, so callers must check
			// for null.
			if (resultCode == Activity.RESULT_OK) {
				VoiceMatches voiceMatches = new VoiceMatches();
				// getStringArrayListExtra returns null when the extra is absent, so matches can be
				// null even on RESULT_OK.
				voiceMatches.matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				return voiceMatches;
			}
		}
		return null;
	}
}
