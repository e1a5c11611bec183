/*
 * About screen that shows the app version, adding a full-version note when ads are hidden. It also
 * wires three buttons: rating the app, opening the translation-help activity with this app's key,
 * and opening a support page chosen by UI language. Each click first records an analytics event.
 */
package world.easysolution.myluggagechecklist;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tordelin.billing.v3.Billing;
import com.tordelin.flurryapi.FlurryUtils;
import com.lorralix.android.transcommusdk.TransCommuActivity;

import java.util.Locale;

import org.codechimp.apprater.AppRater;

public class AboutActivity extends Activity {
	
	private TextView tvAppVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		tvAppVersion = (TextView)findViewById(R.id.tvAppVersion);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			final String version = pInfo.versionName;
			String appVersion = getString(R.string.version)+": "+version;
			if (IsAdsHidden()) {
				appVersion += "\nfull version";
			}
			tvAppVersion.setText(appVersion);
			
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version label keeps whatever text the layout gave
			// it.
			e.printStackTrace();
		}
		
		Button btnRateUs = (Button)findViewById(R.id.btnRateUs);
		btnRateUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
        		FlurryUtils.logEvent("RateUs");
        		AppRater.rateNow(AboutActivity.this);
			}
		});
		
		Button btnHelpTranslate = (Button)findViewById(R.id.btnHelpTranslate);
		btnHelpTranslate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
        		FlurryUtils.logEvent("OpenTransCommu2");
    			Intent intent = new Intent (AboutActivity.this, TransCommuActivity.class);
    			// The app's translation key travels under the ApplicationCode extra.
    			intent.putExtra("ApplicationCode", getString(R.string.transCommuKey));
    			startActivity(intent);				
			}
		});
				
        Button btnSupport = (Button)findViewById(R.id.btnSupport);
        btnSupport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryUtils.logEvent("optionSupport2");
	            Locale locale = getResources().getConfiguration().locale;
	    	    String lang = locale.getLanguage();
	    	    			
	    	    // Russian and Ukrainian UI languages get the first support address; any other
	    	    // language, including an empty one, gets the second.
	    	    if (lang.equals("ru") || lang.equals("uk")) {
	    	    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://support-ru.example")));
	    	    } else {
	    	    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://support-en.example")));				
	    	    }
			}
		});        			
	}
	
	/**
	 * Ads count as hidden when the show_ads flag is off or the country is blocked; only otherwise
	 * does the remove_ads purchase decide. For example, show_ads true, country DE and no purchase
	 * gives false.
	 */
	public boolean IsAdsHidden() {
	    if (this.getResources().getBoolean(R.bool.show_ads) && !isAdsBlockedByCountry()) {
	    	return Billing.isItemPurchased(this, "remove_ads") ? true : false;
	    } else {
	    	return true;
	    }
	}
	
	public boolean isAdsBlockedByCountry() {
	    Locale locale = this.getResources().getConfiguration().locale;
	    String country = locale.getCountry();
	    	    			
	    // Country codes are compared upper-case, as Locale returns them, and an empty country is
	    // not blocked.
	    if ("PT".equals(country) || "BR".equals(country) || "FR".equals(country)) {
	    	return true;
	    } else {
	    	return false;
	    }
	}	
}
