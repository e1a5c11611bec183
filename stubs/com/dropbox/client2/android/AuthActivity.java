// Stand-in for Dropbox's sign-in screen (com.dropbox.client2.android.AuthActivity): no Dropbox
// account can be reached here, so it grants a new local access token at once and closes.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class AuthActivity extends Activity {

	/** The token granted by the last sign-in, until a session takes it. */
	static String grantedToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		grantedToken = "local-" + UUID.randomUUID();
		finish();
	}
}
