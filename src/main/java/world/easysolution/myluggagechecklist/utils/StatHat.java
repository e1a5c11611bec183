package world.easysolution.myluggagechecklist.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Posts counters to StatHat's EZ API. Calls block, so they belong off the main thread.
 */
public class StatHat {

	private static final String EZ_URL = "http://api.stathat.com/ez";

	public static void ezPostCount(String ezkey, String stat, int count) {
		try {
			String data = "ezkey=" + URLEncoder.encode(ezkey, "UTF-8")
					+ "&stat=" + URLEncoder.encode(stat, "UTF-8")
					+ "&count=" + count;
			httpPost(EZ_URL, data);
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	private static void httpPost(String path, String data) {
		try {
			URL url = new URL(path);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();
			// The reply is only logged; a failure is printed and the count is dropped.
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				Log.d("StatHat", line);
			}
			wr.close();
			rd.close();
		} catch (Exception e) {
			System.err.println(e);
		}
	}
}
