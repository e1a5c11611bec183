/*
 * Robolectric tests of MainActivity beyond item editing: the grid of lists, menu actions, the
 * reminder dialog, voice input, Dropbox sync and the remove-ads purchase. start builds the
 * activity and keeps its window and list. Helpers type into it, click menu items, press buttons on
 * the latest dialog, and resume it through comeBack, since several features act on resume. saved
 * reloads the state from LocalBase, so assertions see what was stored.
 */
package world.easysolution.myluggagechecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static world.easysolution.myluggagechecklist.ListRows.*;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.dropbox.client2.android.AuthActivity;
import com.tordelin.billing.v3.Billing;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;
import world.easysolution.myluggagechecklist.grocerylist.model.GroceryListInfo;
import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.State;
import world.easysolution.myluggagechecklist.io.LocalBase;
import world.easysolution.myluggagechecklist.service.UploadingService;
import world.easysolution.myluggagechecklist.service.UploadingThread;
import world.easysolution.myluggagechecklist.utils.Settings;
import world.easysolution.myluggagechecklist.widget.Widget;

/** What MainActivity joins beyond its list: the lists grid, its menu, reminder, voice, sync and purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MainActivityMenuTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tests can drive lifecycle steps after setup.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private View screen;
	private ListView list;

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		screen = main.getWindow().getDecorView();
		list = (ListView) main.findViewById(R.id.lvShoppingList);
		idle();
	}

	private void menu(int id) {
		shadowOf(main).clickMenuItem(id);
		idle();
	}

	private void add(String name, String price) {
		type(screen, R.id.edProductName, name);
		type(screen, R.id.edProductPrice, price);
		press(screen, R.id.btnAddProduct);
	}

	/**
	 * Pause then resume acts as returning from another screen; catalogue picks, the sync token and
	 * fetched copies take effect at this point in the tests below.
	 */
	private void comeBack() {
		controller.pause().resume();
		idle();
	}

	private State saved() {
		return new LocalBase().load(context);
	}

	private static List<String> captions(State state) {
		List<String> captions = new ArrayList<String>();
		// Soft-deleted lists stay in the stored state, so they are listed with a marker.
		for (GroceryListInfo info : state.groceryLists)
			captions.add(info.caption + (info.deleted ? " (deleted)" : ""));
		return captions;
	}

	/**
	 * In these tests grid position 0 holds the add-list button and list i sits at position i + 1.
	 */
	private View cell(int position) {
		GridView grid = (GridView) main.findViewById(R.id.gvGroceryLists);
		return grid.getChildAt(position);
	}

	/**
	 * Acts on whichever AlertDialog was shown last, so the order of presses must follow the order
	 * in which dialogs open.
	 */
	private static void button(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		idle();
	}

	@Test
	public void listsAreAddedRenamedChosenAndDeletedAndAUidIntentOpensOne() {
		start();
		String first = saved().groceryLists.get(0).caption;
		// Adding a list makes it current, so Socks goes into the new list and the stored index
		// becomes 1.
		cell(0).findViewById(R.id.btnAddGroceryList).performClick();
		idle();
		add("Socks", "");
		assertEquals(1, saved().currentGroceryListIndex);

		// Long-clicking the second list's caption opens its dialog, where a typed name and the
		// positive button rename it.
		cell(2).findViewById(R.id.listCaption).performLongClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edListName)).setText("Ski");
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of(first, "Ski"), captions(saved()));

		// Clicking the first list's caption switches to that list, which is empty.
		cell(1).findViewById(R.id.listCaption).performClick();
		idle();
		assertEquals(List.of(), rows(list));
		assertEquals(0, saved().currentGroceryListIndex);

		// A uid extra delivered to the running activity as a new intent switches to the matching
		// list.
		Intent intent = new Intent(context, MainActivity.class).putExtra("uid", saved().groceryLists.get(1).getUID());
		controller.newIntent(intent);
		idle();
		assertEquals(List.of("# Clothes", "Socks"), rows(list));

		cell(2).findViewById(R.id.listCaption).performLongClick();
		// Neutral and then positive deletes the list. It is flagged deleted, the current index
		// falls back to 0, and the grid keeps only the add cell and one list.
		button(DialogInterface.BUTTON_NEUTRAL);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of(first, "Ski (deleted)"), captions(saved()));
		assertEquals(0, saved().currentGroceryListIndex);
		assertEquals(List.of(), rows(list));
		assertEquals(2, ((GridView) main.findViewById(R.id.gvGroceryLists)).getAdapter().getCount());
	}

	@Test
	public void deletingAListBeforeTheCurrentOneKeepsTheCurrentList() {
		start();
		for (String item : List.of("Socks", "Passport")) {
			cell(0).findViewById(R.id.btnAddGroceryList).performClick();
			idle();
			add(item, "");
		}
		cell(1).findViewById(R.id.listCaption).performLongClick();
		button(DialogInterface.BUTTON_NEUTRAL);
		button(DialogInterface.BUTTON_POSITIVE);
		// Lists are only flagged when deleted, so indices don't shift: the third list stays at
		// index 2 after the first is deleted.
		assertEquals(2, saved().currentGroceryListIndex);
		assertEquals(List.of("# Documents", "Passport"), rows(list));
	}

	@Test
	public void cataloguePicksAreAddedToTheCurrentListOnce() {
		start();
		add("Socks", "");
		menu(R.id.menu_catalogue);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(ChooseFromCatalogueActivity.class.getName(), opened.getComponent().getClassName());
		// The catalogue is built from the intent MainActivity started, so it gets whatever extras
		// that intent carries.
		Activity catalogue = Robolectric.buildActivity(ChooseFromCatalogueActivity.class, opened).setup().get();
		ListView choices = (ListView) catalogue.findViewById(R.id.lvShoppingList);
		idle();
		click(choices, "Socks");
		click(choices, "Passport");
		press(catalogue.getWindow().getDecorView(), R.id.btnAdd);

		// The second resume checks that the picks are applied once, not on every resume.
		comeBack();
		comeBack();
		assertEquals(List.of("# Clothes", "Socks", "Socks", "# Documents", "Passport"), rows(list));
		List<Product> products = saved().groceryLists.get(0).products;
		assertEquals(3, products.size());
		// A picked good already on the list is added as a separate product with its own uid, not
		// merged into the existing one.
		assertFalse(products.get(0).uid.equals(products.get(1).uid));
		assertFalse(products.get(1).strikedOut);
	}

	@Test
	public void goodsAddedInTheEditorComeUpOnComingBack() {
		start();
		menu(R.id.menu_goods_editor);
		Intent opened = shadowOf(main).getNextStartedActivity();
		Activity editor = Robolectric.buildActivity(GoodsEditorActivity.class, opened).setup().get();
		View editorScreen = editor.getWindow().getDecorView();
		type(editorScreen, R.id.edProductName, "Kite");
		type(editorScreen, R.id.edCategoryName, "Toys");
		press(editorScreen, R.id.btnAddProduct);
		// After the full stop and restart, typing Kite fills its category from the vocabulary the
		// editor updated.
		controller.pause().stop().restart().start().resume();
		idle();
		type(screen, R.id.edProductName, "Kite");
		assertEquals("Toys", text(screen, R.id.edCategoryName));
	}

	@Test
	public void restoreAndRemoveStruckItemsWithTheTotalsAndTheWidgetTold() {
		start();
		add("Socks", "2");
		add("Passport", "3");
		add("Tickets", "5");
		click(list, "Passport");
		click(list, "Tickets");
		// Total is 2 + 3 + 5 = 10; Passport and Tickets are struck, giving 3 + 5 = 8 over 2 items.
		assertEquals("Total $ 10 · struck out $ 8 (2)", text(screen, R.id.tvTotals));

		menu(R.id.menu_restore_striked);
		assertEquals("Total $ 10 · struck out $ 0 (0)", text(screen, R.id.tvTotals));
		click(list, "Tickets");
		// Removing struck items flags Tickets deleted, so the total drops to 2 + 3 = 5 while the
		// product stays in storage at index 2.
		menu(R.id.menu_remove_striked);
		assertEquals(List.of("# Clothes", "Socks", "# Documents", "Passport"), rows(list));
		assertEquals("Total $ 5 · struck out $ 0 (0)", text(screen, R.id.tvTotals));
		assertTrue(saved().groceryLists.get(0).products.get(2).deleted);
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent must be the widget update.
		assertEquals(Widget.ACTION_UPDATE_WIDGETS, broadcasts.get(broadcasts.size() - 1).getAction());
	}

	@Test
	public void aReminderIsSetInTheAlarmManagerAndReopensOnItsDayAndTime() {
		start();
		menu(R.id.menu_reminder);
		View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		WheelView days = (WheelView) dialog.findViewById(R.id.wvDay);
		// The day wheel offers 31 days from today, so position 3 is three days ahead.
		assertEquals(31, days.getAdapter().getCount());
		days.performItemClick(null, 3, 3);
		TimePicker time = (TimePicker) dialog.findViewById(R.id.tpTime);
		time.setCurrentHour(7);
		time.setCurrentMinute(30);
		button(DialogInterface.BUTTON_POSITIVE);

		// The expected time follows the same rule: three days on at 07:30, with seconds and
		// milliseconds cleared.
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DAY_OF_YEAR, 3);
		expected.set(Calendar.HOUR_OF_DAY, 7);
		expected.set(Calendar.MINUTE, 30);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		GroceryListInfo info = saved().groceryLists.get(0);
		assertEquals(expected.getTimeInMillis(), info.alarmTime);
		ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());
		// The alarm's PendingIntent carries the list's alarm id as the ID extra, linking the alarm
		// to its list.
		assertEquals(info.getAlarmId(), shadowOf(alarm.operation).getSavedIntent().getIntExtra("ID", 0));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Reminder is set for "));

		menu(R.id.menu_reminder);
		dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		// Reopening the dialog shows the chosen day offset and hour again.
		assertEquals(3, ((WheelView) dialog.findViewById(R.id.wvDay)).getCurrentItem());
		assertEquals(7, (int) ((TimePicker) dialog.findViewById(R.id.tpTime)).getCurrentHour());
		button(DialogInterface.BUTTON_POSITIVE);
		// Confirming again leaves one scheduled alarm, so a reminder replaces its earlier alarm
		// instead of adding one.
		assertEquals(1, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	@Test
	public void theFirstVoiceMatchBecomesTheName() {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "speech";
		recognizer.activityInfo.name = "Recognizer";
		// Makes the speech-recognition intent resolve in the shadow package manager before the
		// activity is built.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		start();
		press(screen, R.id.btnVoice);
		Intent asked = shadowOf(main).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		ArrayList<String> matches = new ArrayList<String>(List.of("Passport", "Passports"));
		// Of the two matches only the first is used, and the vocabulary then fills in its
		// category.
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, matches));
		idle();
		assertEquals("Passport", text(screen, R.id.edProductName));
		assertEquals("Documents", text(screen, R.id.edCategoryName));
	}

	@Test
	public void linkingDropboxStoresTheTokenAndStartsSyncAndFetchedStatesAreMerged() {
		start();
		add("Socks", "");
		menu(R.id.menu_sync);
		Intent signIn = shadowOf(main).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
		// Building AuthActivity from the sign-in intent runs it; the resume that follows stores
		// the access token and starts UploadingService.
		Robolectric.buildActivity(AuthActivity.class, signIn).setup();
		comeBack();
		Settings settings = new Settings(context);
		assertTrue(settings.getDropBoxAccessToken() != null);
		assertEquals(UploadingService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		// Another device's copy of this list, with one more item.
		State other = saved();
		other.groceryLists.get(0).products.add(new Product("Passport", "Documents", "", false, false, 1, "pcs", 0, true, true, ""));
		// This copy is saved to its own file and listed with the need-to-update flag, so the next
		// resume merges it into the stored state, adds Passport and clears the flag.
		new LocalBase().save(context, other, context.getFilesDir() + "/other.txt");
		settings.setFilesForUpdate(List.of("other.txt"));
		settings.setNeedToUpdate(true);
		comeBack();
		assertEquals(List.of("# Clothes", "Socks", "# Documents", "Passport"), rows(list));
		assertEquals(2, saved().groceryLists.get(0).products.size());
		assertFalse(settings.isNeedToUpdate());
	}

	@Test
	public void aSyncPassUploadsAndFetchesAndLeavesNoFileOpen() throws Exception {
		File dropbox = Files.createTempDirectory("dropbox").toFile();
		// The assertions below show the sync pass writing to and reading from the folder this
		// property names; the finally block clears it for other tests.
		System.setProperty("dropbox.stub.dir", dropbox.getPath());
		try {
			Settings settings = new Settings(context);
			settings.setDropBoxAccessToken("token");
			new LocalBase().save(context, saved());
			Files.writeString(new File(dropbox, "other.txt").toPath(), "{}");
			Robolectric.buildService(UploadingService.class).create().startCommand(0, 1);
			// Polls up to 1000 × 10 ms, about ten seconds, until the pass reports fetched files
			// through the need-to-update flag.
			for (int wait = 0; wait < 1000 && !settings.isNeedToUpdate(); wait++)
				Thread.sleep(10);
			// Stops each sync thread and waits up to ten seconds for it, so a running pass holds
			// no file when descriptors are checked.
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread instanceof UploadingThread) {
					((UploadingThread) thread).stopThread();
					thread.join(10000);
				}
			// The upload names the state file by its UID plus .txt, and the fetch brings other.txt
			// into the app's files folder.
			assertTrue(new File(dropbox, settings.getStateUID() + ".txt").exists());
			assertTrue(new File(context.getFilesDir(), "other.txt").exists());
			String files = context.getFilesDir().getCanonicalPath();
			// Lists the process's open file descriptors, a Linux path; none may point inside the
			// files folder.
			for (File fd : new File("/proc/self/fd").listFiles())
				assertFalse(fd.getCanonicalPath().startsWith(files));
		} finally {
			System.clearProperty("dropbox.stub.dir");
		}
	}

	@Test
	public void removeAdsIsAskedForAndStaysUnpaid() {
		start();
		menu(R.id.menu_remove_ads);
		comeBack();
		// No key ships, so Billing's purchase fails and reports it.
		boolean reported = false;
		// The failure is found among logs under the FlurryAgent tag, as a message starting with
		// onError: MakePurchase.
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("FlurryAgent"))
			reported |= log.msg.startsWith("onError: MakePurchase");
		assertTrue(reported);
		assertFalse(Billing.isItemPurchased(context, Billing.REMOVE_ADS_PUCHASE_ID));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
