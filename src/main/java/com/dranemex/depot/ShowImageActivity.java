/*
 * Shows one image, whose address arrives as the "url" intent extra, in a pinch-zoom view and lets
 * the user save it. initUI wires the view: the image loader fills it while a spinner is visible, a
 * single tap cancels loading and closes the screen, and the save button calls save. The loaded
 * bitmap is kept in mBitmap, which save compresses to a JPEG on external storage in a background
 * task before reporting the outcome in a toast.
 */
package com.dranemex.depot;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dranemex.depot.utils.ImageUtils;
import com.dranemex.depot.utils.Md5Util;
import com.dranemex.depot.utils.PhoneUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 显示原图
 */
public class ShowImageActivity extends BaseActivity {

	/**
	 * Result codes returned by doInBackground and switched on in onPostExecute.
	 */
	private static final int SAVE_SUCCESS = 0x0;
	private static final int SAVE_FAILD = 0x1;
	private static final int FILE_EXISTS = 0x2;

	private String imageUrl;
	/** 图片的变化矩阵 */
	private Matrix imageMatrix;

	/**
	 * Set only in onLoadingComplete; save reads it to produce the file bytes.
	 */
	private Bitmap mBitmap;

	/** 显示大图控件 */
	private ImageViewTouch mImageViewTouch;

	/** 保存 */
	private Button bt_save;

	/** 圆形进度条控件 */
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showimage);
		ApplicationEx.getInstance().addActivity(this);

		 // Read before initUI, because initUI passes it to the image loader.
		 imageUrl = getIntent().getStringExtra("url");

		initUI();

	}

	@Override
	public void onResume() {// 应用程序界面可见时调用
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {// 应用程序界面不可见时调用
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 初始化界面控件和数据
	 */
	private void initUI() {
		// A fresh identity matrix that nothing here changes, so the loaded image is given no
		// explicit starting matrix.
		imageMatrix = new Matrix();
		mImageViewTouch = findViewById(R.id.image);
		bt_save = findViewById(R.id.bt_save);
		pb = findViewById(R.id.pb);

		// set the default image display type
		mImageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);

		mImageViewTouch.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

			@Override
			public void onSingleTapConfirmed() {
				// Cancelling first stops the loader from delivering a bitmap into the view of an
				// activity that is finishing.
				ImageLoader.getInstance().cancelDisplayTask(mImageViewTouch);
				finish();
			}

		});

		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});

		ImageLoader.getInstance().displayImage(imageUrl,
				mImageViewTouch, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						pb.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						pb.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						pb.setVisibility(View.GONE);
						ImageViewTouch iv = (ImageViewTouch) view;
						// With the identity matrix null is passed, and ZOOM_INVALID sets no
						// explicit minimum or maximum zoom.
						iv.setImageBitmap(loadedImage,
								imageMatrix.isIdentity() ? null : imageMatrix,
								ImageViewTouchBase.ZOOM_INVALID,
								ImageViewTouchBase.ZOOM_INVALID);
						mBitmap = loadedImage;
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						pb.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 保存到sdcard
	 * 
	 */
	private void save() {
		// Shared between threads: filled with the target path in doInBackground and read in
		// onPostExecute, and after FILE_EXISTS it holds the path of the file already there.
		final StringBuilder sb = new StringBuilder();

		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				int resultCode = SAVE_FAILD;
				// When storage is not ready the result stays SAVE_FAILD and the toast asks the
				// user to check the SD card.
				if (PhoneUtils.isSDCardOk()) {
					// The resource string is appended straight onto the storage root, so it must
					// begin with a path separator.
					File file = new File(
							Environment.getExternalStorageDirectory()
									+ getString(R.string.pic_save_path));

					if (!file.exists())
						file.mkdirs();

					FileOutputStream fos = null;
					try {
						byte[] b = ImageUtils.Bitmap2Bytes(mBitmap);
						// Naming by the MD5 of the bitmap bytes gives the same image the same
						// name, so saving it again reports FILE_EXISTS instead of writing a second
						// copy.
						String picName = Md5Util.getFileMd5(b);

						sb.append(file.getAbsolutePath()).append("/")
								.append(picName).append(".jpg");
						File pic = new File(sb.toString());
						if (pic.exists()) {
							resultCode = FILE_EXISTS;
							return resultCode;
						}
						fos = new FileOutputStream(sb.toString());
						// Quality 100 is the highest JPEG setting.
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						resultCode = SAVE_SUCCESS;
					} catch (Exception e) {
						e.printStackTrace();
						resultCode = SAVE_FAILD;
					} finally {
						// The stream is closed in finally so it is released on success, on the
						// exception path and after any compress failure.
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				return resultCode;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Runs on the UI thread, so the toast can be shown directly.
				switch (result) {
				case SAVE_SUCCESS:
					Toast.makeText(ShowImageActivity.this, "图片保存成功(" + sb + ")",
							Toast.LENGTH_LONG).show();
					break;
				case FILE_EXISTS:
					Toast.makeText(ShowImageActivity.this, "图片已保存(" + sb + ")",
							Toast.LENGTH_LONG).show();
					break;
				case SAVE_FAILD:
					Toast.makeText(ShowImageActivity.this, "图片保存失败，请检查SD卡",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		}.execute();
	}

}
