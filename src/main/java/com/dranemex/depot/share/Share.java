/*
 * Binds and unbinds Sina and Tencent Weibo accounts through ShareSDK. Every call builds a new
 * platform object from the given context, so nothing is kept here. The account state lives in
 * ShareSDK's own storage, and the nickname getters read whichever account is bound at the time of
 * the call.
 */
package com.dranemex.depot.share;

import android.app.Activity;
import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

/**
 * The weibo accounts bound through ShareSDK.
 */
public class Share {

	public static String getSinaNickName(Context context) {
		return new SinaWeibo(context).getDb().getUserName();
	}

	public static String getTecncentNickName(Context context) {
		return new TencentWeibo(context).getDb().getUserName();
	}

	public static void SinaAuthorize(Activity activity, PlatformActionListener listener) {
		authorize(new SinaWeibo(activity), listener);
	}

	public static void TecncentAuthorize(Activity activity, PlatformActionListener listener) {
		authorize(new TencentWeibo(activity), listener);
	}

	private static void authorize(Platform platform, PlatformActionListener listener) {
		// The listener is attached before authorize so that the authorization result reaches it.
		platform.setPlatformActionListener(listener);
		platform.authorize();
	}

	public static void removeSinaAccount(Context context) {
		new SinaWeibo(context).removeAccount();
	}

	public static void removeTecncentAccount(Context context) {
		new TencentWeibo(context).removeAccount();
	}
}
