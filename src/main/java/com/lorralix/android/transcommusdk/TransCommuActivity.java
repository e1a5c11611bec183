/*
 * Drives the TransCommu translation screen from start to sign-out. onCreate wires the buttons and
 * spinners, then loads the application so both spinners fill with its languages. Signing in or
 * creating an account leads to signedIn, which stores the credentials, swaps the account panel for
 * the translate panel and calls loadPending. Spinner changes and added translations also go
 * through loadPending, which replaces pending and the list rows together so a checked row's
 * position indexes pending. shownSourceId and shownTargetId hold the pair last requested, letting
 * a spinner event that repeats that pair skip the reload.
 */
package com.lorralix.android.transcommusdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorralix.java.transcommusdk.TransCommuClient;
import com.lorralix.java.transcommusdk.exceptions.AppNotFoundException;
import com.lorralix.java.transcommusdk.exceptions.EmailTakenException;
import com.lorralix.java.transcommusdk.exceptions.InvalidCredentialsException;
import com.lorralix.java.transcommusdk.exceptions.SourceTranslationNotAvailableException;
import com.lorralix.java.transcommusdk.exceptions.SourceTranslationStringNotAvailableException;
import com.lorralix.java.transcommusdk.exceptions.TargetTranslationNotAvailableException;
import com.lorralix.java.transcommusdk.exceptions.UsernameTakenException;
import com.lorralix.java.transcommusdk.models.Application;
import com.lorralix.java.transcommusdk.models.Translation;
import com.lorralix.java.transcommusdk.models.TranslationString;
import com.lorralix.java.transcommusdk.models.TranslationStringValue;
import com.lorralix.java.transcommusdk.models.User;

/**
 * Helps translate the application of the "ApplicationCode" extra through TransCommu: sign in or
 * create an account, choose the source and target translations, pick a pending string and add a
 * translation of it. Each call runs in a Call, an AsyncTask; a failed one shows its message in
 * tvStatus.
 */
public class TransCommuActivity extends Activity {

	/**
	 * Built from the application code; signedIn stores credentials in it and sign-out clears them,
	 * and a non-null getUsername() is what the spinner listener takes as signed in.
	 */
	private TransCommuClient client;
	private TextView tvStatus;
	private View llAccount, llTranslate;
	private Spinner spSource, spTarget;
	private ListView lvStrings;
	/**
	 * Starts empty, so an add click before any list has loaded fails the position check and only
	 * shows the prompt.
	 */
	private TranslationString[] pending = new TranslationString[0];
	/**
	 * The source and target ids of the last pending request; both start at 0 and are set before
	 * the request returns.
	 */
	private int shownSourceId, shownTargetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transcommu);
		client = new TransCommuClient(getIntent().getStringExtra("ApplicationCode"));
		tvStatus = (TextView)findViewById(R.id.tvStatus);
		llAccount = findViewById(R.id.llAccount);
		llTranslate = findViewById(R.id.llTranslate);
		spSource = (Spinner)findViewById(R.id.spSource);
		spTarget = (Spinner)findViewById(R.id.spTarget);
		lvStrings = (ListView)findViewById(R.id.lvStrings);

		findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fields are read here on the main thread, before the task starts, and
				// captured as finals for the background call.
				final String username = text(R.id.etUsername), password = text(R.id.etPassword);
				new Call<User>() {
					User call() throws Exception {
						return client.verifyCredentials(username, password);
					}

					void done(User user) {
						// The typed password is passed along because the User reply carries only
						// the user name and names.
						signedIn(user, password);
					}
				}.execute();
			}
		});

		findViewById(R.id.btnCreateAccount).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the same two fields as sign-in, so a created account can be signed in with
				// what was typed.
				final String username = text(R.id.etUsername), password = text(R.id.etPassword);
				final String email = text(R.id.etEmail), firstName = text(R.id.etFirstName), lastName = text(R.id.etLastName);
				new Call<User>() {
					User call() throws Exception {
						return client.createAccount(username, password, email, firstName, lastName);
					}

					void done(User user) {
						signedIn(user, password);
					}
				}.execute();
			}
		});

		findViewById(R.id.btnSignOut).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				client.logOut();
				llTranslate.setVisibility(View.GONE);
				llAccount.setVisibility(View.VISIBLE);
				tvStatus.setText(R.string.transcommu_signed_out);
			}
		});

		findViewById(R.id.btnAddTranslation).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int position = lvStrings.getCheckedItemPosition();
				// Prompts for a string when no row is checked, when the position is beyond pending
				// (no list loaded yet), or when the target spinner has no languages yet.
				if (position == ListView.INVALID_POSITION || position >= pending.length || spTarget.getSelectedItem() == null) {
					tvStatus.setText(R.string.transcommu_choose_string);
					return;
				}
				// The string and target ids are fixed now, so changing the spinners while the call
				// runs does not change what is added.
				final int stringId = pending[position].getId();
				final int targetId = ((Translation)spTarget.getSelectedItem()).getId();
				final String value = text(R.id.etValue), description = text(R.id.etDescription);
				new Call<TranslationStringValue>() {
					TranslationStringValue call() throws Exception {
						return client.addTranslationStringValue(value, description, stringId, targetId);
					}

					void done(TranslationStringValue added) {
						((TextView)findViewById(R.id.etValue)).setText("");
						((TextView)findViewById(R.id.etDescription)).setText("");
						// again is true so the same pair reloads and the new translation shows
						// under its string; the status names the added value instead of the
						// pending count.
						loadPending(getString(R.string.transcommu_added, added.getValue()), true);
					}
				}.execute();
			}
		});

		AdapterView.OnItemSelectedListener languageSelected = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Setting the spinner adapters after the application loads fires this listener
				// before anyone signs in; the user name check keeps that from loading pending
				// strings while signed out.
				if (client.getUsername() != null)
					loadPending(null, false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		spSource.setOnItemSelectedListener(languageSelected);
		spTarget.setOnItemSelectedListener(languageSelected);

		// Runs once per creation; done fills the spinners, which makes each select its first
		// language and fire the listener above.
		new Call<Application>() {
			Application call() throws Exception {
				return client.getApplication();
			}

			void done(Application application) {
				spSource.setAdapter(languages(application.getSourceTranslations()));
				spTarget.setAdapter(languages(application.getTargetTranslations()));
			}
		}.execute();
	}

	private String text(int id) {
		// Trimmed, so a field of only spaces is sent as an empty string.
		return ((TextView)findViewById(id)).getText().toString().trim();
	}

	private ArrayAdapter<Translation> languages(Translation[] translations) {
		// The spinner shows each Translation through its toString.
		ArrayAdapter<Translation> adapter = new ArrayAdapter<Translation>(this, android.R.layout.simple_spinner_item, translations);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private void signedIn(User user, String password) {
		// Credentials go into the client before the panels switch and before loadPending starts
		// its request.
		client.setCredentials(user.getUsername(), password);
		llAccount.setVisibility(View.GONE);
		llTranslate.setVisibility(View.VISIBLE);
		final String status = getString(R.string.transcommu_signed_in, user.getFirstName(), user.getLastName(), user.getUsername());
		// The same status goes to loadPending so it stays visible once the list loads, instead of
		// being replaced by the pending count.
		tvStatus.setText(status);
		loadPending(status, true);
	}

	/**
	 * Lists the strings of the chosen pair still to be translated, each with its accepted value and
	 * the translations given so far; status, when given, is shown instead of their count. A
	 * spinner's selection reloads only a pair not shown yet.
	 */
	private void loadPending(final String status, boolean again) {
		// Returns when a spinner has no selection, e.g. when sign-in finishes before the
		// application's languages load.
		if (spSource.getSelectedItem() == null || spTarget.getSelectedItem() == null)
			return;
		final int sourceId = ((Translation)spSource.getSelectedItem()).getId();
		final int targetId = ((Translation)spTarget.getSelectedItem()).getId();
		// Example: with source 3 and target 7 shown, a listener call for 3 and 7 with again false
		// returns here; with again true it reloads.
		if (!again && sourceId == shownSourceId && targetId == shownTargetId)
			return;
		shownSourceId = sourceId;
		shownTargetId = targetId;
		new Call<TranslationString[]>() {
			TranslationString[] call() throws Exception {
				return client.getPendingTranslationStrings(sourceId, targetId);
			}

			void done(TranslationString[] strings) {
				// pending and the adapter are replaced together on the main thread, so row i
				// always describes pending[i].
				pending = strings;
				String[] rows = new String[strings.length];
				for (int i = 0; i < strings.length; i++) {
					// Example: accepted value "Save" with description "button" and one translation
					// "Speichern" by u1 gives the row "Save (button)\n    → Speichern – u1".
					StringBuilder row = new StringBuilder(describe(strings[i].getAcceptedValue()));
					for (TranslationStringValue translation : strings[i].getTranslations())
						row.append("\n    → ").append(describe(translation)).append(" – ").append(translation.getUsername());
					rows[i] = row.toString();
				}
				// Clears the old checked position so it cannot point at a different string in the
				// new list.
				lvStrings.clearChoices();
				lvStrings.setAdapter(new ArrayAdapter<String>(TransCommuActivity.this, android.R.layout.simple_list_item_activated_1, rows));
				tvStatus.setText(status != null ? status : getString(R.string.transcommu_pending, strings.length));
			}
		}.execute();
	}

	private static String describe(TranslationStringValue value) {
		// An empty description drops the parentheses: "Save" with "" gives "Save", with "button"
		// gives "Save (button)".
		return value.getDescription().isEmpty() ? value.getValue() : value.getValue() + " (" + value.getDescription() + ")";
	}

	/**
	 * Maps each typed exception to its own text; a source or a target translation missing share
	 * one text. Anything else, including ResponseParseException and IOException, is printed and
	 * shown with its message.
	 */
	private String message(Exception e) {
		if (e instanceof AppNotFoundException)
			return getString(R.string.transcommu_app_not_found);
		if (e instanceof InvalidCredentialsException)
			return getString(R.string.transcommu_wrong_credentials);
		if (e instanceof UsernameTakenException)
			return getString(R.string.transcommu_username_taken);
		if (e instanceof EmailTakenException)
			return getString(R.string.transcommu_email_taken);
		if (e instanceof SourceTranslationNotAvailableException || e instanceof TargetTranslationNotAvailableException)
			return getString(R.string.transcommu_language_not_available);
		if (e instanceof SourceTranslationStringNotAvailableException)
			return getString(R.string.transcommu_string_not_available);
		e.printStackTrace();
		return getString(R.string.transcommu_failed, e.getMessage());
	}

	/**
	 * One call to TransCommu off the main thread; done gets its result on the main thread, or
	 * tvStatus its error's message.
	 */
	private abstract class Call<T> extends AsyncTask<Void, Void, T> {

		/**
		 * Set on the background thread when call throws, then read in onPostExecute to choose
		 * between done and the status text.
		 */
		private Exception error;

		abstract T call() throws Exception;

		abstract void done(T result);

		@Override
		protected T doInBackground(Void... params) {
			try {
				return call();
			} catch (Exception e) {
				error = e;
				// The returned null is not what marks failure; onPostExecute tests error, so a
				// call that succeeds with null still reaches done.
				return null;
			}
		}

		@Override
		protected void onPostExecute(T result) {
			if (error == null)
				done(result);
			else
				tvStatus.setText(message(error));
		}
	}
}
