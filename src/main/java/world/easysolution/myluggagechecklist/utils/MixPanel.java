/*
 * Sends analytics events to the Mixpanel track endpoint. Each postValue overload builds a JSON
 * event by string concatenation from the event name, the stored distinct id, the app token and one
 * to three key/value pairs. It hands the result to a MixPanelTask, which Base64-encodes it and
 * POSTs it as a form field on a background thread. Network errors are printed and dropped.
 */
package world.easysolution.myluggagechecklist.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.UUID;

import world.easysolution.myluggagechecklist.R;

public class MixPanel {
	
	private String token;
	private String distinctId;
	private Context context;

	private static final String baseURL = "http://api.mixpanel.com/track/";
	
	private static final String PREF_NAME = "settings";	
	
	public MixPanel(Context _context) {
		context = _context;
		token = context.getString(R.string.mixPanelToken);
		distinctId = getDistinctId();
	}
	
	/**
	 * Reads user_uid from the "settings" preferences and creates a random UUID the first time; the
	 * value is written back on every call, so the id stays the same across launches.
	 */
	public String getDistinctId() {
		String value;
		SharedPreferences  sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        value = sPref.getString("user_uid", null);        
        if (value == null) {
        	value = UUID.randomUUID().toString();
        }
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("user_uid", value);
        ed.commit();		
        
        return value;
	}	
	
	/**
	 * Sends data as the request body, then reads and logs each response line; any exception is
	 * printed and swallowed.
	 */
	private void httpPost(String path, String data) {
		try{
			URL url = new URL(path);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				System.out.println (line);
				Log.d("MixPanel", line);
			}
			wr.close();
			rd.close();
		} catch(Exception e) {
			System.err.println(e);
		}
	}	
	
	public void postValue(String funcName, String key, String value) {
		// For example, ("open", "screen", "main") gives {"event": "open", "properties":
		// {"distinct_id": ..., "token": ..., "screen": "main"}}.
		String data = "{ \"event\": \"" + funcName 
				+ "\", \"properties\": { " + " \"distinct_id\": \"" + distinctId + "\", "
				+ " \"token\": \"" + token + "\", "
				+ " \"" + key + "\": \"" + value
		        + "\" }}";
		
		postData(data);
	}
	
	public void postValue(String funcName, String key1, String value1, String key2, String value2) {
		String data = "{ \"event\": \"" + funcName 
				+ "\", \"properties\": { " + " \"distinct_id\": \"" + distinctId + "\", "
				+ " \"token\": \"" + token + "\", "
				+ " \"" + key1 + "\": \"" + value1 + "\", "
		        + " \"" + key2 + "\": \"" + value2
		        + "\" }}";
		
		postData(data);
	}

	public void postValue(String funcName, String key1, String value1, String key2, String value2, String key3, String value3) {
		String data = "{ \"event\": \"" + funcName 
				+ "\", \"properties\": { " + " \"distinct_id\": \"" + distinctId + "\", "
				+ " \"token\": \"" + token + "\", "
				+ " \"" + key1 + "\": \"" + value1 + "\", "
		        + " \"" + key2 + "\": \"" + value2 + "\", "
		        + " \"" + key3 + "\": \"" + value3
		        + "\" }}";
		
		postData(data);
	}	
	
	private void postData(String data) {
		MixPanelTask task = new MixPanelTask(data);
		// Each event gets its own task, and execute() runs doInBackground on a background thread.
		task.execute();
	}
	
	public class MixPanelTask extends AsyncTask<Void, Void, Void> {
		private String data;
		
		public MixPanelTask(String _data) {
			data = _data;
		}
		@Override
		protected Void doInBackground(Void... params) {
			// getBytes() uses the platform charset. NO_WRAP keeps the output on one line, and the
			// form value is URL-encoded so that '+', '/' and '=' arrive as sent.
			String base64data = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
			
			try {
				// The system property mixpanel.url, when set, replaces the endpoint (e.g. for a
				// local server).
				httpPost(System.getProperty("mixpanel.url", baseURL), "data=" + URLEncoder.encode(base64data, "UTF-8"));
			} catch (Exception e) {
				System.err.println("postData exception:  " + e);
			}
			return null;
		}		
	}
}
