package world.easysolution.myluggagechecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the splash copies the bundled assets once, then opens the checklist. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private static Intent launch(Intent intent) throws InterruptedException {
		Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		// The copy runs on a real thread; its result comes back through the main looper.
		for (int i = 0; i < 600 && !splash.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("splash finished", splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void copiesTheAssetsOnceAndOpensMainActivityPassingTheUid() throws Exception {
		File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		File template = new File(root, "docx_template/word/document_.xml");
		File picture = new File(root, "vocabulary/http___img.luggage.example_30px_socks.png.png");
		assertFalse(template.exists());

		Intent next = launch(new Intent(Intent.ACTION_MAIN).putExtra("uid", "list-1"));
		assertTrue(template.exists());
		assertTrue(new File(root, "docx_template/_rels/.rels").exists());
		assertTrue(picture.exists());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("list-1", next.getStringExtra("uid"));

		// Once copied, a later start leaves the files alone and passes no uid it wasn't given.
		Files.write(template.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
		next = launch(new Intent(Intent.ACTION_MAIN));
		assertEquals("changed", new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.hasExtra("uid"));
	}

	@Test
	public void aFailedCopyStillOpensMainActivity() throws Exception {
		File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		// A file where the template's folder belongs makes the copy fail.
		assertTrue(new File(root, "docx_template").createNewFile());
		Intent next = launch(new Intent(Intent.ACTION_MAIN).putExtra("uid", "list-2"));
		assertFalse(new File(root, "docx_template/word/document_.xml").exists());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("list-2", next.getStringExtra("uid"));
	}
}
