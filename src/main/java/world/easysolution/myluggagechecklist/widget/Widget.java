/*
 * Home-screen widget provider that shows one stored grocery list as text, with its caption and
 * colour, and opens the app when the list is tapped. Each widget instance is bound to a list by a
 * UID kept in the widget preferences under WIDGET_UID plus the widget id. updateWidget loads the
 * full State from LocalBase and resolves that UID to a list, falling back to the current list and
 * saving it. It then styles the views from the "settings" preferences and pushes the RemoteViews.
 * Updates come from the system's onUpdate or from the custom ACTION_UPDATE_WIDGETS broadcast,
 * which refreshes every instance of this provider, and the lifecycle callbacks log analytics
 * events.
 */
package world.easysolution.myluggagechecklist.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.tordelin.flurryapi.FlurryUtils;

import java.util.List;

import world.easysolution.myluggagechecklist.R;
import world.easysolution.myluggagechecklist.SplashActivity;
import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.State;
import world.easysolution.myluggagechecklist.io.LocalBase;
import world.easysolution.myluggagechecklist.utils.Settings;
import world.easysolution.myluggagechecklist.utils.Utils;

public class Widget extends AppWidgetProvider {
	/**
	 * Custom broadcast action that onReceive compares case-insensitively; WidgetSettingsActivity
	 * sends it after a list is chosen.
	 */
	public static final String ACTION_UPDATE_WIDGETS = "update_all_widgets";

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		FlurryUtils.logEvent("WidgetEnabled");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Each requested id is rebuilt on its own, so instances bound to different lists stay
		// independent.
		for (int id : appWidgetIds) {
			updateWidget(context, appWidgetManager, id);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		FlurryUtils.logEvent("WidgetDeleted");
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		FlurryUtils.logEvent("WidgetDisabled");
	}

	/**
	 * Builds one line per product that is neither deleted nor struck out, each starting with " - "
	 * and ending with a newline. position must be a valid index into state.groceryLists.
	 */
	public static String createPlainList(Context context,State state,int position) {
		Settings settings = new Settings(context);
        boolean showPrice = settings.isShowPrice();
        boolean showQuantity = settings.isShowQuantity();
		List<Product> products = state.groceryLists.get(position).products;
		String list = "";
        for (int i = 0; i < products.size(); i++) {
            if (!products.get(i).deleted && (!products.get(i).strikedOut)) {
                float quantity = products.get(i).quantity;
                String unit = products.get(i).unit;
                // Line total rather than unit price: quantity 2.5 at price 4 gives 10.
                float price = products.get(i).quantity * products.get(i).price;
                // Whole quantities print as, for example, "3.0", so a trailing ".0" is cut to give
                // "3"; 2.5 stays "2.5".
                String squantity=new String(quantity+"");
                if (squantity.endsWith(".0"))
                    squantity=squantity.substring(0,squantity.length()-2);
                String sprice= Utils.formatCurrency(price, settings.getCurrencyCode(), settings.isOwnCurrencyUsed(), settings.getOwnCurrencySymbol(), settings.getOwnCurrencyPosition());
                String nameComment=products.get(i).name;
                // The comment is appended after a space only when the setting is on and the
                // comment is non-empty; comment must not be null for equals to run.
                if (settings.isShowComment()&&(!products.get(i).comment.equals("")))
                    nameComment=products.get(i).name+ " "+products.get(i).comment;
                // With units shown, a quantity counts as present when its magnitude exceeds 0.001,
                // and showQuantity is not consulted. The four conditions are mutually exclusive,
                // so exactly one line is appended: quantity 2, unit "kg", positive total with
                // prices on gives " - name, 2 kg (price)".
                if (settings.isShowUnit()) {
                    if (Math.abs(quantity)>0.001&&(price > 0)&&settings.isShowPrice())
                        list += " - " + nameComment + ", "+
                                squantity + " " + unit + " (" + sprice+")" + "\n";
                    if ((Math.abs(quantity)<=0.001)&&price > 0&&settings.isShowPrice())
                        list += " - " + nameComment +
                                " (" + sprice +")"+ "\n";
                    if ((Math.abs(quantity)>0.001) && ((price <= 0)||!settings.isShowPrice()))
                        list += " - " + nameComment + ", "
                                + squantity + " " + unit + "\n";
                    if (Math.abs(quantity)<=0.001&&((price <= 0)||!settings.isShowPrice()))
                        list += " - " + nameComment +   "\n";

                } else {
                    // Without units, the quantity is shown only when it differs from 1 by more
                    // than 0.001 and showQuantity is on, so one item prints just its name. Again
                    // exactly one case applies: quantity 3 gives " - name, 3 (price)", and
                    // quantity 1 gives " - name (price)".
                    if (Math.abs(quantity-1)>0.001&&showQuantity
                            && (price > 0)&&showPrice)
                        list += " - " + nameComment + ", "+
                                squantity + " (" + sprice+")" + "\n";
                    if (((Math.abs(quantity-1)<=0.001)||!showQuantity )
                            && (price > 0)&&showPrice)
                        list += " - " + nameComment +
                                " (" + sprice +")"+ "\n";
                    if (Math.abs(quantity-1)>0.001&&showQuantity &&
                            ((price <= 0)||!showPrice))
                        list += " - " + nameComment + ", "
                                + squantity + "\n";
                    if (((Math.abs(quantity-1)<=0.001)||!showQuantity) &&
                            ((price <= 0)||!showPrice))
                        list += " - " + nameComment +   "\n";
                }
            }
        }
		return list;
	}

	/**
	 * Joins the names of products that are neither deleted nor struck out with ", ".
	 */
	public static String createCommaPlainList(Context context,State state,int position) {
		List<Product> products = state.groceryLists.get(position).products;
		String list = "";
		for (int i = 0; i < products.size(); i++) {
            if (!products.get(i).deleted && !products.get(i).strikedOut)
            {
                // The separator goes only before the second and later names, so one product gives
                // just its name and none gives an empty string.
                if (list.length() != 0)
                    list +=  ", " + products.get(i).name;
                else
                    list += products.get(i).name;
            }

        }
		return list;
	}

	/**
	 * Rebuilds one widget instance completely on each call: layout, colours, text size, bound
	 * list, caption, click targets and text, then one updateAppWidget push.
	 */
	void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int widgetID) {

		SharedPreferences sPref = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
        // The stored value picks one of twelve layouts and defaults to the last; a value outside 0
        // to 11 would throw ArrayIndexOutOfBoundsException at the lookup below.
        int index = sPref.getInt("widget_transparency", 11);
        int[] resWidget = new int[12];

        resWidget[0] = R.layout.widget00;
        resWidget[1] = R.layout.widget01;
        resWidget[2] = R.layout.widget02;
        resWidget[3] = R.layout.widget03;
        resWidget[4] = R.layout.widget04;
        resWidget[5] = R.layout.widget05;
        resWidget[6] = R.layout.widget06;
        resWidget[7] = R.layout.widget07;
        resWidget[8] = R.layout.widget08;
        resWidget[9] = R.layout.widget09;
        resWidget[10] = R.layout.widget10;
        resWidget[11] = R.layout.widget11;

        int res = resWidget[index];
		RemoteViews widgetView = new RemoteViews(context.getPackageName(),
				res);
		LocalBase localBase = new LocalBase();
		State state = localBase.load(context);

		SharedPreferences sp = context.getSharedPreferences(WidgetSettingsActivity.WIDGET_PREF,
				Context.MODE_PRIVATE);

		// Defaults to empty when this widget id has no stored binding yet.
		String UID = sp.getString(WidgetSettingsActivity.WIDGET_UID + widgetID, "");

		// Theme 0 gives black list text on white and white caption text. Any other value swaps the
		// two colours.
		if (sPref.getInt("widget_theme", 0) == 0) {
			widgetView.setInt(R.id.tvShoppingList, "setBackgroundColor", 0xffffffff);
			widgetView.setInt(R.id.tvShoppingList, "setTextColor", 0xff000000);
			widgetView.setInt(R.id.tvListName, "setTextColor", 0xffffffff);
		} else {
			widgetView.setInt(R.id.tvShoppingList, "setBackgroundColor", 0xff000000);
			widgetView.setInt(R.id.tvShoppingList, "setTextColor", 0xffffffff);
			widgetView.setInt(R.id.tvListName, "setTextColor", 0xff000000);
		}
		// A stored 0, the default, leaves the layout's own text size unchanged.
		int textSize = sPref.getInt("widget_text_size_PX", 0);
		if (textSize != 0) {
			widgetView.setFloat(R.id.tvShoppingList, "setTextSize", textSize);
		}

        int position = state.currentGroceryListIndex;
        boolean notfound = true;
        // Takes the first non-deleted list with a matching UID; deleted lists are skipped, so a
        // widget bound to a removed list falls back.
        for (int i = 0; i < state.groceryLists.size(); i++) {
            if (UID.equals(state.groceryLists.get(i).getUID())
                    && !state.groceryLists.get(i).deleted) {
                position = i;
                notfound = false;
                break;
            }
        }
        // No match: position already holds currentGroceryListIndex, and that list's UID is saved
        // so later updates and the tap intent use it.
        if (notfound) {
            UID = state.groceryLists.get(state.currentGroceryListIndex).getUID();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(WidgetSettingsActivity.WIDGET_UID + widgetID, UID);
            editor.commit();
        }
        String caption = state.groceryLists.get(position).caption;
        widgetView.setTextViewText(R.id.tvListName, caption);
		Intent openApplicationIntent = new Intent(context,
				SplashActivity.class);
		openApplicationIntent.putExtra("uid", UID);
		// The widget id as request code keeps each instance's PendingIntent distinct, since extras
		// alone do not distinguish PendingIntents. FLAG_CANCEL_CURRENT replaces any earlier one so
		// the current UID takes effect.
		PendingIntent pIntent = PendingIntent.getActivity(context, widgetID,
				openApplicationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		widgetView.setOnClickPendingIntent(R.id.tvShoppingList, pIntent);
		int listColor = state.groceryLists.get(position).listColor;
		widgetView.setInt(R.id.topPanel, "setBackgroundColor", listColor);
		// Uses the same resolved position as the caption and colour, so all parts show the same
		// list.
		String list = createPlainList(context,state,position);
		widgetView.setTextViewText(R.id.tvShoppingList, list);
		// The settings icon, which opens list selection for this widget, is shown only when state
		// holds more than one list.
		if (state.groceryLists.size()==1) {
			widgetView.setViewVisibility(R.id.ivSettings, View.GONE);
		} else
		{
			widgetView.setViewVisibility(R.id.ivSettings, View.VISIBLE);
			Intent openSettingsIntent = new Intent(context,
					WidgetSettingsActivity.class);
			openSettingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					widgetID);
			// The widget id is the request code here too, so each instance's settings screen gets
			// its own EXTRA_APPWIDGET_ID.
			PendingIntent pOpenSettingsIntent = PendingIntent.getActivity(
					context, widgetID, openSettingsIntent, 0);
			widgetView.setOnClickPendingIntent(R.id.ivSettings,
					pOpenSettingsIntent);
		}
		appWidgetManager.updateAppWidget(widgetID, widgetView);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// super.onReceive routes the standard widget broadcasts to onUpdate, onDeleted and the
		// other callbacks; the custom action is handled after it.
		super.onReceive(context, intent);

		if (intent.getAction().equalsIgnoreCase(ACTION_UPDATE_WIDGETS)) {

			// Get all ids
			ComponentName thisAppWidget = new ComponentName(
					context.getPackageName(), getClass().getName());
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);

			// Asks for every instance of this provider class, so one broadcast refreshes all
			// placed widgets.
			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(thisAppWidget);

			for (int appWidgetID : appWidgetIds) {

				updateWidget(context, appWidgetManager, appWidgetID);
			}
		}
	}
}
