/*
 * Runs an Android service that is started but not bound and keeps one UploadingThread going. Each
 * start command reuses a live thread or launches a new one. Destroying the service ends the Flurry
 * session and asks the thread to stop. START_STICKY asks the system to restart the service if its
 * process is killed.
 */
package world.easysolution.myluggagechecklist.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class UploadingService extends Service {

	private UploadingThread uploadingThread;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log("onStartCommand()");
		
		try {
			if (uploadingThread != null) {
				// Alive from start(), before run() sets its running flag.
				if (uploadingThread.isAlive()) {
				    return Service.START_STICKY;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		uploadingThread = new UploadingThread(this);
		uploadingThread.start();
		return Service.START_STICKY;
	}	
	
	@Override
	public void onDestroy() {
		log("onDestroy");
		FlurryAgent.onEndSession(this);
		uploadingThread.stopThread();
		super.onDestroy();
	}	
	
	public void log(String msg) {
		String tag = "UploadingService";
		Log.d(tag, msg);
	}	
}
