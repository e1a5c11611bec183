// Stand-in for Dropbox's Android session (com.dropbox.client2.android.AndroidAuthSession): it is
// linked as soon as an access token is set; the token is not checked.
package com.dropbox.client2.android;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {

	private final AppKeyPair appKeyPair;
	private String accessToken;

	public AndroidAuthSession(AppKeyPair appKeyPair) {
		this.appKeyPair = appKeyPair;
	}

	public void setOAuth2AccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public boolean isLinked() {
		return accessToken != null;
	}
}
