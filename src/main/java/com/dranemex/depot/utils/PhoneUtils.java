/*
 * True only for a read-write mounted card; a read-only mount gives false.
 */
package com.dranemex.depot.utils;

import android.os.Environment;

public class PhoneUtils {

	public static boolean isSDCardOk() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
