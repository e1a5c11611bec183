/*
 * Runs a background loop that syncs checklist state and pictures with Dropbox about every 15
 * seconds. run() builds the Dropbox session from the app key resources and any stored OAuth2
 * token, then calls iteration() repeatedly. iteration() uploads this device's state file,
 * downloads the other state .txt files from the Dropbox root into the app files dir and records
 * them in Settings. It then exchanges .jpg pictures with the vocabulary directory. The loop ends
 * when stopThread() clears this instance's flag or setNeedToStop() raises the static flag that all
 * instances share.
 */
package world.easysolution.myluggagechecklist.service;

import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import world.easysolution.myluggagechecklist.R;
import world.easysolution.myluggagechecklist.SplashActivity;
import world.easysolution.myluggagechecklist.utils.Settings;

public class UploadingThread extends Thread {
	
	private DropboxAPI<AndroidAuthSession> mDBApi;
	private UploadingService service;
	/**
	 * Set true when run() begins; set false by stopThread() or when the loop exits.
	 */
	private boolean running = false;
	/**
	 * Static, so setNeedToStop() stops whichever instance is looping; run() clears it on start, so
	 * a stop requested before a thread starts has no effect on that thread.
	 */
	private static boolean needToStop = false;
	
	public UploadingThread(UploadingService _service) {
		service = _service;
	}
	
	public static void setNeedToStop() {
		needToStop = true;
	}
	
	public static boolean getNeedToStop() {
		return needToStop;
	}
	
	private void uploadFile(Settings settings) {
        try {
        	// The local <filesDir>/<stateUID>.txt is copied to /<stateUID>.txt at the Dropbox
        	// root, overwriting any remote copy; I/O and Dropbox errors are printed and the
        	// iteration carries on.
        	String filePath = service.getFilesDir() + "/" + settings.getStateUID() + ".txt";
            File file = new File(filePath);
            try (FileInputStream inputStream = new FileInputStream(file)) {
                DropboxAPI.Entry response = mDBApi.putFileOverwrite("/" + settings.getStateUID() + ".txt", inputStream, file.length(), null);
                Log.i("DbExampleLog", "The uploaded file's rev is: " + response.rev);
            }
        } catch (IOException e) {
			e.printStackTrace();
		} catch (DropboxException e) {
        	e.printStackTrace();
        }
	}
	
	private void uploadPicture(Settings settings, String pictureUID) {
        try {
        	// The UID is appended to vocabularyDir with no separator added, and the picture goes
        	// to /pictures/<uid>.jpg.
        	String filePath = SplashActivity.vocabularyDir + pictureUID +".jpg";
            File file = new File(filePath);
            try (FileInputStream inputStream = new FileInputStream(file)) {
                DropboxAPI.Entry response = mDBApi.putFileOverwrite("/pictures/" + pictureUID +".jpg", inputStream, file.length(), null);
                Log.i("DbExampleLog", "The uploaded file's rev is: " + response.rev);
            }
        } catch (IOException e) {
			e.printStackTrace();
		} catch (DropboxException e) {
        	e.printStackTrace();
        }
	}
	
	private List<String> searchFiles(Settings settings) {
		List<String> files = new ArrayList<String>();
        try {
            // Lists the root folder's contents and keeps every .txt name except this device's own
            // state file; if the listing fails, an empty list is returned.
            DropboxAPI.Entry existingEntry = mDBApi.metadata("/", 0, null, true, null);
            for (int i = 0; i < existingEntry.contents.size(); i++) {
                if (!existingEntry.contents.get(i).fileName().equals(settings.getStateUID() + ".txt")) {
	                if (existingEntry.contents.get(i).fileName().endsWith(".txt")) {
	                    files.add(existingEntry.contents.get(i).fileName());
	                    Log.i("DbExampleLog", "Directory has file with name: " + existingEntry.contents.get(i).fileName());
	                }
                }
            }
        } catch (DropboxException e) {
        	e.printStackTrace();
        }
        return files;
	}
	
	private List<String> searchPictures(Settings settings) {
		List<String> files = new ArrayList<String>();
        try {
            // Lists /pictures/ and keeps its .jpg names; if the listing fails, an empty list is
            // returned.
            DropboxAPI.Entry existingEntry = mDBApi.metadata("/pictures/", 0, null, true, null);
            for (int i = 0; i < existingEntry.contents.size(); i++) {
                if (!existingEntry.contents.get(i).fileName().equals(settings.getStateUID() + ".txt")) {
	                if (existingEntry.contents.get(i).fileName().endsWith(".jpg")) {
	                    files.add(existingEntry.contents.get(i).fileName());
	                    Log.i("DbExampleLog", "Directory has file with name: " + existingEntry.contents.get(i).fileName());
	                }
                }
            }
        } catch (DropboxException e) {
        	e.printStackTrace();
        }
        return files;
	}	
	
	/**
	 * Both paths are resolved canonically, which follows .. and links, and the target must start
	 * with the base plus a separator. For example, base /data/files accepts /data/files/a.txt but
	 * rejects /data/files2/a.txt and /data/files/../x.txt; an IOException counts as outside.
	 */
	private static boolean isWithinDir(File baseDir, File file) {
		try {
			String base = baseDir.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void downloadFile(String fileName) {
        try {
        	String filePath = service.getFilesDir() + "/" + fileName;
        	// Remote names come from the Dropbox listing, so this check keeps a name such as ../x
        	// from writing outside the files dir.
        	if (!isWithinDir(service.getFilesDir(), new File(filePath))) {
        		Log.w("UploadingThread", "skipping file outside of files dir: " + fileName);
        		return;
        	}
        	try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
                DropboxAPI.DropboxFileInfo info = mDBApi.getFile("/" + fileName, null, outputStream, null);
                Log.i("DbExampleLog", "The file's rev is: " + info.getMetadata().rev);
            }
        } catch (IOException e) {
        	e.printStackTrace();
        } catch (DropboxException e) {
        	e.printStackTrace();
        }
	}
	
	private void downloadPicture(String fileName) {
		try {
        	String filePath = SplashActivity.vocabularyDir + "/" + fileName;
        	if (!isWithinDir(new File(SplashActivity.vocabularyDir), new File(filePath))) {
        		Log.w("UploadingThread", "skipping picture outside of vocabulary dir: " + fileName);
        		return;
        	}
        	try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
                DropboxAPI.DropboxFileInfo info = mDBApi.getFile("/pictures/" + fileName, null, outputStream, null);
                Log.i("DbExampleLog", "The file's rev is: " + info.getMetadata().rev);
            }
        } catch (IOException e) {
        	e.printStackTrace();
        } catch (DropboxException e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Synchronized on the thread object, so a direct call cannot overlap the loop's own call.
	 */
	public synchronized void iteration() {
		Log.d("UploadingThread", "iter begin");
		long beginTime = System.currentTimeMillis();		
		Settings settings = new Settings(service);
		String accessToken = settings.getDropBoxAccessToken();
		if (accessToken == null) {
			Log.d("UploadingThread", "accessToken == null");
			return;
		}
		// While needToUpdate is set, a new round waits until isUpdateIntervalExpired reports 5 ×
		// 60 × 1000 = 300000 ms since the last update time.
		if (settings.isNeedToUpdate()) {			
			if (!settings.isUpdateIntervalExpired(5 * 60 * 1000)) {
				return;
			}
		}
		
		// mDBApi is created in run(), so it is null only when iteration() is called before run()
		// has reached that point.
		if (mDBApi == null) {
			Log.d("UploadingThread", "mDBApi == null");
		} else if (mDBApi.getSession().isLinked()) {
        	uploadFile(settings);
        	
        	List<String> files = searchFiles(settings);
        	
        	for (int i = 0; i < files.size(); i++) {
        		downloadFile(files.get(i));
        	}
        	
        	// Stores the downloaded names for later use, and sets needToUpdate and the timestamp
        	// that the 5-minute check above reads.
        	settings.setFilesForUpdate(files);
    		settings.setNeedToUpdate(true);
    		settings.setLastUpdateTime();
    		Log.d("syncShopping", "setNeedToUpdate(true)");        	
        	
        	List<String> pictures = searchPictures(settings);
        	// Pictures named in Settings are uploaded only when /pictures/ lacks <uid>.jpg, and
        	// remote pictures are downloaded only when no local file of that name exists, so
        	// neither side overwrites the other.
        	String []currentPictures = settings.getPictureToUpload(); 
        	if (currentPictures != null) {
        		for (int i = 0; i < currentPictures.length; i++) {
        			if (!pictures.contains(currentPictures[i] +".jpg")) {
        				uploadPicture(settings, currentPictures[i]);
        			}
        		}
        	}
        	for (int i = 0; i < pictures.size(); i++) {
        		File file = new File(SplashActivity.vocabularyDir + "/" + pictures.get(i));
        		if (!file.exists()) {
        			downloadPicture(pictures.get(i));						
        		}
        	}        	
        } else {
        	Log.d("UploadingThread", "not linked");
        	// The session is not linked, so the stored token is applied again and the next round,
        	// about 15 s later, can sync.
        	if (accessToken != null) {
        		mDBApi.getSession().setOAuth2AccessToken(accessToken);
        	}
        }
        long endTime = System.currentTimeMillis();
		Log.d("UploadingThread", "iter end: " + (endTime - beginTime));
	}
	
	@Override
	public void run() {
		// Clears any stop request left over from an earlier thread before the loop starts.
		needToStop = false;
		Log.d("UploadingThread", "started");		
		running = true;	
		
		// The session is built from the app key and secret string resources before the first
		// iteration needs mDBApi.
		AppKeyPair appKeys = new AppKeyPair(service.getString(R.string.dropbox_app_key), service.getString(R.string.dropbox_app_secret));
		AndroidAuthSession session = new AndroidAuthSession(appKeys);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        
        Settings settings = new Settings(service);
        String accessToken = settings.getDropBoxAccessToken();
        if (accessToken != null) {
        	mDBApi.getSession().setOAuth2AccessToken(accessToken);
        }		
		
		while (running && !needToStop) {
			try {
				iteration();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Checked again so that a stopThread() call during iteration() skips the 15 s sleep.
			if (!running) {
				break;
			}
			try {
				// An interrupt only cuts the sleep short; the loop goes on unless one of the flags
				// is set.
				Thread.sleep(15000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.d("UploadingThread", "ended");
		running = false;
	}
	
	/**
	 * Only clears the flag; the thread exits after its current iteration or sleep ends.
	 */
	public void stopThread() {
		running = false;
	}
	
	public boolean isRunning() {
		return running;
	}	
}
