/*
 * Tests two pieces of install analytics. Settings.setInstallDateAndVersion writes to the
 * "settings" preferences: the first call records an install date string, the version and a
 * diffDays of 0. Later calls, with the stored install time moved back, update diffDays and a count
 * of consecutive days. A second test points MixPanel.postValue at a local HTTP server and checks
 * the body: "data=", then a URL-encoded base64 JSON event that holds the sent value unchanged.
 */
package world.easysolution.myluggagechecklist.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Install analytics: the first run records the install, later runs count days and streaks. */
@RunWith(RobolectricTestRunner.class)
public class InstallAnalyticsTest {

	/**
	 * Milliseconds in one day.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void firstRunRecordsTheInstallAndLaterRunsCountDaysAndConsecutiveDays() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
		Settings settings = new Settings(RuntimeEnvironment.getApplication());

		settings.setInstallDateAndVersion();
		String date = prefs.getString("install_date", "");
		assertTrue(date, date.matches("\\d\\d\\.\\d\\d\\.\\d{4}\\.\\d\\d:\\d\\d"));
		assertEquals("1.0", prefs.getString("install_version", ""));
		assertEquals(0, prefs.getLong("diffDays", -1));
		// The first run writes no consecutive-day count.
		assertFalse(prefs.contains("count"));

		// {days since install, consecutive days}: next day, the day after, same day again, a gap.
		long installed = prefs.getLong("install_date_millis", 0);
		// Each run sets the stored install time run[0] days before the original, so diffDays must
		// equal run[0]. The count goes 1, 2, stays 2 on a repeat of the same day, and drops back
		// to 1 after a gap.
		long[][] runs = {{1, 1}, {2, 2}, {2, 2}, {5, 1}};
		for (long[] run : runs) {
			prefs.edit().putLong("install_date_millis", installed - run[0] * DAY).commit();
			settings.setInstallDateAndVersion();
			assertEquals(run[0], prefs.getLong("diffDays", -1));
			assertEquals(run[1], prefs.getLong("count", 0));
		}
		// Later runs leave the install date string as the first run wrote it.
		assertEquals(date, prefs.getString("install_date", ""));
	}

	@Test
	public void aMixPanelEventArrivesAsItWasSent() throws Exception {
		BlockingQueue<String> bodies = new ArrayBlockingQueue<>(1);
		// Port 0 lets the system pick a free port on the loopback address; the queue holds the one
		// expected body.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/track/", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// The system property sends the post to this server; the finally block clears it and stops
		// the server even if an assertion fails.
		System.setProperty("mixpanel.url", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/track/");
		try {
			// Base64 gives "Pj4+" for ">>>", and the event is longer than one base64 line.
			String value = ">".repeat(30);
			new MixPanel(RuntimeEnvironment.getApplication()).postValue("install", "country", value);
			String body = bodies.poll(10, TimeUnit.SECONDS);
			assertTrue(body, body.startsWith("data="));
			// The body loses its "data=" prefix and is then URL-decoded and base64-decoded. A "+"
			// left unescaped would turn into a space, and a line break would stay; the basic
			// decoder rejects both, so the event could not be read back.
			String json = new String(Base64.getDecoder().decode(URLDecoder.decode(body.substring(5), "UTF-8")), StandardCharsets.UTF_8);
			assertTrue(json, json.contains("\"country\": \"" + value + "\""));
		} finally {
			System.clearProperty("mixpanel.url");
			server.stop(0);
		}
	}
}
