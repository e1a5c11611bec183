/*
 * Persists the app's per-install state and user preferences in one private SharedPreferences file,
 * exposing each entry as a getter/setter pair that opens the file, reads with a fallback default
 * or writes through an Editor and commits synchronously. Several display toggles and the currency
 * code take their defaults from app resources, and those defaults apply only until the user stores
 * a value. Two list-valued entries are stored either as a size key plus indexed keys or as one
 * newline-joined string. setInstallDateAndVersion records first-run data once, fires install
 * analytics on that first run, and on each later call updates a days-since-install streak.
 */
package world.easysolution.myluggagechecklist.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tordelin.flurryapi.FlurryUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import world.easysolution.myluggagechecklist.R;

public class Settings {
	/**
	 * Every accessor opens this same file, so all keys share one namespace, including keys built
	 * at run time such as collapsed_<group> and file_for_update<i>.
	 */
	private final String PREF_NAME = "settings";
	/**
	 * Used both for the preferences file and for resource lookups (defaults, locale, package
	 * info), and held for the lifetime of this object.
	 */
	private Context context;

	/**
	 * Values stored under the orientation key; ORIENTATION_AUTO is also what getOrientation
	 * returns when nothing is stored.
	 */
	public static final int ORIENTATION_AUTO = 0;
	public static final int ORIENTATION_PORTRAIT = 1;
	public static final int ORIENTATION_LANDSCAPE = 2;

	public Settings(Context cntx) {
		this.context = cntx;
	}

	/**
	 * Returns a per-install identifier: the first call builds it from the readable device name
	 * followed directly by a random UUID, with no separator, and later calls read the stored value
	 * back. The value is written back on every call, even when it already existed.
	 */
	public String getStateUID() {

		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String uid = null;
		uid = sPref.getString("uid", uid);
		if (uid == null) {
			uid = getDeviceName() + UUID.randomUUID().toString();
		}

		Editor ed = sPref.edit();
		ed.putString("uid", uid);
		// commit() writes synchronously, so the identifier is on disk before it is returned.
		ed.commit();

		return uid;
	}

	/**
	 * Read-increment-write counter that returns the new value, so the first call on a fresh
	 * install returns 1.
	 */
	public int incAddProduct() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		int res = sPref.getInt("countAddProduct", 0);
		res++;

		Editor ed = sPref.edit();
		ed.putInt("countAddProduct", res);
		ed.commit();
		return res;
	}

	/**
	 * Returns null when no token has been stored.
	 */
	public String getDropBoxAccessToken() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String token = null;
		token = sPref.getString("dropbox_access_token", token);
		return token;
	}

	public void setDropBoxAccessToken(String value) {

		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putString("dropbox_access_token", value);
		ed.commit();
	}

	public boolean isNeedToUpdate() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean res = sPref.getBoolean("need_to_update", false);
		return res;
	}

	public void setNeedToUpdate(boolean val) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("need_to_update", val);
		ed.commit();
	}

	public void setLastUpdateTime() {
		Date date = new Date();
		long time = date.getTime();

		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putLong("last_update_time", time);
		ed.commit();
	}

	/**
	 * Compares wall-clock milliseconds since setLastUpdateTime against interval. With no stored
	 * time, lastTime is 0, so the first check after install reports expired for any interval
	 * smaller than the current epoch time. A difference exactly equal to interval counts as not
	 * expired because the test is strictly greater.
	 */
	public boolean isUpdateIntervalExpired(long interval) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		long lastTime = sPref.getLong("last_update_time", 0);
		Date date = new Date();
		long currTime = date.getTime();
		return (currTime - lastTime > interval);
	}

	/**
	 * Rebuilds the list from a size key plus keys file_for_update0 to file_for_update(size-1).
	 * Returns null, not an empty list, when the size is 0 or missing, so callers must check for
	 * null.
	 */
	public List<String> getFilesForUpdate() {

		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		List<String> res = null;

		int dimension = sPref.getInt("files_for_update_size", 0);
		if (dimension == 0)
			return res;

		res = new ArrayList<String>();

		for (int i = 0; i < dimension; i++) {

			// A missing indexed key yields an empty string, which keeps the list length equal to
			// the stored size.
			res.add(sPref.getString("file_for_update" + i, ""));
		}

		return res;
	}

	/**
	 * Writes the new size and every entry in one commit; value must not be null. Indexed keys left
	 * over from a longer earlier list stay in the file but are never read, because
	 * getFilesForUpdate stops at the stored size.
	 */
	public void setFilesForUpdate(List<String> value) {

		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putInt("files_for_update_size", value.size());

		for (int i = 0; i < value.size(); i++) {
			ed.putString("file_for_update" + i, value.get(i));
		}

		ed.commit();

	}

	/**
	 * Appends the ID to a newline-separated string, storing the first ID without a separator:
	 * adding "a" and then "b" stores "a\nb". IDs are not checked for duplicates, so adding one
	 * twice stores it twice.
	 */
	public void AddPictureToUpload(String pictureUID) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

		String pictures = null;
		pictures = sPref.getString("pictures_for_upload", pictures);

		if (pictures == null)
			pictures = pictureUID;
		else
			pictures += "\n" + pictureUID;

		Editor ed = sPref.edit();
		ed.putString("pictures_for_upload", pictures);
		ed.commit();
	}

	/**
	 * Splits the stored string back into IDs in the order they were added, and returns null rather
	 * than an empty array when nothing was ever added.
	 */
	public String[] getPictureToUpload() {

		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String pictures = null;
		String[] res = null;
		pictures = sPref.getString("pictures_for_upload", pictures);
		if (pictures != null)
			res = pictures.split("\n");
		return res;
	}

	/**
	 * Uses the same newline-joined append scheme as AddPictureToUpload but under its own key, so
	 * the same ID can appear in both lists.
	 */
	public void AddPictureAlreadyUploaded(String pictureUID) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

		String pictures = null;
		pictures = sPref.getString("pictures_uploaded", pictures);

		if (pictures == null)
			pictures = pictureUID;
		else
			pictures += "\n" + pictureUID;

		Editor ed = sPref.edit();
		ed.putString("pictures_uploaded", pictures);
		ed.commit();
	}

	/**
	 * Returns null until the first ID has been added.
	 */
	public String[] getPictureAlreadyUploaded() {

		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String pictures = null;
		String[] res = null;
		pictures = sPref.getString("pictures_uploaded", pictures);
		if (pictures != null)
			res = pictures.split("\n");
		return res;
	}

	/**
	 * Builds a readable device name. When the model string already begins with the manufacturer
	 * string (a case-sensitive match), only the capitalized model is used, which avoids repeating
	 * the name. Otherwise the capitalized manufacturer and the unchanged model are joined by a
	 * space.
	 */
	private static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Uppercases the first letter of the string and the first letter after each whitespace.
	 * Non-letters keep the flag set, so "1abc def" becomes "1Abc Def". Null or empty input is
	 * returned unchanged.
	 */
	private static String capitalize(String s) {
		if (!TextUtils.isEmpty(s)) {
			char[] arr = s.toCharArray();
			boolean capitalizeNext = true;
			String phrase = "";
			for (char c : arr) {
				if (capitalizeNext && Character.isLetter(c)) {
					phrase += Character.toUpperCase(c);
					capitalizeNext = false;
					continue;
				} else if (Character.isWhitespace(c)) {
					capitalizeNext = true;
				}
				phrase += c;
			}
			return phrase;
		}
		return s;
	}

	public boolean isGoodsSorted() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean res = sPref.getBoolean("goods_sorted", false);
		return res;
	}

	public void setGoodsSorted(boolean val) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("goods_sorted", val);
		ed.commit();
	}

	public boolean isKeepScreenOn() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean res = sPref.getBoolean("keep_screen_on", false);
		return res;
	}

	public void setKeepScreen(boolean value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("keep_screen_on", value);
		ed.commit();
	}

	/**
	 * Unlike the other flags in this class, this one defaults to true when nothing is stored.
	 */
	public boolean isLearningOn() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean res = sPref.getBoolean("learning_on", true);
		return res;
	}

	public void setLearning(boolean value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("learning_on", value);
		ed.commit();
	}


	/**
	 * The fallback comes from a boolean resource, so it can differ per resource configuration. It
	 * applies only until setShowPriority stores a value, and the same pattern holds for the other
	 * show flags below.
	 */
	public boolean isShowPriority() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean showsp = context.getResources().getBoolean(R.bool.show_priority_by_default);
		boolean res = sPref.getBoolean("show_priority", showsp);
		return res;
	}

	public void setShowPriority(boolean value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("show_priority", value);
		ed.commit();
	}
	public boolean isShowImage() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean showsp = context.getResources().getBoolean(R.bool.show_image_by_default);
		boolean res = sPref.getBoolean("show_image", showsp);
		return res;
	}

	public void setShowImage(boolean value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("show_image", value);
		ed.commit();
	}
	public boolean isShowPrice() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean showsp = context.getResources().getBoolean(R.bool.show_price_by_default);
		boolean res = sPref.getBoolean("show_price", showsp);
		return res;
	}

	public void setShowPrice(boolean value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("show_price", value);
		ed.commit();
	}
	public boolean isShowScannerBarcode() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean showsp = context.getResources().getBoolean(R.bool.show_barcode_by_default);
		boolean res = sPref.getBoolean("show_scanner_barcode", showsp);
		return res;
	}

	public void setShowScannerBarcode(boolean value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("show_scanner_barcode", value);
		ed.commit();
	}
	public boolean isShowVoiceSearch() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean showsp = context.getResources().getBoolean(R.bool.show_voicesearch_by_default);
		boolean res = sPref.getBoolean("show_voice_search", showsp);
		return res;
	}

	public void setShowVoiceSearch(boolean value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("show_voice_search", value);
		ed.commit();
	}
	public boolean isShowComment() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean showsp = context.getResources().getBoolean(R.bool.show_comment_by_default);
		boolean res = sPref.getBoolean("show_comment", showsp);
		return res;
	}

	public void setShowComment(boolean value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("show_comment", value);
		ed.commit();
	}

	/**
	 * Keeps one key per group, "collapsed_" plus the group name. A group that was never stored
	 * reads as expanded, so a renamed group starts out expanded while its old key stays in the
	 * file.
	 */
	public boolean isCategoryCollapsed(String group) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean res = sPref.getBoolean("collapsed_" + group, false);
		return res;
	}

	public void setCategoryCollapsed(String group, boolean value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("collapsed_" + group, value);
		ed.commit();
	}

	public boolean isShowQuantity() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean defaultValue = context.getResources().getBoolean(R.bool.show_quantity_by_default);
		boolean res = sPref.getBoolean("show_quantity", defaultValue);
		return res;
	}

	public void setShowQuantity(boolean value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("show_quantity", value);
		ed.commit();
	}

	/**
	 * Falls back to the same quantity resource as isShowQuantity, so unit and quantity start out
	 * with the same visibility.
	 */
	public boolean isShowUnit() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean defaultValue = context.getResources().getBoolean(R.bool.show_quantity_by_default);
		boolean res = sPref.getBoolean("show_unit", defaultValue);
		return res;
	}

	public void setShowUnit(boolean value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("show_unit", value);
		ed.commit();
	}

	public boolean isUseCategory() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean defaultValue = context.getResources().getBoolean(R.bool.show_categories_by_default);
		boolean res = sPref.getBoolean("use_category", defaultValue);
		return res;
	}

	public void setUseCategory(boolean value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("use_category", value);
		ed.commit();
	}

	/**
	 * Falls back to the default_currency_code string resource until a code is stored.
	 */
	public String getCurrencyCode() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String default_currency_code = context.getResources().getString(R.string.default_currency_code);
		String res = sPref.getString("currency_code", default_currency_code);
		return res;
	}

	public void setCurrencyCode(String value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putString("currency_code", value);
		ed.commit();
	}

	public boolean isOwnCurrencyUsed() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean res = sPref.getBoolean("own_currency_used", false);
		return res;
	}

	public void setOwnCurrencyUsed(boolean value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("own_currency_used", value);
		ed.commit();
	}

	public String getOwnCurrencySymbol() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String res = sPref.getString("own_currency_symbol", "");
		return res;
	}

	public void setOwnCurrencySymbol(String value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putString("own_currency_symbol", value);
		ed.commit();
	}

	/**
	 * Defaults to 0, which is the value Utils.formatCurrency treats as symbol-on-the-left.
	 */
	public int getOwnCurrencyPosition() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		int res = sPref.getInt("own_currency_position", 0);
		return res;
	}

	public void setOwnCurrencyPosition(int value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putInt("own_currency_position", value);
		ed.commit();
	}

	public int getOrientation() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		int res = sPref.getInt("orientation", ORIENTATION_AUTO);
		return res;
	}

	/**
	 * Stores any int without checking it against the ORIENTATION_* constants.
	 */
	public void setOrientation(int value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putInt("orientation", value);
		ed.commit();
	}

	public int getWidgetTheme() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		int res = sPref.getInt("widget_theme", 0);
		return res;
	}

	public void setWidgetTheme(int value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putInt("widget_theme", value);
		ed.commit();
	}

	public int getWidgetTransparency() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		int res = sPref.getInt("widget_transparency", 11);
		return res;
	}

	public void setWidgetTransparency(int value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putInt("widget_transparency", value);
		ed.commit();
	}

	/**
	 * Returns 0 when no size has been stored, and the same holds for getWidgetTextSizeSP.
	 */
	public int getWidgetTextSizePX() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		int res = sPref.getInt("widget_text_size_PX", 0);
		return res;
	}

	public int getWidgetTextSizeSP() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		int res = sPref.getInt("widget_text_size_SP", 0);
		return res;
	}

	/**
	 * Writes both sizes in one commit, so the SP and PX values always change together.
	 */
	public void setWidgetTextSize(int valueSP, int valuePX) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putInt("widget_text_size_SP", valueSP);
		ed.putInt("widget_text_size_PX", valuePX);
		ed.commit();
	}

	/**
	 * Returns null when no language has been chosen; applyLanguage does nothing on null, so
	 * passing this result straight through keeps the current locale.
	 */
	public String getLanguage() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String res = sPref.getString("language", null);
		return res;
	}

	public void setLanguage(String value) {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putString("language", value);
		ed.commit();
	}

	/**
	 * Replaces the locale in this context's Resources configuration and pushes it back with the
	 * current display metrics. The code is lowercased first, so "DE" becomes locale "de". Only the
	 * in-memory resources change, and setLanguage stores the choice separately.
	 */
	public void applyLanguage(String lang) {
		if (lang != null) {
			Resources res = context.getResources();
			// Change locale settings in the app.
			DisplayMetrics dm = res.getDisplayMetrics();
			android.content.res.Configuration conf = res.getConfiguration();
			conf.locale = new Locale(lang.toLowerCase());
			res.updateConfiguration(conf, dm);
		}
	}

	/**
	 * Runs three independent steps on each call: it stores the install date if none is stored,
	 * stores the version name if none is stored, and then updates the day-streak counters whenever
	 * install millis exist. The install events fire when either the date or the version was
	 * missing, so a call where only one was missing logs the other as an empty string.
	 */
	public void setInstallDateAndVersion() {
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String valueDate = sPref.getString("install_date", "");
		String valueVersion = sPref.getString("install_version", "");
		String version = "";
		String date = "";
		String installHour="";
		boolean needToEvent = false;
		// An empty stored date marks the first run. Both the formatted string and the millisecond
		// time are saved, so the streak logic below can do arithmetic on the millis.
		if (valueDate.equals("")) {
			Editor ed = sPref.edit();

			Date d = new Date();
			DateFormat df = new SimpleDateFormat("dd.MM.yyyy.HH:mm");
			date = df.format(d);
			ed.putString("install_date", date);
			ed.putLong("install_date_millis", d.getTime());
			ed.commit();
			
			// Hour of day (00 to 23) of the first run, logged separately below.
			DateFormat dfHour = new SimpleDateFormat("HH");
			installHour = dfHour.format(d);
			needToEvent = true;
		}

		// If the package lookup throws, no version is stored, so the next call takes this branch
		// again and fires the install events again.
		if (valueVersion.equals("")) {
			try {
				Editor ed = sPref.edit();

				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				version = pInfo.versionName;
				ed.putString("install_version", version);
				ed.commit();
				FlurryUtils.logEvent("installVersion", version);

			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
			// Set even when getPackageInfo throws, so the install events still fire with an empty
			// version.
			needToEvent = true;
		}
		
		if (needToEvent)
		{
			FlurryUtils.logEvent("install", date + " " + version);
			FlurryUtils.logEvent("installHour", installHour);
			Log.d("BBB","install = " +date + " " + version);
			
			// Reads the current resource locale, which reflects any applyLanguage call made
			// earlier in this process.
			Locale current = context.getResources().getConfiguration().locale;
			FlurryUtils.logEvent("installLocale", current.toString());

			// The background task and the MixPanel post run only on devices FlurryUtils does not
			// report as test devices; the events above are logged on every device.
			if (!FlurryUtils.isTestDevice(context)) {

				// The country is set before execute() because doInBackground reads it on the
				// background thread.
				StatHatTask statHat = new StatHatTask();
				statHat.setCountry(current.getCountry());
				statHat.execute();

				MixPanel mix = new MixPanel(context);

				mix.postValue("Country", "code", current.getCountry(),"lang",current.getLanguage(), "code_lang", current.toString());
			}
		}
		
		//analytics of return
		Long installDate = sPref.getLong("install_date_millis", 0);
		// A value of 0 means no install millis were saved, for example when only the date string
		// exists, and in that case the streak logic is skipped.
		if (installDate != 0) {
			long diff = new Date().getTime() - installDate;
			// Whole days since install, rounded down: a 50-hour difference gives 180000000 /
			// 86400000 = 2.
			long diffDays = diff / (24 * 60 * 60 * 1000);
			
			// A value of -1 means no previous day count exists, so the first pass only stores
			// today's count.
			long oldDiffDays = sPref.getLong("diffDays", -1);
			
			
			Editor ed = sPref.edit();
			ed.putLong("diffDays", diffDays);
			ed.commit();
			FlurryUtils.logEvent("DaysFromInstall",""+diffDays);
			
			// Compares today's day count with the one stored on the previous call. A step of
			// exactly 1 extends the streak, so calls on days 3, 4 and 5 raise count by one each
			// time. A gap of more than 1 resets count to 1, and a repeat on the same day leaves it
			// unchanged.
			if (oldDiffDays!=-1) {
				if (diffDays-oldDiffDays==1) {
					// count starts from 0 when it has never been stored, so the first consecutive
					// day yields 1.
					long count = sPref.getLong("count", 0)+1;
					ed = sPref.edit();
					ed.putLong("count", count);
					ed.commit();
					FlurryUtils.logEvent("DaysCount",""+count);	
				}
				
				if (diffDays-oldDiffDays>1) {		
					ed = sPref.edit();
					ed.putLong("count", 1);
					ed.commit();
				}			
			}
		}
		
		
		
	}

	/**
	 * Posts install counters off the main thread. country must be set before execute(), because
	 * doInBackground compares it directly.
	 */
	private class StatHatTask extends AsyncTask<Void, Void, Void> {

		private String country;

		public void setCountry(String country) {
			this.country = country;
		}

		@Override
		protected Void doInBackground(Void... params) {

			StatHat.ezPostCount("user@mail.example", "install", 1);
			// Compared case-sensitively against the uppercase codes that Locale.getCountry
			// returns, and only "DE" and "IT" get an extra per-country counter.
			if (country.equals("DE"))
				StatHat.ezPostCount("user@mail.example", "install_germany", 1);

			if (country.equals("IT"))
				StatHat.ezPostCount("user@mail.example", "install_italy", 1);

			return null;
		}
	}
}
