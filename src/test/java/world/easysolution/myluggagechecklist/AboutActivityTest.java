/*
 * Robolectric tests that click the About screen's buttons and read the intent each click starts.
 * press clicks a view and takes the next started activity from the shadow's queue, so each call
 * sees the intent its own click produced. The version label is read from the decor view through
 * ListRows.text.
 */
package world.easysolution.myluggagechecklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorralix.android.transcommusdk.TransCommuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The About screen: its version and where its buttons lead. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets a freshly created and resumed
	 * activity.
	 */
	private final Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

	private Intent press(int id) {
		about.findViewById(id).performClick();
		return shadowOf(about).getNextStartedActivity();
	}

	@Test
	public void showsTheVersionUnpaidAndOpensRatingTranslatingAndSupport() {
		assertEquals("Version: 1.0", ListRows.text(about.getWindow().getDecorView(), R.id.tvAppVersion));

		Intent rate = press(R.id.btnRateUs);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=world.easysolution.myluggagechecklist", rate.getDataString());

		Intent translate = press(R.id.btnHelpTranslate);
		assertEquals(TransCommuActivity.class.getName(), translate.getComponent().getClassName());
		assertEquals("luggage-checklist", translate.getStringExtra("ApplicationCode"));

		Intent support = press(R.id.btnSupport);
		assertEquals(Intent.ACTION_VIEW, support.getAction());
		assertEquals("http://support-en.example", support.getDataString());
	}

	/**
	 * The ru-rRU qualifier switches the locale, and the support button then opens a different
	 * page.
	 */
	@Test
	@Config(qualifiers = "ru-rRU")
	public void supportOpensTheRussianPageInRussian() {
		assertEquals("http://support-ru.example", press(R.id.btnSupport).getDataString());
	}
}
