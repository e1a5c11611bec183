// Stand-in for the Dropbox API client (com.dropbox.client2.DropboxAPI): a small working
// replacement that keeps the files in a local folder instead of the Dropbox service. The folder
// is the system property "dropbox.stub.dir", by default <java.io.tmpdir>/dropbox-stub. Paths
// such as "/x.txt" or "/pictures/" are relative to it.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {

	private final SESS_T session;

	/**
	 * A file or folder in the storage. rev is the file's last-modified time in hex.
	 */
	public static class Entry {
		public String rev;
		/** The folder's children when it was listed, else null. */
		public List<Entry> contents;
		private final String path;

		Entry(File file, String path) {
			this.path = path;
			this.rev = Long.toHexString(file.lastModified());
		}

		public String fileName() {
			String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
			return trimmed.substring(trimmed.lastIndexOf('/') + 1);
		}
	}

	public static class DropboxFileInfo {
		private final Entry metadata;

		DropboxFileInfo(Entry metadata) {
			this.metadata = metadata;
		}

		public Entry getMetadata() {
			return metadata;
		}
	}

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	/**
	 * Stores length bytes of the stream at path, replacing any file there. The listener is
	 * ignored.
	 */
	public Entry putFileOverwrite(String path, InputStream is, long length, Object listener) throws DropboxException {
		File file = resolve(path);
		File parent = file.getParentFile();
		if (!parent.isDirectory() && !parent.mkdirs())
			throw new DropboxException("Cannot create folder for " + path);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long left = length;
				while (left > 0) {
					int count = is.read(buffer, 0, (int) Math.min(buffer.length, left));
					if (count == -1)
						throw new DropboxException("Stream ended before " + length + " bytes: " + path);
					out.write(buffer, 0, count);
					left -= count;
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new DropboxException("Cannot write " + path, e);
		}
		return new Entry(file, path);
	}

	/**
	 * Describes path; with list set, a folder's entry also holds its children. fileLimit, hash
	 * and rev are ignored.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		File file = resolve(path);
		if (!file.exists())
			throw new DropboxException("Not found: " + path);
		Entry entry = new Entry(file, path);
		if (list && file.isDirectory()) {
			entry.contents = new ArrayList<Entry>();
			File[] children = file.listFiles();
			if (children == null)
				throw new DropboxException("Cannot list " + path);
			String folder = path.endsWith("/") ? path : path + "/";
			for (File child : children)
				entry.contents.add(new Entry(child, folder + child.getName()));
		}
		return entry;
	}

	/**
	 * Writes the file at path to os, which is left open. rev and the listener are ignored.
	 */
	public DropboxFileInfo getFile(String path, String rev, OutputStream os, Object listener) throws DropboxException {
		File file = resolve(path);
		if (!file.isFile())
			throw new DropboxException("Not found: " + path);
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1)
					os.write(buffer, 0, count);
				os.flush();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new DropboxException("Cannot read " + path, e);
		}
		return new DropboxFileInfo(new Entry(file, path));
	}

	/**
	 * Maps a storage path to a file under the storage folder; refuses unlinked sessions and paths
	 * that lead out of the folder.
	 */
	private File resolve(String path) throws DropboxException {
		if (session == null || !session.isLinked())
			throw new DropboxException("Session is not linked");
		if (path == null)
			throw new DropboxException("No path");
		File root = new File(System.getProperty("dropbox.stub.dir",
				new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath()));
		File file = new File(root, path);
		try {
			String rootPath = root.getCanonicalPath() + File.separator;
			String filePath = file.getCanonicalPath();
			if (!(filePath + File.separator).startsWith(rootPath))
				throw new DropboxException("Path outside of storage: " + path);
			return new File(filePath);
		} catch (IOException e) {
			throw new DropboxException("Bad path: " + path, e);
		}
	}
}
