// Stand-in for Dropbox's exception (com.dropbox.client2.exception.DropboxException), thrown by
// the local stand-in storage.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

	public DropboxException(String message) {
		super(message);
	}

	public DropboxException(String message, Throwable cause) {
		super(message, cause);
	}
}
