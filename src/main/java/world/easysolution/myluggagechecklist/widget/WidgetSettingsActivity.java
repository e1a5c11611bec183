/*
 * Screen that lets the user pick which grocery list a given widget instance shows. onResume reads
 * the widget id from the launching intent, loads the State, and fills a grid with a
 * GroceryListsInfoPagerAdapter in widget mode. Choosing a list stores its UID under WIDGET_UID
 * plus the widget id in the WIDGET_PREF preferences, broadcasts ACTION_UPDATE_WIDGETS so Widget
 * redraws, and closes the screen. Only the choose callback acts; the remove, rename and add
 * callbacks do nothing here.
 */
package world.easysolution.myluggagechecklist.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.GridView;

import com.tordelin.flurryapi.FlurryUtils;

import world.easysolution.myluggagechecklist.R;
import world.easysolution.myluggagechecklist.grocerylist.model.State;
import world.easysolution.myluggagechecklist.info.GroceryListsInfoPagerAdapter;
import world.easysolution.myluggagechecklist.io.LocalBase;
import world.easysolution.myluggagechecklist.utils.Settings;

public class WidgetSettingsActivity extends Activity {
	/**
	 * Preference file that Widget also reads with the same keys.
	 */
	public static final String WIDGET_PREF = "widget_pref";
	/**
	 * Key prefix; the widget id is appended so each widget instance keeps its own list UID.
	 */
	public static final String WIDGET_UID = "widget_uid";

	/**
	 * Static, so it is replaced each time an instance of this activity is created.
	 */
	public static Settings settings;
	private GroceryListsInfoPagerAdapter groceryListsPagerAdapter;
	private GridView gvGroceryLists;

	int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_settings);
		settings = new Settings(this);
		settings.applyLanguage(settings.getLanguage());
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryUtils.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryUtils.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			// Falls back to INVALID_APPWIDGET_ID when the extra is missing.
			widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
				finish();
			}
			FlurryUtils.logEvent("OpenWidgetSettings");
			LocalBase localBase = new LocalBase();
			State state = localBase.load(this);
			groceryListsPagerAdapter = new GroceryListsInfoPagerAdapter(this, GroceryListsInfoPagerAdapter.WIDGET_MODE);
			// The grid shows the state built by createStateWithExistLists, while modifyState
			// receives the full loaded state.
			groceryListsPagerAdapter.state = state.createStateWithExistLists();
			groceryListsPagerAdapter.modifyState = state;
			gvGroceryLists = (GridView) findViewById(R.id.gridview);
			gvGroceryLists.setAdapter(groceryListsPagerAdapter);
			groceryListsPagerAdapter
					.setOnGroceryListsModified(new GroceryListsInfoPagerAdapter.OnGroceryListsModified() {

						@Override
						public void removeList() {
						}

						@Override
						public void renameList() {
						}

						@Override
						public void addList() {
						}

						@Override
						public void chooseList(String listUID) {
							SharedPreferences sp = getSharedPreferences(
									WIDGET_PREF, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString(WIDGET_UID + widgetID, listUID);
							// commit writes synchronously, so the new UID is stored before the
							// broadcast makes Widget read it.
							editor.commit();
							notifyWidget();
							finish();
						}
					});
		}
	}

	public void notifyWidget() {
		// Explicit intent to the Widget receiver with the custom action, which refreshes every
		// widget instance rather than only this one.
		Intent intent = new Intent(getApplicationContext(), Widget.class);
		intent.setAction(Widget.ACTION_UPDATE_WIDGETS);
		sendBroadcast(intent);
	}
}
