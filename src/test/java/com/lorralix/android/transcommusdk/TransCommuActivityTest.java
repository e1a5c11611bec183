/*
 * Drives TransCommuActivity through its views against TransCommuServer, whose start() is called
 * before each test. open builds the screen with an ApplicationCode extra, type fills a field, and
 * press clicks a button and then polls with StartTransCommu.waitUntil until the status line shows
 * an exact text, so each step waits for the screen's background calls to finish. One test walks
 * through sign-up, sign-out, a refused sign-in, a good sign-in and then a translation; the other
 * opens an unknown application code.
 */
package com.lorralix.android.transcommusdk;

import static org.junit.Assert.assertEquals;
import static world.easysolution.myluggagechecklist.StartTransCommu.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorralix.java.transcommusdk.TransCommuServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Help translate screen against the stand-in server, driven through its views. */
@RunWith(RobolectricTestRunner.class)
public class TransCommuActivityTest {

	/**
	 * Set by open; every test must call open before type or press, or they dereference null.
	 */
	private Activity screen;

	@Before
	public void startServer() throws Exception {
		TransCommuServer.start();
	}

	private void open(String code) {
		screen = Robolectric.buildActivity(TransCommuActivity.class, new Intent().putExtra("ApplicationCode", code)).setup().get();
	}

	private void type(int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * The status must equal the given text exactly, not just start with it; waitUntil throws
	 * AssertionError if it never does.
	 */
	private void press(int id, final String status) throws InterruptedException {
		screen.findViewById(id).performClick();
		waitUntil(() -> ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString().equals(status));
	}

	@Test
	public void aNewUserSignsUpSignsInAgainAndAddsATranslation() throws Exception {
		open("luggage-checklist");
		final Spinner target = (Spinner) screen.findViewById(R.id.spTarget);
		// The spinner fills once the application has loaded; its two entries are the application's
		// two target translations.
		waitUntil(() -> target.getCount() == 2);
		// nanoTime keeps the user name, and so the email, unique, so reruns do not hit a taken
		// name.
		String name = "user" + System.nanoTime();
		type(R.id.etUsername, name);
		type(R.id.etPassword, "pw");
		type(R.id.etEmail, name + "@mail.example");
		type(R.id.etFirstName, "Ann");
		type(R.id.etLastName, "Lee");
		// A signed-in status shows first name, last name and, in brackets, the user name.
		press(R.id.btnCreateAccount, "Signed in as Ann Lee (" + name + ")");
		press(R.id.btnSignOut, "Signed out");
		// After sign-out the account form is shown again; after a good sign-in it is hidden.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llAccount).getVisibility());
		type(R.id.etPassword, "wrong");
		press(R.id.btnSignIn, "Wrong user name or password");
		type(R.id.etPassword, "pw");
		press(R.id.btnSignIn, "Signed in as Ann Lee (" + name + ")");
		assertEquals(View.GONE, screen.findViewById(R.id.llAccount).getVisibility());

		// Choosing the second target loads the strings still pending for that language.
		target.setSelection(1);
		final ListView strings = (ListView) screen.findViewById(R.id.lvStrings);
		waitUntil(() -> strings.getChildCount() == 4);
		assertEquals("Item name (Hint of the name field)", strings.getItemAtPosition(2));
		// Row 2 is the name field's hint, checked just above; clicking it selects the string that
		// the value and description are added to.
		strings.performItemClick(strings.getChildAt(2), 2, 2);
		type(R.id.etValue, "Artikelname");
		type(R.id.etDescription, "Feld");
		press(R.id.btnAddTranslation, "Translation added: Artikelname");
		// Once the translation is added, the row is refreshed to end with the arrow, the value,
		// the description in brackets, a dash and the user's name.
		waitUntil(() -> strings.getItemAtPosition(2).toString().endsWith("→ Artikelname (Feld) – " + name));
	}

	@Test
	public void anUnknownApplicationShowsAMessage() throws Exception {
		open("no-such-app");
		waitUntil(() -> ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString().equals("This app is not on TransCommu"));
	}
}
