/*
 * Checks that MainActivity applies the Settings language when it is created and reads the
 * orientation setting again on each resume. Settings are written before the activity is built so
 * that creation sees them. Later orientation changes take effect only through a pause and resume.
 */
package world.easysolution.myluggagechecklist;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import world.easysolution.myluggagechecklist.utils.Settings;

/** The chosen language and orientation are applied when a screen is created and resumed. */
@RunWith(RobolectricTestRunner.class)
public class LanguageOrientationTest {

	@Test
	public void aScreenTakesTheChosenLanguageAndEachResumeTheChosenOrientation() {
		Settings settings = new Settings(RuntimeEnvironment.getApplication());
		// The language is stored as DE and comes out as the locale language de.
		settings.setLanguage("DE");
		settings.setOrientation(Settings.ORIENTATION_LANDSCAPE);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertEquals("de", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

		settings.setOrientation(Settings.ORIENTATION_PORTRAIT);
		// Pause then resume is what makes the new orientation apply to the running activity.
		controller.pause().resume();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		settings.setOrientation(Settings.ORIENTATION_AUTO);
		controller.pause().resume();
		// AUTO maps to the platform's unspecified orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
	}
}
