package com.fenvalix.bsdrive.common.util.server;

import android.util.Base64;

/**
 * Base64 text of an upload's bytes, on one line.
 */
public class Base64Utils {
	public static String base64Encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
