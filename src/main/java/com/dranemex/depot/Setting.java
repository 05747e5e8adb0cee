/*
 * Settings screen that loads stored flags and the cache size into its views, then sends each
 * button click through the single click method, which picks an action by comparing the pressed
 * view with the injected fields. Two preference files are involved: "logininfo" holds the update
 * and autologin flags, and "setting" holds the large-image display mode, whose change marks the
 * project list for reload. The bindQQ and bindSina flags record whether each weibo share account
 * is linked, and they decide whether a click starts authorization or offers to unlink. An update
 * click queues the APK download through DownloadManager, and a completion broadcast opens the
 * installer only when the downloaded package name and signatures match this app.
 */
package com.dranemex.depot;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.baidu.mobstat.StatService;
import com.dranemex.depot.fragment.ProjectFragment;
import com.dranemex.depot.manager.HttpTaskManager;
import com.dranemex.depot.net.Parameters;
import com.dranemex.depot.net.RequestType;
import com.dranemex.depot.net.ResponseListener;
import com.dranemex.depot.share.Share;
import com.dranemex.depot.utils.ActivityUtils;
import com.dranemex.depot.utils.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	
	@ViewInject(id=R.id.showCache)
	TextView showCache;
	
	/**
	 * Full-width, wrap-height layout used when the update badge view is appended into the update
	 * row.
	 */
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	@ViewInject(id=R.id.isBig)
	CheckBox isBigBox;
	
	@ViewInject(click="click",id=R.id.clear)
	LinearLayout clear;
	@ViewInject(click="click",id=R.id.update)
	LinearLayout update;
	@ViewInject(click="click",id=R.id.shareSina)
	LinearLayout shareSina;
	@ViewInject(click="click",id=R.id.shareQQ)
	LinearLayout shareQQ;
	@ViewInject(click="click",id=R.id.iv_logout)
	ImageView iv_logout;
	
	@ViewInject(click="click",id=R.id.feedback)
	LinearLayout feedback;
	@ViewInject(click="click",id=R.id.publish)
	LinearLayout publish;
	@ViewInject(click="click",id=R.id.about)
	LinearLayout about;
	
	@ViewInject(click="click",id=R.id.back)
	TextView back;
	
	@ViewInject(id=R.id.iv_share_qq)
	ImageView iv_share_qq;
	@ViewInject(id=R.id.iv_share_sina)
	ImageView iv_share_sina;
	@ViewInject(id=R.id.tv_qq)
	TextView tv_qq;
	@ViewInject(id=R.id.tv_sina)
	TextView tv_sina;
	
	DownloadManager downloadManager;
	File file;
	private Dialog qqShareDialog;
	private Dialog sinaShareDialog;
	
	SharedPreferences sharedPreferences;
	
	DownloadCompleteReceiver receiver;
	boolean shouldUpdate = false;
	/**
	 * Display mode as read when the screen opened; onCheckedChanged compares against it and never
	 * updates it.
	 */
	boolean showMode = false;
	
	/**
	 * Becomes true once the linked nickname is shown, and chooses between the authorize and the
	 * unlink branches of click.
	 */
	boolean bindQQ = false;
	boolean bindSina = false;
	/**
	 * Created during activity construction, so it posts to the main thread's looper; the bind
	 * methods use it to touch views from either onCreate or the authorization callback.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		ApplicationEx.getInstance().addActivity(this);
		init();
		
		addComment();
	}
	

	private void getAppNewVersion(){
		// Defaults to false when the key is absent; the row is clickable only when the flag is
		// set, so the update branch of click can only run after a newer version was flagged.
		boolean needUpdate = sharedPreferences.getBoolean("update", false);
		if(needUpdate){
			View v = View.inflate(this, R.layout.update_view, null);
			update.addView(v,params);
		}
		update.setClickable(needUpdate);
	}
	
	private void init() {
		// Must be assigned before getAppNewVersion runs, and exit later reuses it to clear
		// autologin.
		sharedPreferences = getSharedPreferences("logininfo", MODE_PRIVATE);
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		
		getAppNewVersion();
		
		// The listener is attached before setChecked, but showMode is read first, so the
		// programmatic check sees checked equal to showMode and does not set the reload flag.
		isBigBox.setOnCheckedChangeListener(this);
		
		showCache();
		
		// The overload below defaults to true, so large mode is checked when nothing was stored
		// yet.
		showMode = getSharedPreferences("showMode");
		if(showMode){
			isBigBox.setChecked(true);
		}else{
			isBigBox.setChecked(false);
		}
		if(ApplicationEx.getInstance().isLogin()){
			iv_logout.setVisibility(View.VISIBLE);
		}else{
			iv_logout.setVisibility(View.GONE);
		}
		
		bindQQ();
		bindSina();
	}
	
	void showCache(){
		// The cache folder is measured on the UI thread each time this is called, including right
		// after clearing.
		showCache.setText(trans(Utils.getSize(ApplicationEx.getInstance().getCachePath())));
	}

	private void bindQQ() {
		// An empty or null nickname means the account is not linked, so the views keep their
		// default label and bindQQ stays false.
		final String tecncentNickName = Share.getTecncentNickName(this);
		if(!TextUtils.isEmpty(tecncentNickName)){
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					tv_qq.setTextColor(getResources().getColor(R.color.pink));
					tv_qq.setText(tecncentNickName);
					iv_share_qq.setImageResource(R.drawable.seticon02hv);
					bindQQ = true;
				}
			});
			
		}
	}
	
	/**
	 * Restores the unlinked label, colour and icon and clears the flag; used after unlinking from
	 * the dialog and on logout.
	 */
	private void cancleBindQQ() {
		tv_qq.setTextColor(getResources().getColor(R.color.mainDeepBg));
		tv_qq.setText("腾讯微博");
		iv_share_qq.setImageResource(R.drawable.seticon02);
		bindQQ = false;
	}
	
	private void bindSina() {
		final String sinaNickName = Share.getSinaNickName(this);
		if(!TextUtils.isEmpty(sinaNickName)){
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					tv_sina.setTextColor(getResources().getColor(R.color.pink));
					tv_sina.setText(sinaNickName);
					iv_share_sina.setImageResource(R.drawable.seticon01hv);
					bindSina = true;
				}
			});
		}
	}
	
	private void cancleBindSina() {
		tv_sina.setTextColor(getResources().getColor(R.color.mainDeepBg));
		tv_sina.setText("新浪微博");
		iv_share_sina.setImageResource(R.drawable.seticon01);
		bindSina = false;
	}
	
	/**
	 * Integer division truncates toward zero: 1536 bytes gives 1536/1024 = 1, shown as "1KB",
	 * while 5000000 bytes gives 5000000/1024 = 4882, then /1024 = 4, shown as "4MB"; 1 to 1023
	 * bytes shows "<1KB".
	 */
	String trans(long size){
		String result = "0KB";
		if (size == 0) {
			result = "0KB";
		}else if(size < 1024){
			result = "<1KB";
		}else if(size<1024*1024){
			result = size/1024+"KB";
		}else if(size<1024*1024*1024){
			result = size/1024/1024+"MB";
		}else {
			result = size/1024/1024/1024+"GB";
		}
		return result;
	}
	
	/**
	 * Each branch matches the clicked view by reference against the injected fields; a view not
	 * listed here does nothing.
	 */
	public void click(final View v){
		if(v == shareSina){
			if(!bindSina){
				Share.SinaAuthorize(this, new ShareActionListener(SinaWeibo.NAME));
			}else{
				// The unlink dialog is built once and reused; its first button removes the account
				// and resets the views, and its second only closes it.
				if(sinaShareDialog==null){
					sinaShareDialog=ActivityUtils.Alert(Setting.this, R.string.sinashare_cancle_bind, null,new View.OnClickListener[]{new View.OnClickListener(){

						@Override
						public void onClick(View view) {
							Share.removeSinaAccount(Setting.this);
							cancleBindSina();
							sinaShareDialog.dismiss();
						}
						
					},new View.OnClickListener(){
	
						@Override
						public void onClick(View view) {
							if(sinaShareDialog!=null&&sinaShareDialog.isShowing()){
								sinaShareDialog.dismiss();
							}
						}
						
					}});
				}
				sinaShareDialog.show();
			}
		}else if(v == shareQQ){
			if(!bindQQ){
				Share.TecncentAuthorize(this, new ShareActionListener(TencentWeibo.NAME));
			}else{
				if(qqShareDialog==null){
					qqShareDialog=ActivityUtils.Alert(Setting.this, R.string.qqshare_cancle_bind, null,new View.OnClickListener[]{new View.OnClickListener(){

						@Override
						public void onClick(View view) {
							Share.removeTecncentAccount(Setting.this);
							cancleBindQQ();
							qqShareDialog.dismiss();
						}
						
					},new View.OnClickListener(){
	
						@Override
						public void onClick(View view) {
							if(qqShareDialog!=null&&qqShareDialog.isShowing()){
								qqShareDialog.dismiss();
							}
						}
						
					}});
				}
				qqShareDialog.show();
			}
		}else if(v == this.clear){
			// The progress dialog is shown and dismissed within this same call, because the delete
			// runs synchronously on the UI thread; the size is then recomputed so the label shows
			// the emptied cache.
			alertProgress(this);
			Utils.deleteFile(ApplicationEx.getInstance().getCachePath());
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			showCache();
			alertInfo("缓存已清除");
			
		}else if(v == feedback){
			startActivity(new Intent(this, FeedBack.class));
		}else if(v == publish){
			startActivity(new Intent(this, Publish.class));
		}else if(v == about){
			startActivity(new Intent(this, About.class));
		}else if(v == back){
			this.finish();
		}else if(v == update){
			// INVISIBLE keeps the row's space but stops it receiving further taps, so the download
			// is not queued twice from this screen.
			downloadNewVersion();
			update.setVisibility(View.INVISIBLE);
		}else if(v == iv_logout){//登出
			// The logout confirmation is stored in the inherited dialog field; the first button
			// closes it before calling exit.
			dialog=ActivityUtils.Alert(Setting.this, R.string.dialog_exit, null,new View.OnClickListener[]{new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					dialog.dismiss();
					exit();
				}
				
			},new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
				}
				
			}});
			
			dialog.show();
			
			
		}
	}

	private void downloadNewVersion() {
		//广播监听下载完成
		receiver = new DownloadCompleteReceiver();
		// The receiver stays registered until onDestroy, and it reads the file field, which is
		// assigned further down in this method.
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		String pathName = getPackageName();
		
		String fileName = Environment.getExternalStorageDirectory() + File.separator + getPackageName();
		// Removes an earlier APK at a path under the external storage root named after the
		// package.
		Utils.deleteApk(fileName);
		
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(ApplicationEx.getInstance().getDownAppUrl()));
		// The public directory named after the package, file "DranemexDepot.apk". Since Android 10
		// setDestinationInExternalPublicDir refuses a folder that is not a standard directory, so
		// the request is given the same path as a file URI.
		file = new File(Environment.getExternalStoragePublicDirectory(pathName), "DranemexDepot.apk");
		//设置保存路径
		down.setDestinationUri(Uri.fromFile(file));
		//允许在WiFi和移动网络下下载
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		// The download runs in the system service; the request id it returns is not kept.
		downloadManager.enqueue(down);
		
	}
	
	class DownloadCompleteReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the completion action triggers the install of the file chosen in
			// downloadNewVersion.
			if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
				installApk(file);
			}
		}
		
	}
	
	@Override
	public void onResume() {//应用程序界面可见时调用
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {//应用程序界面不可见时调用
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// A receiver exists only after an update download was started; unregistering one that was
		// never registered would throw IllegalArgumentException.
		if(receiver!=null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key here stops any options menu from opening on this screen.
		if(keyCode==KeyEvent.KEYCODE_MENU){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		// commit writes the choice synchronously; the reload flag is set only when the new state
		// differs from the one read at startup, and toggling back does not clear it.
		SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("showMode", checked).commit();
		if(checked!=showMode){
			ProjectFragment.shoudReLoad = true;
		}
	}
	
	private boolean getSharedPreferences(String key){
		SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
		// Returns true when the key was never stored.
		return sp.getBoolean(key, true);
	}
	
	protected void installApk(File file) {
		// The installer is opened only for a name ending in .apk whose signer matches; otherwise
		// nothing happens and no message is shown.
		if(file.toString().endsWith(".apk") && hasSameSigner(file)){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}
	
	/**
	 * Returns false when the archive cannot be parsed, carries no signatures, or declares another
	 * package name; otherwise Arrays.equals compares its signatures with the installed ones
	 * element by element and in order, and a lookup failure also yields false.
	 */
	private boolean hasSameSigner(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || archive.signatures.length == 0 || !getPackageName().equals(archive.packageName)){
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private void addComment(){
		Parameters params = new Parameters();
		params.add("uid", "7117755");
		params.add("authorid", "2");
		params.add("message", "非常不错呀！");
		params.add("username", "test_user");
		params.add("from_type", "3");
		params.add("works_id", "4416957");
		params.add("is_send_weibo", "0");
		params.add("wtype", "1");
		ResponseListener responseListener = new ResponseListener() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onException(Exception e) {
				
			}

			@Override
			public void onComplete(String response) {
				try {
					new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		HttpTaskManager.getInstance().http(getString(R.string.url_testphoto_api), "POST", "addComment", getString(R.string.appid), params, RequestType.BOTH, getString(R.string.secrectKey), responseListener);
	}
	
	private void createComReply(){
		Parameters params = new Parameters();
		params.add("works_id", "4416957");
		params.add("reply_uid", "7117755");
		params.add("reply_name", "test_user");
		params.add("parent_id", "594819");
		params.add("message", "test测试");
		ResponseListener responseListener = new ResponseListener() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onException(Exception e) {
				
			}

			@Override
			public void onComplete(String response) {
				try {
					new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		HttpTaskManager.getInstance().http(getString(R.string.url_testphoto_api), "POST", "createComReply", getString(R.string.appid), params, RequestType.BOTH, getString(R.string.secrectKey), responseListener);
	}
	
	/**
	 * Unlinks both share accounts, resets their views, logs the app out, flags the login change,
	 * clears autologin in "logininfo", then hides the logout icon.
	 */
	public void exit(){
		Share.removeTecncentAccount(this);
		Share.removeSinaAccount(this);
		cancleBindQQ();
		cancleBindSina();
		ApplicationEx.getInstance().exit();
		ApplicationEx.getInstance().setHasLoginChange(true);
		sharedPreferences.edit().putBoolean("autologin", false).commit();
		iv_logout.setVisibility(View.GONE);
	}
	
	/**
	 * Callback for an authorization request; the platform name given at construction selects which
	 * account view to refresh.
	 */
	class ShareActionListener implements PlatformActionListener{

		private String name;
		public ShareActionListener(String name) {
			this.name = name;
		}
		@Override
		public void onCancel(Platform platform, int action) {
			
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
			// Re-reads the stored nickname on success; cancel and error leave the views as they
			// were.
			if(name.equals(TencentWeibo.NAME))
				bindQQ();
			else if(name.equals(SinaWeibo.NAME))
				bindSina();
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
		}
		
	}
}
