// Stand-in for ShareSDK (a sign-in service, not rebuilt here): the account a Platform keeps on the device.
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {

	final SharedPreferences preferences;

	PlatformDb(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	/** The nickname of the signed-in account, or null when there is none. */
	public String getUserName() {
		return preferences.getString("nickname", null);
	}
}
