/*
 * Base of the app's screens: adds a progress dialog and short toasts to FinalActivity's view
 * injection.
 */
package com.dranemex.depot;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import net.tsz.afinal.FinalActivity;

/**
 * Base of the app's screens: view injection from FinalActivity, a progress dialog and short info.
 */
public class BaseActivity extends FinalActivity {

	/**
	 * Holds the most recent progress dialog so a subclass can dismiss it; each call to
	 * alertProgress overwrites it.
	 */
	protected Dialog dialog;

	public void alertProgress(Context context) {
		dialog = ProgressDialog.show(context, null, "请稍候…");
	}

	public void alertInfo(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}
}
