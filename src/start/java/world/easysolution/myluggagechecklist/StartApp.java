package world.easysolution.myluggagechecklist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host, Robolectric: creates SplashActivity as Android would, lets its
 * tasks finish, follows the intent it starts into MainActivity, writes a PNG of each screen to
 * target/ and prints the rows the list shows. Not a test: run it with the README's start command.
 * -Dstart.extras=uid=...,use_downloader=true passes extras to SplashActivity; -Dstart.add=a,b
 * types those names into the product field and presses Add, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		for (String extra : System.getProperty("start.extras", "").split(",")) {
			String[] pair = extra.split("=", 2);
			if (pair.length < 2)
				continue;
			if (pair[1].equals("true") || pair[1].equals("false"))
				launch.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
			else
				launch.putExtra(pair[0], pair[1]);
		}
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		screenshot(splash, "start-1-splash");
		Intent next = waitForNextActivity(splash);
		System.out.println("SplashActivity started: " + next);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		for (String name : System.getProperty("start.add", "").split(",")) {
			if (name.trim().isEmpty())
				continue;
			((TextView) main.findViewById(R.id.edProductName)).setText(name.trim());
			main.findViewById(R.id.btnAddProduct).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The vocabulary pictures load on the image loader's own threads.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		screenshot(main, "start-2-main");
		printRows(main);
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Runs the main looper until the activity finishes (its AsyncTasks run on real threads),
	 * then returns the intent it started.
	 */
	public static Intent waitForNextActivity(Activity activity) throws InterruptedException {
		for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	public static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + activity.getClass().getSimpleName() + " written to " + file);
	}

	private static void printRows(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.lvShoppingList);
		System.out.println("List \"" + main.listManager.getCurrentGroceryListInfo().caption + "\" shows "
				+ list.getAdapter().getCount() + " rows:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder text = new StringBuilder();
			collectText(row, text);
			String kind = list.getAdapter().getItem(i).getClass().getSimpleName();
			System.out.println("  [" + kind + "]" + text);
		}
	}

	private static void collectText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(" ").append(((TextView) view).getText());
		if (view.getId() == R.id.strike)
			text.append(" (struck)");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectText(((ViewGroup) view).getChildAt(i), text);
	}
}
