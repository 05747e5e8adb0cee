// Stand-in for ShareSDK (a sign-in service, not rebuilt here). Each platform keeps one account in
// SharedPreferences; authorize signs the one local account in at once (there is no login page) and
// reports to the listener; removeAccount deletes it.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
		db = new PlatformDb(context.getSharedPreferences("sharesdk_" + name, Context.MODE_PRIVATE));
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		// This stub always stores 本机 plus the platform name; ShareSDK stores the signed-in
		// account's own nickname.
		db.preferences.edit().putString("nickname", "本机" + name).commit();
		if (listener != null)
			listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	public void removeAccount() {
		db.preferences.edit().clear().commit();
	}
}
