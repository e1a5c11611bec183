// Stand-in for Dropbox's session type (com.dropbox.client2.session.Session): only what
// DropboxAPI needs to know of a session.
package com.dropbox.client2.session;

public interface Session {

	boolean isLinked();
}
