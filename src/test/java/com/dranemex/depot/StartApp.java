/*
 * Runs as a JUnit test to preview a screen without a device. It resolves the activity from an
 * intent, settles background work, prints the visible view tree with resource names and texts, and
 * draws the decor view into target/screen.png. NATIVE graphics mode makes Robolectric render real
 * pixels, so the PNG shows the drawn screen.
 */
package com.dranemex.depot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app's launcher activity, or ShowImageActivity with -Durl, and shows its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String url = System.getProperty("url");
		Intent intent = url == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent(context, ShowImageActivity.class).putExtra("url", url);
		// The activity class comes from the intent by reflection, so whatever activity the
		// manifest launches works; asSubclass fails fast on a class that is not an Activity.
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Three settles, about 1.2 s, let image loading finish before drawing.
		for (int i = 0; i < 3; i++)
			SettingTest.settle();
		View root = activity.getWindow().getDecorView();
		System.out.println(activity.getLocalClassName() + ": " + activity.getTitle());
		print(root, "");
		// createBitmap throws on a zero width or height, so the root must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
		System.out.println("Screen written to target/screen.png");
	}

	private static void print(View view, String indent) {
		// Views that are not VISIBLE are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		System.out.println(indent + view.getClass().getSimpleName() + " "
				+ (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "")
				+ (text == null ? "" : " \"" + text + "\""));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
