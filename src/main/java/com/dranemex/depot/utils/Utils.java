/*
 * Recursive helpers that size, empty and prune folders such as the image cache.
 */
package com.dranemex.depot.utils;

import java.io.File;

public class Utils {

	/** Bytes of all files under path; 0 when it is absent. */
	public static long getSize(String path) {
		File file = new File(path);
		// For example, a folder holding sub/a of 3000 bytes gives 3000; listFiles on a missing
		// path gives null, so the loop is skipped.
		if (file.isFile())
			return file.length();
		long size = 0;
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				size += getSize(child.getPath());
		return size;
	}

	/** Empties the folder at path; the folder itself stays. */
	public static void deleteFile(String path) {
		File[] children = new File(path).listFiles();
		if (children != null)
			for (File child : children) {
				// Emptied first, because File.delete fails on a non-empty folder.
				deleteFile(child.getPath());
				child.delete();
			}
	}

	/** Deletes the .apk files in the folder at path. */
	public static void deleteApk(String path) {
		File[] children = new File(path).listFiles();
		// Only the top level is searched; .apk files in subfolders stay.
		if (children != null)
			for (File child : children)
				if (child.getName().endsWith(".apk"))
					child.delete();
	}
}
