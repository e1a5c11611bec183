// Stand-in for Dropbox's Android session (com.dropbox.client2.android.AndroidAuthSession): it is
// linked as soon as an access token is set; the token is not checked. Signing in goes through the
// stand-in AuthActivity, which grants a local token.
package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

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

	public String getOAuth2AccessToken() {
		return accessToken;
	}

	/** Opens the sign-in screen; the caller checks authenticationSuccessful() when it resumes. */
	public void startOAuth2Authentication(Context context) {
		AuthActivity.grantedToken = null;
		context.startActivity(new Intent(context, AuthActivity.class));
	}

	public boolean authenticationSuccessful() {
		return AuthActivity.grantedToken != null;
	}

	/** Takes the granted token as this session's; an IllegalStateException if none was granted. */
	public void finishAuthentication() {
		if (AuthActivity.grantedToken == null)
			throw new IllegalStateException("not signed in");
		accessToken = AuthActivity.grantedToken;
		AuthActivity.grantedToken = null;
	}

	@Override
	public boolean isLinked() {
		return accessToken != null;
	}
}
