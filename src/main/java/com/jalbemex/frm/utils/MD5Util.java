/*
 * Both entry points hash with MessageDigest and share hex(), which writes each byte as two
 * lowercase hex digits, so a digest is always 32 characters.
 */
package com.jalbemex.frm.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** Hex MD5 of a string (UTF-8) or of a file's content. */
public class MD5Util {
	private static String hex(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	public static String a(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			// String hashing fails with an unchecked exception, unlike file hashing.
			throw new RuntimeException(e);
		}
	}

	public static String md5(String text) {
		return a(text);
	}

	public static String a(File file) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					md.update(buf, 0, n);
			} finally {
				// Closed in finally, even if a read fails.
				in.close();
			}
			return hex(md.digest());
		} catch (Exception e) {
			// File errors, such as a missing file, give null instead of throwing, so callers must
			// check for it.
			return null;
		}
	}
}
