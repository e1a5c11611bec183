// Stand-in for Dropbox's app key pair (com.dropbox.client2.session.AppKeyPair): holds the key and
// secret, which the local stand-in storage never checks.
package com.dropbox.client2.session;

public class AppKeyPair {

	private final String key;
	private final String secret;

	public AppKeyPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
