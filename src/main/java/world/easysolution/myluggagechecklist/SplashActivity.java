/*
 * Shows a splash screen while local data is prepared, then hands over to MainActivity. onCreate
 * applies orientation and language, chooses a storage root, publishes the vocabulary directory and
 * preview size in static fields, and then takes one of two paths. If the launching intent asks for
 * it, a Downloader runs; otherwise a resource-copy task runs when one is needed. launchApp is
 * called once the chosen path ends. The task fields are static, so an activity created again while
 * a task is running attaches its callbacks to that same task instead of starting another.
 */
package world.easysolution.myluggagechecklist;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.tordelin.fileroutins.CopyResourcesTask;
import com.tordelin.flurryapi.FlurryUtils;

import java.io.File;

import world.easysolution.myluggagechecklist.utils.Settings;
import world.easysolution.myluggagechecklist.vocabulary.Downloader;

public class SplashActivity extends Activity {
	private File rootStorage;
	/**
	 * Read by SuggestionAdapter and GroceryListItem to build image paths; both are set only in
	 * onCreate, so they hold values only after the splash screen has run.
	 */
	public static int productPreviewSize;
	public static String vocabularyDir;
	/**
	 * Static so the task outlives this activity instance; a new splash screen finds it and reuses
	 * it while it is still running.
	 */
	public static Downloader downloader = null;
	public static CopyResourcesTask copyResourceTask = null;
	private String uid = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		Settings settings = new Settings(this);
		
		MainActivity.setOrientation(this, settings);
		settings.applyLanguage(settings.getLanguage());
		
		rootStorage = getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, so a "Shopping"
		// folder on external storage is used instead.
		if(rootStorage == null) rootStorage = new File(Environment.getExternalStorageDirectory().toString() + "/Shopping/");

		vocabularyDir = rootStorage + "/vocabulary/";
		productPreviewSize = getResources().getDimensionPixelSize(R.dimen.product_image_size);

		File file=new File(vocabularyDir);
		// Creates any missing parent folders as well; the boolean result is ignored, so an
		// existing folder is not an error.
		file.mkdirs();
		
		final ProgressBar pbDownloaderProgress = (ProgressBar) findViewById(R.id.pbDownloaderProgress);
		// Hidden unless the downloader path below shows it.
		pbDownloaderProgress.setVisibility(View.GONE);
		
		
		Intent intent = getIntent();
		boolean use_downloader = false;
		if(intent != null){
			use_downloader = intent.getBooleanExtra("use_downloader", false);
			uid = intent.getStringExtra("uid");
		}
		if(use_downloader){
			boolean flagNewDownloader = false;
			// An AsyncTask can be executed only once, so a finished task must be replaced, while a
			// pending or running one is kept.
			if(downloader == null || downloader.getStatus() == AsyncTask.Status.FINISHED){
				downloader = new Downloader(getApplicationContext());
				flagNewDownloader = true;
			}
			// Progress reported by the downloader is drawn against a maximum of 1000.
			pbDownloaderProgress.setMax(1000);
			pbDownloaderProgress.setVisibility(View.VISIBLE);
			// Listeners are set again on every onCreate so they point at this instance's progress
			// bar and launchApp, even for a reused task.
			downloader.setOnProgress(new Downloader.OnProgress() {
				@Override public void onProgress(int progress) {pbDownloaderProgress.setProgress(progress);}
			});
			downloader.setOnPostExecute(new Downloader.OnPostExecute() {
				@Override public void onPostExecute() {launchApp();}
			});

			// Only a newly made task is started; a reused one is already running and now reports
			// to the new listeners.
			if(flagNewDownloader) downloader.execute();
		} else {
			if(CopyResourcesTask.isNeedCopy(this, rootStorage)){
				boolean flagNewCopyResourcesTask = false; 
				if(copyResourceTask == null || copyResourceTask.getStatus() == AsyncTask.Status.FINISHED){
					copyResourceTask = new CopyResourcesTask(this, rootStorage);
					flagNewCopyResourcesTask = true;
				}
				
				copyResourceTask.setOnPostExecute(new CopyResourcesTask.OnPostExecute() {
					@Override
					public void onPostExecute(boolean result) {
						// The boolean result is sent to analytics as its string form, "true" or
						// "false".
						FlurryUtils.logEvent("copyResourcesTask", result+"");
						if(!result){
							// On a failed copy, also records whether an external storage directory
							// was reported.
							File extSDcardDir = Environment.getExternalStorageDirectory();
							if(extSDcardDir != null){
								FlurryUtils.logEvent("ExternalStorageDirectoryExist", "true");
							} else {
								FlurryUtils.logEvent("ExternalStorageDirectoryExist", "false");
							}
						}
						launchApp();
					}
				});

				if(flagNewCopyResourcesTask) copyResourceTask.execute();
			} else {
				launchApp();
			}
		}
		
	}
	
	/**
	 * Passes the "uid" extra through to MainActivity, then finishes so that Back does not return
	 * to the splash screen.
	 */
	private void launchApp(){
		Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
		if(uid != null) mainIntent.putExtra("uid", uid);
		startActivity(mainIntent);
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is paired with onStop, so it covers only the time this screen is
		// visible.
		FlurryUtils.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryUtils.onEndSession(this);
	}
}
