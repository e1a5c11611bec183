/*
 * Drives the home-screen widget through Robolectric's AppWidgetManager shadow: lists are saved
 * with LocalBase, a widget is created from the widget11 layout, and its rendered views are read
 * back by id. WidgetSettingsActivity stores the chosen list's UID in shared preferences under
 * WIDGET_UID plus the widget id. Widget.onUpdate shows that list in the look chosen in Settings. A
 * missing UID, or one that names an unknown or deleted list, falls back to the current list.
 * createPlainList is also checked on its own for the line format.
 */
package world.easysolution.myluggagechecklist.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import world.easysolution.myluggagechecklist.R;
import world.easysolution.myluggagechecklist.SplashActivity;
import world.easysolution.myluggagechecklist.grocerylist.model.GroceryListInfo;
import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.State;
import world.easysolution.myluggagechecklist.io.LocalBase;
import world.easysolution.myluggagechecklist.utils.Settings;

/** The home-screen widget and its settings screen, which picks the list it shows. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(context);

	/**
	 * Only Socks is measured in pairs, so the unit in a line shows which product it came from.
	 */
	private static Product product(String name, float quantity, float price, String comment) {
		return new Product(name, "Other", "", false, false, quantity, name.equals("Socks") ? "pairs" : "pcs", price, true,
				true, comment);
	}

	private static GroceryListInfo list(String caption, Product... products) {
		GroceryListInfo list = new GroceryListInfo();
		list.caption = caption;
		list.listColor = 0xff336699;
		for (Product product : products)
			list.products.add(product);
		return list;
	}

	/** Saves Beach (current) and Ski. */
	private State saveTwoLists() {
		State state = new State();
		state.groceryLists.add(list("Beach", product("Sunscreen", 1, 0, "")));
		state.groceryLists.add(list("Ski", product("Socks", 2, 1.5f, ""), product("Goggles", 1, 0, "")));
		new LocalBase().save(context, state);
		return state;
	}

	private View widget(int id) {
		return shadowOf(manager).getViewFor(id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The UID the settings screen stored for this widget id, or null when none is stored.
	 */
	private String storedUid(int id) {
		return context.getSharedPreferences(WidgetSettingsActivity.WIDGET_PREF, Context.MODE_PRIVATE)
				.getString(WidgetSettingsActivity.WIDGET_UID + id, null);
	}

	@Test
	public void settingsPickAListByItsCaptionAndTheWidgetShowsItInTheChosenLook() {
		State state = saveTwoLists();
		GroceryListInfo old = list("Old");
		old.deleted = true;
		// Old at index 0 moves Beach and Ski to indexes 1 and 2, which is why Ski's UID is read
		// from index 2 below.
		state.groceryLists.add(0, old); // deleted lists are not offered
		new LocalBase().save(context, state);
		int id = shadowOf(manager).createWidget(Widget.class, R.layout.widget11);
		// Before any choice is stored, the widget shows Beach.
		assertEquals("Beach", text(widget(id), R.id.tvListName));

		Intent intent = new Intent(context, WidgetSettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		Activity settingsScreen = Robolectric.buildActivity(WidgetSettingsActivity.class, intent).setup().get();
		// Running the main looper's pending work lets the grid lay out its cells before they are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) settingsScreen.findViewById(R.id.gridview);
		// Two cells, Beach and Ski; the deleted Old list is not among them.
		assertEquals(2, grid.getChildCount());
		TextView caption = (TextView) grid.getChildAt(1).findViewById(R.id.listCaption);
		assertEquals("Ski", caption.getText().toString());
		// Clicking a caption picks that list: the screen must store its UID, redraw the widget and
		// finish.
		caption.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(settingsScreen.isFinishing());
		assertEquals(state.groceryLists.get(2).getUID(), storedUid(id));
		assertEquals("Ski", text(widget(id), R.id.tvListName));
		// Socks shows its total price, 2 pairs at 1.5 giving ($ 3); Goggles has no price, so it
		// gets no bracket.
		assertEquals(" - Socks, 2 pairs ($ 3)\n - Goggles, 1 pcs\n", text(widget(id), R.id.tvShoppingList));
		assertEquals(View.VISIBLE, widget(id).findViewById(R.id.ivSettings).getVisibility());
		// FLAG_NO_CREATE hands back the PendingIntent the widget registered under this id, so its
		// saved intent shows which list a tap opens.
		PendingIntent open = PendingIntent.getActivity(context, id, new Intent(context, SplashActivity.class),
				PendingIntent.FLAG_NO_CREATE);
		assertEquals(state.groceryLists.get(2).getUID(), shadowOf(open).getSavedIntent().getStringExtra("uid"));

		Settings settings = new Settings(context);
		settings.setWidgetTheme(1);
		settings.setWidgetTransparency(3);
		settings.setWidgetTextSize(20, 20);
		// The new look appears only after onUpdate redraws the widget; the stored UID keeps Ski on
		// screen.
		new Widget().onUpdate(context, manager, new int[] {id});
		TextView shown = (TextView) widget(id).findViewById(R.id.tvShoppingList);
		assertEquals("Ski", text(widget(id), R.id.tvListName));
		// Theme 1 gives white list text and a black title.
		assertEquals(0xffffffff, shown.getCurrentTextColor());
		assertEquals(0xff000000, ((TextView) widget(id).findViewById(R.id.tvListName)).getCurrentTextColor());
		assertEquals(20f, shown.getTextSize(), 0.01f);
		// Transparency level 3 shows up as an alpha of 0.82 on the view that holds the list.
		assertEquals(0.82f, ((View) shown.getParent()).getAlpha(), 0.001f);
	}

	@Test
	public void aStoredUidOfAnUnknownOrDeletedListFallsBackToTheCurrentList() {
		State state = saveTwoLists();
		// Ski becomes current and Beach is deleted, so Ski is the only valid fallback.
		state.currentGroceryListIndex = 1;
		state.groceryLists.get(0).deleted = true;
		new LocalBase().save(context, state);
		int id = shadowOf(manager).createWidget(Widget.class, R.layout.widget11);
		SharedPreferences prefs = context.getSharedPreferences(WidgetSettingsActivity.WIDGET_PREF, Context.MODE_PRIVATE);

		// An unknown UID and the deleted Beach list's UID must both show Ski and overwrite the
		// stored UID with Ski's.
		for (String uid : new String[] {"no-such-list", state.groceryLists.get(0).getUID()}) {
			// commit() writes at once, so the following onUpdate reads the new UID.
			prefs.edit().putString(WidgetSettingsActivity.WIDGET_UID + id, uid).commit();
			new Widget().onUpdate(context, manager, new int[] {id});
			assertEquals("Ski", text(widget(id), R.id.tvListName));
			assertEquals(state.groceryLists.get(1).getUID(), storedUid(id));
		}
	}

	@Test
	public void plainListLinesFollowQuantityPriceUnitAndCommentSettings() {
		Product struck = product("Wallet", 1, 0, "");
		struck.strikedOut = true;
		Product deleted = product("Camera", 1, 0, "");
		deleted.deleted = true;
		State state = new State();
		state.groceryLists.add(list("Units", product("Socks", 2, 1.5f, "wool"), product("Passport", 1, 0, ""),
				product("Tickets", 0, 0, ""), struck, deleted));
		state.groceryLists.add(list("Counts", product("Socks", 2, 1.5f, ""), product("Hat", 1, 5, ""),
				product("Shirt", 3, 0, ""), product("Passport", 1, 0, "")));
		Settings settings = new Settings(context);

		// Lines read " - name[ comment][, quantity unit][ (total price)]". Tickets has quantity 0,
		// so only its name shows, and the struck-out Wallet and the deleted Camera are left out.
		assertEquals(" - Socks wool, 2 pairs ($ 3)\n - Passport, 1 pcs\n - Tickets\n", Widget.createPlainList(context, state, 0));
		settings.setShowUnit(false);
		// With units off a quantity of 1 is dropped (Hat, Passport), while 2 and 3 stay as bare
		// numbers; Hat's price of 5 for one piece shows as ($ 5).
		assertEquals(" - Socks, 2 ($ 3)\n - Hat ($ 5)\n - Shirt, 3\n - Passport\n", Widget.createPlainList(context, state, 1));
		settings.setShowUnit(true);
		settings.setShowPrice(false);
		settings.setShowComment(false);
		// Turning price and comment off removes "($ 3)" and "wool" but keeps the quantities and
		// units.
		assertEquals(" - Socks, 2 pairs\n - Passport, 1 pcs\n - Tickets\n", Widget.createPlainList(context, state, 0));
	}
}
