package com.dranemex.depot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

	@After
	public void forgetLoader() {
		// ImageLoader is a singleton: the next test's application initialises it anew.
		ImageLoader.getInstance().destroy();
	}

	private ShowImageActivity open(String url) {
		return Robolectric.buildActivity(ShowImageActivity.class, new Intent().putExtra("url", url)).setup().get();
	}

	private String image() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
		// A 40×30 RGB image, written by ImageIO as PNG so the loader can decode it.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		return "file://" + file.getAbsolutePath();
	}

	private String save(ShowImageActivity activity) throws Exception {
		activity.findViewById(R.id.bt_save).performClick();
		SettingTest.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loadsImageIntoCacheWhileProgressShows() throws Exception {
		// Pausing the shared loader holds the load, so the progress bar can be seen before resume.
		ImageLoader.getInstance().pause();
		ShowImageActivity activity = open(image());
		View progress = activity.findViewById(R.id.pb);
		assertEquals(View.VISIBLE, progress.getVisibility());
		ImageLoader.getInstance().resume();
		SettingTest.settle();
		assertEquals(View.GONE, progress.getVisibility());
		assertNotNull(((ImageView) activity.findViewById(R.id.image)).getDrawable());
		assertTrue(new File(ApplicationEx.getInstance().getCachePath()).list().length > 0);

		// A missing file must also hide the progress bar once loading fails.
		View failed = open("file:///no/such.png").findViewById(R.id.pb);
		SettingTest.settle();
		assertEquals(View.GONE, failed.getVisibility());
	}

	@Test
	public void singleTapCloses() throws Exception {
		ShowImageActivity activity = open(image());
		SettingTest.tap(activity.findViewById(R.id.image));
		// idleFor advances the main looper's clock by one second, so delayed work such as a
		// confirmed single tap also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void savesOnceUnderMd5NameOnlyWithSdCardAndImage() throws Exception {
		ShowImageActivity activity = open(image());
		SettingTest.settle();
		// Until the storage state is set to mounted, saving fails even with the image loaded.
		assertEquals("图片保存失败，请检查SD卡", save(activity));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String saved = save(activity);
		String path = saved.substring("图片保存成功(".length(), saved.length() - 1);
		assertEquals("图片保存成功(" + path + ")", saved);
		String folder = Environment.getExternalStorageDirectory() + activity.getString(R.string.pic_save_path);
		// The name is 32 lowercase hex characters, an MD5, with .jpg, under pic_save_path on
		// external storage.
		assertTrue(path.matches(folder + "/[0-9a-f]{32}\\.jpg") && new File(path).length() > 0);
		// Saving the same image again reports 图片已保存 with the same path.
		assertEquals("图片已保存(" + path + ")", save(activity));
		// Even with the card mounted, a url that never loaded fails with the same SD card message.
		assertEquals("图片保存失败，请检查SD卡", save(open("file:///no/such.png")));
	}
}
