/*
 * Keeps app-wide state: a static handle to the running application, the login flag in the private
 * preferences file "logininfo", and the setup of Universal Image Loader. The handle is set in
 * onCreate, so getInstance gives null until the application has started. The loader must be
 * initialised once before any screen loads an image. Its default options send every load to an
 * unlimited disc cache in the images folder under the app's cache directory, the folder
 * getCachePath reports for sizing and clearing.
 */
package com.dranemex.depot;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: the login state in "logininfo", the open screens, and Universal Image Loader
 * with its disc cache in getCachePath().
 */
public class ApplicationEx extends Application {

	private static ApplicationEx instance;

	private final List<Activity> activities = new ArrayList<Activity>();
	private boolean hasLoginChange = false;

	public static ApplicationEx getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.discCache(new UnlimitedDiscCache(new File(getCachePath())))
				.defaultDisplayImageOptions(options).build());
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public String getCachePath() {
		return new File(getCacheDir(), "images").getAbsolutePath();
	}

	public String getDownAppUrl() {
		return getString(R.string.down_app_url);
	}

	public boolean isLogin() {
		return getSharedPreferences("logininfo", MODE_PRIVATE).getBoolean("login", false);
	}

	public void exit() {
		// Logging out clears only the login key; other keys in logininfo stay. commit writes
		// synchronously, so isLogin sees false at once.
		getSharedPreferences("logininfo", MODE_PRIVATE).edit().putBoolean("login", false).commit();
	}

	public void setHasLoginChange(boolean hasLoginChange) {
		this.hasLoginChange = hasLoginChange;
	}
}
