package world.easysolution.myluggagechecklist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorralix.android.transcommusdk.TransCommuActivity;
import com.lorralix.java.transcommusdk.TransCommuServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The About screen's Help translate path, tried as a new user would, against the stand-in
 * TransCommu server (stubs/): starts the server, starts the app and opens About from the main
 * screen's menu, presses Help translate, follows the intent into TransCommuActivity, creates an
 * account (-Dstart.user, default "traveller"), chooses German, picks "Item name" and adds a
 * translation. Writes a PNG of each screen to target/ and prints what it shows. Not a test: run
 * it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTransCommu {

	@Test
	public void start() throws Exception {
		System.out.println("TransCommu stand-in at " + TransCommuServer.start());
		// As a new user: the app's start, then About from the main screen's menu.
		Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, StartApp.waitForNextActivity(splash)).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		StartApp.screenshot(about, "transcommu-1-about");
		print(about);
		about.findViewById(R.id.btnHelpTranslate).performClick();
		Intent next = shadowOf(about).getNextStartedActivity();
		System.out.println("Help translate started " + next.getComponent().getClassName()
				+ " with ApplicationCode=" + next.getStringExtra("ApplicationCode"));

		final Activity screen = Robolectric.buildActivity(TransCommuActivity.class, next).setup().get();
		final Spinner target = (Spinner) screen.findViewById(R.id.spTarget);
		waitUntil(() -> target.getAdapter() != null);
		String user = System.getProperty("start.user", "traveller");
		type(screen, R.id.etUsername, user);
		type(screen, R.id.etPassword, "secret");
		type(screen, R.id.etEmail, user + "@mail.example");
		type(screen, R.id.etFirstName, "Tom");
		type(screen, R.id.etLastName, "Traveller");
		StartApp.screenshot(screen, "transcommu-2-account");
		press(screen, R.id.btnCreateAccount, "Signed in as");

		for (int i = 0; i < target.getCount(); i++)
			if (target.getItemAtPosition(i).toString().equals("Deutsch"))
				target.setSelection(i);
		final ListView strings = (ListView) screen.findViewById(R.id.lvStrings);
		waitUntil(() -> strings.getChildCount() == 4 && status(screen).startsWith("Strings to translate"));
		strings.performItemClick(strings.getChildAt(2), 2, 2);
		type(screen, R.id.etValue, "Artikelname");
		type(screen, R.id.etDescription, "Name eines Gegenstands");
		press(screen, R.id.btnAddTranslation, "Translation added");
		StartApp.screenshot(screen, "transcommu-3-translate");
		print(screen);
	}

	/** Runs the main looper while the screen's calls run on their own threads, until done holds. */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		if (!done.getAsBoolean())
			throw new AssertionError("the screen did not get there");
	}

	private static String status(Activity screen) {
		return ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString();
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static void press(final Activity screen, int id, final String statusStart) throws InterruptedException {
		screen.findViewById(id).performClick();
		waitUntil(() -> status(screen).startsWith(statusStart));
		System.out.println("Status: " + status(screen));
	}

	private static void print(Activity activity) {
		System.out.println(activity.getClass().getSimpleName() + " shows:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText().toString().replace("\n", "\n" + indent));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
