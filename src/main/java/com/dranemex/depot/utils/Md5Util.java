/*
 * Gives the MD5 digest used to sign API requests.
 */
package com.dranemex.depot.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/** Lowercase hex MD5 of the bytes. */
	public static String getFileMd5(byte[] bytes) throws NoSuchAlgorithmException {
		// BigInteger drops leading zeros, so %032x pads the hex back to exactly 32 characters.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
	}
}
