package world.easysolution.myluggagechecklist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;

/**
 * The app's start in its host, Robolectric: creates SplashActivity as Android would, lets its
 * tasks finish, follows the intent it starts into MainActivity, writes a PNG of each screen to
 * target/ and prints the rows the list shows. Not a test: run it with the README's start command.
 * -Dstart.extras=uid=...,use_downloader=true passes extras to SplashActivity; -Dstart.add=a,b
 * types those names into the product field and presses Add, as a user would; -Dstart.strike=a,b
 * clicks those rows; -Dstart.voice=words answers the voice button as a recognizer would;
 * -Dstart.menu=a,b chooses those menu items (menu_a, ...) in turn, following each into the screen
 * or dialog it opens and back (the catalogue picks -Dstart.pick=a,b; the reminder takes the day
 * -Dstart.day, by default 1); -Dstart.newList=true presses the lists grid's add button first.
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

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = controller.get();
		if (Boolean.getBoolean("start.newList")) {
			((GridView) main.findViewById(R.id.gvGroceryLists)).getChildAt(0).findViewById(R.id.btnAddGroceryList).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (String name : list("start.add")) {
			((TextView) main.findViewById(R.id.edProductName)).setText(name);
			main.findViewById(R.id.btnAddProduct).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (String name : list("start.strike"))
			clickRow((ListView) main.findViewById(R.id.lvShoppingList), name);
		if (System.getProperty("start.voice") != null)
			voice(main, System.getProperty("start.voice"));
		for (String item : list("start.menu"))
			chooseMenuItem(controller, item);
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

	private static List<String> list(String property) {
		List<String> values = new ArrayList<String>();
		for (String value : System.getProperty(property, "").split(","))
			if (!value.trim().isEmpty())
				values.add(value.trim());
		return values;
	}

	/** This host has no speech recognizer: one is registered that answers with the given words. */
	private static void voice(MainActivity main, String words) {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		recognizer.activityInfo.name = "Recognizer";
		Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(speech, recognizer);
		main.findViewById(R.id.btnVoice).performClick();
		Intent asked = shadowOf(main).getNextStartedActivity();
		ArrayList<String> matches = new ArrayList<String>();
		matches.add(words);
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, matches));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Voice: the name field reads \"" + ((TextView) main.findViewById(R.id.edProductName)).getText() + "\"");
	}

	private static void clickRow(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.list_item_title);
			if (title != null && title.getText().toString().equals(name)) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		System.out.println("No row " + name);
	}

	/**
	 * Chooses menu_<item>, follows a screen it opens (and for the catalogue, picks and adds) or
	 * presses OK on a dialog it shows, then comes back to the main screen.
	 */
	private static void chooseMenuItem(ActivityController<MainActivity> controller, String item) throws Exception {
		MainActivity main = controller.get();
		Dialog before = ShadowDialog.getLatestDialog();
		ShadowToast.reset();
		shadowOf(main).clickMenuItem(main.getResources().getIdentifier("menu_" + item, "id", main.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Menu " + item + ":");
		Intent opened = shadowOf(main).getNextStartedActivity();
		if (opened != null) {
			Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("  opened " + screen.getClass().getName());
			if (screen instanceof ChooseFromCatalogueActivity) {
				for (String name : list("start.pick"))
					clickRow((ListView) screen.findViewById(R.id.lvShoppingList), name);
				screen.findViewById(R.id.btnAdd).performClick();
			}
			if (!screen.isFinishing())
				screenshot(screen, "start-menu-" + item);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != before && dialog != null && dialog.isShowing()) {
			WheelView days = (WheelView) dialog.findViewById(R.id.wvDay);
			if (days != null)
				days.performItemClick(null, Integer.getInteger("start.day", 1), 0);
			shadowOf(Looper.getMainLooper()).idle();
			screenshot(dialog.getWindow().getDecorView(), "start-menu-" + item, "dialog");
			((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		Intent service = shadowOf(main).getNextStartedService();
		if (service != null)
			System.out.println("  started " + service.getComponent().getClassName() + ", Dropbox token stored: "
					+ (MainActivity.settings.getDropBoxAccessToken() != null));
		if (item.equals("remove_ads"))
			System.out.println("  remove_ads purchased: " + com.tordelin.billing.v3.Billing.isItemPurchased(main, "remove_ads"));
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
		screenshot(activity.getWindow().getDecorView(), name, activity.getClass().getSimpleName());
	}

	private static void screenshot(View root, String name, String what) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + what + " written to " + file);
	}

	private static void printRows(MainActivity main) {
		GridView lists = (GridView) main.findViewById(R.id.gvGroceryLists);
		System.out.print("Lists:");
		for (int i = 1; i < lists.getChildCount(); i++)
			System.out.print(" [" + ((TextView) lists.getChildAt(i).findViewById(R.id.listCaption)).getText() + "]");
		System.out.println();
		System.out.println("Totals: " + ((TextView) main.findViewById(R.id.tvTotals)).getText());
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
