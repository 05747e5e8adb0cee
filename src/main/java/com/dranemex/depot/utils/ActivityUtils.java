/*
 * Builds the app's two-button confirm dialog from the alert layout. The buttons don't close the
 * dialog, so the caller's listeners must dismiss it, and the caller must show it.
 */
package com.dranemex.depot.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dranemex.depot.R;

public class ActivityUtils {

	/**
	 * A dialog (not shown) with the message and the buttons 确定 and 取消, whose clicks go to
	 * listeners[0] and listeners[1]. A null title shows none.
	 */
	public static Dialog Alert(Context context, int message, String title, View.OnClickListener[] listeners) {
		Dialog dialog = new Dialog(context);
		// The title is handled before setContentView because requestWindowFeature throws once
		// content has been set.
		if (title == null)
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		else
			dialog.setTitle(title);
		dialog.setContentView(R.layout.alert);
		((TextView) dialog.findViewById(R.id.alert_message)).setText(message);
		dialog.findViewById(R.id.alert_confirm).setOnClickListener(listeners[0]);
		dialog.findViewById(R.id.alert_cancel).setOnClickListener(listeners[1]);
		return dialog;
	}
}
