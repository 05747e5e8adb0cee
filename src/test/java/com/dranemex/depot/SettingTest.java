/*
 * Drives the Setting screen through Robolectric: cache size and clearing, display mode, Tencent
 * Weibo binding, logout, the update download, navigation, the menu key and StatService logging.
 * Each test writes the preference flags it needs before opening a fresh Setting, since the screen
 * reads them as it is created. settle and tap are public static so the other tests reuse them.
 */
package com.dranemex.depot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.dranemex.depot.fragment.ProjectFragment;
import com.dranemex.depot.share.Share;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Twenty rounds of running queued main-looper work and sleeping 20 ms, about 400 ms in all.
	 * This lets background threads such as AsyncTasks and image loads finish and post their
	 * results back.
	 */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * A real down/up touch pair at (1,1), unlike performClick, so gesture detectors see it; the
	 * idle delivers whatever the touch posts.
	 */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private Setting open() {
		return Robolectric.buildActivity(Setting.class).setup().get();
	}

	private String text(Setting setting, int id) {
		return ((TextView) setting.findViewById(id)).getText().toString();
	}

	@Test
	public void showsCacheSizeInUnitsAndClearsIt() throws Exception {
		File dir = new File(ApplicationEx.getInstance().getCachePath());
		new File(dir, "sub").mkdirs();
		new FileOutputStream(new File(dir, "sub/a")).write(new byte[3000]);
		Setting setting = open();
		// 3000 bytes truncates to 2KB (3000/1024 ≈ 2.93), matching the units table below.
		assertEquals("2KB", text(setting, R.id.showCache));
		long k = 1024;
		// Boundaries of trans: 0 shows 0KB and 1 to 1023 bytes show <1KB. Then whole KB run up to
		// 1023KB, MB start at 1024² and GB at 1024³; each step truncates.
		String[] expected = { "0KB", "<1KB", "<1KB", "1KB", "1023KB", "1MB", "1023MB", "1GB" };
		long[] sizes = { 0, 1, k - 1, k, k * k - 1, k * k, k * k * k - 1, k * k * k };
		for (int i = 0; i < sizes.length; i++)
			assertEquals(expected[i], setting.trans(sizes[i]));

		setting.findViewById(R.id.clear).performClick();
		assertEquals("0KB", text(setting, R.id.showCache));
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		// The cache folder itself must remain, only empty.
		assertEquals(0, dir.list().length);
	}

	@Test
	public void displayModeIsStoredAndFlagsReload() {
		// The flag is static and outlives each test, so it is reset before use.
		ProjectFragment.shoudReLoad = false;
		CheckBox box = open().findViewById(R.id.isBig);
		assertTrue(box.isChecked());
		// Restoring the box at creation must not raise the flag; only the click does.
		assertFalse(ProjectFragment.shoudReLoad);
		box.performClick();
		assertFalse(prefs("setting").getBoolean("showMode", true));
		assertTrue(ProjectFragment.shoudReLoad);

		ProjectFragment.shoudReLoad = false;
		assertFalse(((CheckBox) open().findViewById(R.id.isBig)).isChecked());
		assertFalse(ProjectFragment.shoudReLoad);
	}

	@Test
	public void tapBindsRowAndUnbindsOnlyOnConfirm() {
		Setting setting = open();
		setting.findViewById(R.id.shareQQ).performClick();
		// Idles so that anything Setting posts from the authorize listener is applied before the
		// row is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Share.getTecncentNickName(setting), text(setting, R.id.tv_qq));
		assertEquals(setting.getColor(R.color.pink), ((TextView) setting.findViewById(R.id.tv_qq)).getCurrentTextColor());
		setting.findViewById(R.id.shareQQ).performClick();
		// Tapping a bound row asks before unbinding; cancel must close the dialog and keep the
		// binding.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.alert_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(setting.bindQQ);
		setting.findViewById(R.id.shareQQ).performClick();
		dialog.findViewById(R.id.alert_confirm).performClick();
		// Confirm restores the row's default label and removes the stored account, so the nickname
		// reads null.
		assertEquals("腾讯微博", text(setting, R.id.tv_qq));
		assertFalse(setting.bindQQ);
		assertNull(Share.getTecncentNickName(setting));
	}

	@Test
	public void logoutShowsOnlyWhenLoggedInAndLogsOut() {
		assertEquals(View.GONE, open().findViewById(R.id.iv_logout).getVisibility());
		// Login, autologin and both weibo accounts are set up directly, reaching the logged-in
		// state without a network.
		prefs("logininfo").edit().putBoolean("login", true).putBoolean("autologin", true).commit();
		new SinaWeibo(RuntimeEnvironment.getApplication()).authorize();
		new TencentWeibo(RuntimeEnvironment.getApplication()).authorize();
		Setting setting = open();
		View logout = setting.findViewById(R.id.iv_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		assertEquals("本机SinaWeibo", text(setting, R.id.tv_sina));
		assertTrue(setting.bindQQ);
		logout.performClick();
		// Confirming logout must clear the login flag, autologin and both accounts, and hide the
		// logout button.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
		assertEquals(View.GONE, logout.getVisibility());
		assertFalse(ApplicationEx.getInstance().isLogin());
		assertFalse(prefs("logininfo").getBoolean("autologin", true));
		assertNull(Share.getSinaNickName(setting));
		assertNull(Share.getTecncentNickName(setting));
		assertEquals("新浪微博", text(setting, R.id.tv_sina));
		assertEquals("腾讯微博", text(setting, R.id.tv_qq));
	}

	@Test
	public void updateRowDownloadsOnTapOnlyWithFlag() {
		View update = open().findViewById(R.id.update);
		// Without the update flag in logininfo the row has one child and a tap queues nothing.
		// With the flag a second child appears and the tap downloads.
		tap(update);
		ShadowDownloadManager downloads = shadowOf(update.getContext().getSystemService(DownloadManager.class));
		assertEquals(0, downloads.getRequestCount());
		assertEquals(1, ((ViewGroup) update).getChildCount());

		prefs("logininfo").edit().putBoolean("update", true).commit();
		Setting setting = open();
		update = setting.findViewById(R.id.update);
		assertEquals(2, ((ViewGroup) update).getChildCount());
		tap(update);
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals(ApplicationEx.getInstance().getDownAppUrl(), shadowOf(request).getUri().toString());
		// The app URL is downloaded to DranemexDepot.apk under a com.dranemex.depot folder, and
		// the row turns INVISIBLE, keeping its space.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/com.dranemex.depot/DranemexDepot.apk"));
		assertEquals(View.INVISIBLE, update.getVisibility());
		// A completed-download broadcast must not start another activity in this setup.
		setting.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(setting).getNextStartedActivity());
	}

	@Test
	public void rowsOpenScreensAndBackCloses() {
		Setting setting = open();
		int[] rows = { R.id.feedback, R.id.publish, R.id.about };
		Class<?>[] screens = { FeedBack.class, Publish.class, About.class };
		for (int i = 0; i < rows.length; i++) {
			// Each row must start the matching screen, which must then build from that intent.
			setting.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(setting).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertNotNull(Robolectric.buildActivity(screens[i].asSubclass(BaseActivity.class), intent).setup().get());
		}
		setting.findViewById(R.id.back).performClick();
		assertTrue(setting.isFinishing());
	}

	@Test
	public void menuKeyOpensNoMenu() {
		// A return of true means Setting consumes the menu key, so no options menu opens.
		assertTrue(open().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
	}

	@Test
	public void pagesReportToStatService() {
		// Calling pause after setup gives each page one resume and one pause in the log.
		Robolectric.buildActivity(Setting.class).setup().pause();
		Robolectric.buildActivity(ShowImageActivity.class).setup().pause();
		// Lines tagged StatService name the event and the activity's full class name.
		String logs = ShadowLog.getLogsForTag("StatService").toString();
		for (String page : new String[] { "Setting", "ShowImageActivity" })
			assertTrue(logs.contains("onResume com.dranemex.depot." + page) && logs.contains("onPause com.dranemex.depot." + page));
	}
}
