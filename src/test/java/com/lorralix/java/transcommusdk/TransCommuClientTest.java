/*
 * Calls each TransCommuClient method against TransCommuServer and checks its result or its
 * exception. Before each test the server is started, a user with a unique name is created, and its
 * credentials are set on a client for "luggage-checklist", so each test begins signed in as that
 * user. pending looks up a string that still awaits translation by its accepted value. The last
 * test temporarily points the transcommu.url system property at a listener that never accepts
 * connections and restores it afterwards.
 */
package com.lorralix.java.transcommusdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.lorralix.java.transcommusdk.exceptions.AppNotFoundException;
import com.lorralix.java.transcommusdk.exceptions.EmailTakenException;
import com.lorralix.java.transcommusdk.exceptions.InvalidCredentialsException;
import com.lorralix.java.transcommusdk.exceptions.SourceTranslationNotAvailableException;
import com.lorralix.java.transcommusdk.exceptions.SourceTranslationStringNotAvailableException;
import com.lorralix.java.transcommusdk.exceptions.TargetTranslationNotAvailableException;
import com.lorralix.java.transcommusdk.exceptions.UsernameTakenException;
import com.lorralix.java.transcommusdk.models.Application;
import com.lorralix.java.transcommusdk.models.TranslationString;
import com.lorralix.java.transcommusdk.models.TranslationStringValue;
import com.lorralix.java.transcommusdk.models.User;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Each call of TransCommuClient against the stand-in server (stubs/). */
public class TransCommuClientTest {

	/**
	 * Translation ids on the server: EN is the only source, and RU and DE are the targets, in that
	 * order.
	 */
	private static final int EN = 1, RU = 2, DE = 3;

	private TransCommuClient client;
	private String name;

	@Before
	public void signUp() throws Exception {
		TransCommuServer.start();
		name = "user" + System.nanoTime();
		client = new TransCommuClient("luggage-checklist");
		client.createAccount(name, "pw", name + "@mail.example", "Ann", "Lee");
		// Later calls that need a user, such as addTranslationStringValue, act as this one.
		client.setCredentials(name, "pw");
	}

	/**
	 * Returns the first string pending from source to target whose accepted value equals value, or
	 * null when no such string is pending, as with one already translated into target.
	 */
	private TranslationString pending(int source, int target, String value) throws Exception {
		for (TranslationString string : client.getPendingTranslationStrings(source, target))
			if (string.getAcceptedValue().getValue().equals(value))
				return string;
		return null;
	}

	@Test
	public void getApplicationGivesItsSourceAndTargetTranslations() throws Exception {
		Application application = client.getApplication();
		assertEquals("luggage-checklist", application.getCode());
		assertEquals(1, application.getSourceTranslations().length);
		assertEquals("en", application.getSourceTranslations()[0].getLanguageCode());
		assertEquals(RU, application.getTargetTranslations()[0].getId());
		assertEquals("Deutsch", application.getTargetTranslations()[1].getLocalLanguageName());
	}

	@Test
	public void createAccountGivesItsUser() throws Exception {
		User user = client.createAccount(name + "b", "pw2", name + "b@mail.example", "Bo", "Ng");
		assertEquals(name + "b", user.getUsername());
		assertEquals("Bo", user.getFirstName());
		assertEquals("Ng", user.getLastName());
	}

	@Test
	public void verifyCredentialsGivesTheUserAndStoresNothing() throws Exception {
		// logOut clears the stored user; verifyCredentials still returns the user but leaves
		// getUsername null.
		client.logOut();
		assertEquals("Lee", client.verifyCredentials(name, "pw").getLastName());
		assertNull(client.getUsername());
	}

	@Test
	public void getPendingTranslationStringsLeavesOutTheTranslatedOnes() throws Exception {
		// All four strings are pending into German, but "Add" is already translated into Russian
		// and so is left out there.
		assertEquals(4, client.getPendingTranslationStrings(EN, DE).length);
		assertNull(pending(EN, RU, "Add"));
		TranslationString remove = pending(EN, RU, "Remove");
		assertEquals("Button that removes the item", remove.getAcceptedValue().getDescription());
		assertEquals("easysolution", remove.getAcceptedValue().getUsername());
	}

	@Test
	public void addTranslationStringValueIsListedUnderItsString() throws Exception {
		TranslationString rateUs = pending(EN, DE, "Rate us");
		// The added value is credited to the signed-in user and appended last to the string's
		// translations; the Russian side of the same string stays empty, so translations are kept
		// per target.
		TranslationStringValue added = client.addTranslationStringValue("Bewerten Sie uns", "Knopf", rateUs.getId(), DE);
		assertEquals(name, added.getUsername());
		TranslationStringValue[] given = pending(EN, DE, "Rate us").getTranslations();
		assertEquals("Bewerten Sie uns", given[given.length - 1].getValue());
		assertEquals("Knopf", given[given.length - 1].getDescription());
		assertEquals(0, pending(EN, RU, "Rate us").getTranslations().length);
	}

	@Test
	public void afterLogOutATranslationIsRefused() throws Exception {
		// Without stored credentials, adding is refused with InvalidCredentialsException.
		client.logOut();
		assertThrows(InvalidCredentialsException.class,
				() -> client.addTranslationStringValue("x", "", pending(EN, DE, "Add").getId(), DE));
	}

	@Test
	public void errorsComeAsTheirExceptions() throws Exception {
		// In order: unknown application code, wrong password, a reused user name, a new name with
		// a reused email, German used as a source, English used as a target, and string id 999,
		// which does not exist.
		assertThrows(AppNotFoundException.class, () -> new TransCommuClient("no-such-app").getApplication());
		assertThrows(InvalidCredentialsException.class, () -> client.verifyCredentials(name, "wrong"));
		assertThrows(UsernameTakenException.class, () -> client.createAccount(name, "p", name + "@mail.example", "", ""));
		assertThrows(EmailTakenException.class, () -> client.createAccount(name + "c", "p", name + "@mail.example", "", ""));
		assertThrows(SourceTranslationNotAvailableException.class, () -> client.getPendingTranslationStrings(DE, RU));
		assertThrows(TargetTranslationNotAvailableException.class, () -> client.getPendingTranslationStrings(EN, EN));
		assertThrows(SourceTranslationStringNotAvailableException.class, () -> client.addTranslationStringValue("x", "", 999, DE));
	}

	/**
	 * The timeout fails the test if the client waits on the connect with no limit of its own.
	 */
	@Test(timeout = 60000)
	public void aServerThatNeverAnswersTheConnectTimesOut() throws Exception {
		// A listener whose accept queue is full drops further connection attempts unanswered.
		List<Socket> queued = new ArrayList<>();
		String url = System.getProperty("transcommu.url");
		// Port 0 picks a free loopback port; a backlog of 1 lets the accept queue fill after very
		// few connects.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			try {
				// Connects until one times out after 500 ms, which means the queue is full; the
				// caught SocketTimeoutException ends the loop, and so do ten sockets.
				while (queued.size() < 10) {
					Socket socket = new Socket();
					// Each socket is added before it connects, so the one whose connect times out
					// is closed in finally too.
					queued.add(socket);
					socket.connect(server.getLocalSocketAddress(), 500);
				}
			} catch (SocketTimeoutException full) {
			}
			InetSocketAddress address = (InetSocketAddress) server.getLocalSocketAddress();
			// The client's next connect goes to the full listener and has to fail with
			// SocketTimeoutException.
			System.setProperty("transcommu.url", "https://" + address.getHostString() + ":" + address.getPort() + "/v1");
			assertThrows(SocketTimeoutException.class, () -> new TransCommuClient("luggage-checklist").getApplication());
		} finally {
			// Restores the URL so that the other tests reach the server again.
			System.setProperty("transcommu.url", url);
			for (Socket socket : queued)
				socket.close();
		}
	}
}
