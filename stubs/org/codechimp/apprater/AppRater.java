// Stand-in for AppRater (org.codechimp.apprater.AppRater): only rateNow, which opens the app's
// page in the store.
package org.codechimp.apprater;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppRater {

	public static void rateNow(Activity activity) {
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
