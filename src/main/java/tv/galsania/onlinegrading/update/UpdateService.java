/*
 * Background service that checks for a newer app version, then prompts, downloads and installs it.
 * onStartCommand decides whether to query the server: passive starts query at most once per
 * calendar day. onResult compares the server version with the installed one, then reuses an
 * earlier APK, shows the update dialog, or reports no update. The dialogs reply over the default
 * EventBus: ShowDownloadEvent starts DownloadThread, whose ProgressEvents drive a notification
 * and, on Finish, save state and launch the installer. updateInfo, apkFileName and downloadThread
 * are shared by these handlers, so a successful onResult must come before the download and install
 * handlers.
 */
package tv.galsania.onlinegrading.update;

import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import roboguice.service.RoboService;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.base.BaseStruct.ResultCode;
import tv.galsania.onlinegrading.struct.base.BaseStruct.ResultListener;
import tv.galsania.onlinegrading.struct.impl.StructUpdate;
import tv.galsania.onlinegrading.update.UpdateEvents.CancelDownloadEvent;
import tv.galsania.onlinegrading.update.UpdateEvents.CheckResultEvent;
import tv.galsania.onlinegrading.update.UpdateEvents.DownloadState;
import tv.galsania.onlinegrading.update.UpdateEvents.InstallEvent;
import tv.galsania.onlinegrading.update.UpdateEvents.ProgressEvent;
import tv.galsania.onlinegrading.update.UpdateEvents.ShowDownloadEvent;

import jalrovio.util.FileUtil;
import jalrovio.util.LogUtil;
import de.greenrobot.event.EventBus;

public class UpdateService extends RoboService implements ResultListener {
	private final static String TAG = UpdateService.class.getName();
	
	@Inject
	NotificationManager notificationManager;
	
	/**
	 * The current download; CancelDownloadEvent sets its cancelled flag, which the thread and the
	 * progress handler both read.
	 */
	private DownloadThread downloadThread;
	
	/**
	 * APK name for the server's version; set in onResult and used by the download thread,
	 * saveUpdateState and the install after Finish.
	 */
	private String apkFileName;
	
	/**
	 * The last check request and its parsed reply; onResult, the dialog bundles, the download URL
	 * and isForceUpdate all read updateInfo.mBean.info.
	 */
	private StructUpdate updateInfo;
	/**
	 * True for automatic checks, which run at most once per day and stay silent when there is no
	 * update; false comes from an explicit start and shows a toast instead.
	 */
	private boolean passive = true;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		LogUtil.verbose(TAG, "onCreate");
		
		// Registered for the service's whole lifetime so it receives Install, ShowDownload,
		// Progress and CancelDownload events.
		EventBus.getDefault().register(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which a sticky restart can deliver, keeps the previous passive value;
		// that value starts as true.
		if(intent != null){
			passive = intent.getBooleanExtra("passive", true);
		}
		LogUtil.verbose(TAG, "onStartCommand, passive="+passive);
		
		if(passive){
			SharedPreferences spf = getSharedPreferences("update", MODE_PRIVATE);
			String lastCheckTimeStr = spf.getString("last_check_time", "");
			String todayStr = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault()).format(Calendar.getInstance().getTime());
			
			long lastCheckTime = 0;
			long today = 0;
			// If the stored stamp cannot be parsed, lastCheckTime stays 0, so the current day
			// compares as newer and a check is made.
			try{
				lastCheckTime = Long.valueOf(lastCheckTimeStr);
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				today = Long.valueOf(todayStr);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Dividing a yyyyMMddHHmmss stamp by 1000000 drops the HHmmss part and leaves the
			// eight day digits. Two stamps from the same day, one ending 093000 and one ending
			// 235959, give equal quotients and no request; any later day gives a larger quotient.
			if((today/1000000l) > (lastCheckTime/1000000l)){
				requestUpdate();
			}
		}else{
			requestUpdate();
		}
		
		// The system may recreate the service after killing it; such a restart can arrive with a
		// null intent, which is handled above.
		return START_STICKY_COMPATIBILITY;
	}
	
	@Override
	public void onDestroy() {
		LogUtil.verbose(TAG, "onDestroy");
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onResult(BaseStruct struct, ResultCode code, String errorMsg) {
		// The check result is posted for every code; isForceUpdate returns false when updateInfo's
		// info is missing or unparsable.
		EventBus.getDefault().post(new CheckResultEvent(
				code, isForceUpdate()));

		// Only RequestFail leaves the stamp unchanged, so a failed request is tried again on the
		// next passive start the same day.
		if (code != ResultCode.RequestFail) {
			// 保存请求检查更新时间
			String todayStr = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.getDefault()).format(Calendar.getInstance()
					.getTime());
			getSharedPreferences("update", MODE_PRIVATE).edit()
					.putString("last_check_time", todayStr).commit();
		}

		if (code == ResultCode.Success) {
			// 检查更新
			if (updateInfo.mBean.info != null) {
				int currentVersionCode = getCurrentVersionCode();
				// The name joins the app name and the server version name; an app name App with
				// version 2.1 gives App_2.1.apk.
				apkFileName = getString(R.string.app_name) + "_" + updateInfo.mBean.info.version_name + ".apk";
				// The server version is a string parsed as an int here; a non-numeric value throws
				// out of onResult.
				if (Integer.valueOf(updateInfo.mBean.info.version) > currentVersionCode) {
					// If this version or a newer one was already downloaded, hasDownloadedApk
					// shows the install prompt instead of the update notice.
					if (!hasDownloadedApk()) {
						showUpdateDialog();
					}
				} else {
					// 已经是最新版
					if (!passive) {
						Toast.makeText(this, R.string.update_no_avaliable,
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (!passive) {
					Toast.makeText(this, R.string.update_no_avaliable,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	private int getCurrentVersionCode() {
		// Stays 0 if the package lookup fails, which makes any server version count as newer.
		int versionCode = 0;
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}

		return versionCode;
	}
	
	private boolean hasDownloadedApk(){
		boolean r = false;

		SharedPreferences spf = getSharedPreferences("update", MODE_PRIVATE);
		// The default of 1 applies before any download has been saved; with no saved filename the
		// check below fails anyway.
		int savedVersion = spf.getInt("version", 1);
		String savedFileName = spf.getString("filename", null);
		// Reuse needs the server version to be no newer than the saved one and the file to still
		// exist as a regular file; with saved 12, server 12 reuses the file and server 13 does
		// not.
		if(Integer.valueOf(updateInfo.mBean.info.version) <= savedVersion
				&& savedFileName != null){
			File apkFile = new File(FileUtil.getDir(this, "download", true), savedFileName);
			if(apkFile.exists() && apkFile.isFile()){
				//弹框提示安装
				showInstallDialog(savedFileName);
				r = true;
			}
		}
		
		return r;
	}
	
	private void requestUpdate(){
		// 查询更新
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// The channel comes from the application's meta-data, which is dereferenced directly.
			// A leading underscore is stripped, so _abc becomes abc.
			String channel = appInfo.metaData.getString("UMENG_CHANNEL");
			if(channel != null && channel.length() > 0 && channel.charAt(0) == '_'){
				channel = channel.substring(1);
			}
			updateInfo = new StructUpdate(channel);
			// Each check builds a fresh StructUpdate; the service listens for the result itself,
			// so the outcome lands in onResult.
			updateInfo.addOnResultListener(UpdateService.this);
			updateInfo.request();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void showUpdateDialog(){
		//弹框提示
		Bundle data = new Bundle();
		// The notice dialog gets the keys the other dialogs read: force, version_name and
		// version_desc.
		data.putBoolean("force", isForceUpdate());
		data.putString("version_name", updateInfo.mBean.info.version_name);
		data.putString("version_desc", updateInfo.mBean.info.desc);
		new UpdateNoticeDialog(this, data).show();
	}
	
	private void showDownloadDialog(){
		Bundle bundle = new Bundle();
		bundle.putBoolean("force", isForceUpdate());
		// The progress dialog is shown first, then the download thread starts and reports to it
		// through ProgressEvents.
		new DownloadProgressDialog(this, bundle).show();
		
		//开始下载
		startDownload();
	}
	
	private void startDownload(){
		downloadThread = new DownloadThread();
		downloadThread.start();
	}
	
	private void saveUpdateState(){
		SharedPreferences spf = getSharedPreferences("update", MODE_PRIVATE);
		Editor editor = spf.edit();
		// Saved only after a finished download, so a later check for the same version reuses the
		// file through hasDownloadedApk.
		editor.putInt("version", Integer.valueOf(updateInfo.mBean.info.version));
		editor.putString("filename", apkFileName);
		editor.commit();
	}
	
	private void showInstallDialog(String fileName){
		Bundle args = new Bundle();
		args.putBoolean("force", isForceUpdate());
		args.putString("version_name", updateInfo.mBean.info.version_name);
		args.putString("version_desc", updateInfo.mBean.info.desc);
		args.putString("file_name", fileName);
		new InstallConfirmDialog(this, args).show();
	}
	
	private void installApk(String fileName){
		File apkFile = new File(FileUtil.getDir(this, "download", true), fileName);
		// Creates the download folder if needed; a missing file is skipped without any message.
		apkFile.getParentFile().mkdirs();
		if (apkFile.exists()) {
			// The APK must have the installed app's package name and identical signatures;
			// otherwise it is deleted and the failure notice replaces the progress one.
			if (!isSignedLikeCurrentPackage(apkFile)) {
				apkFile.delete();
				showDownloadFailedNotification();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://"+apkFile.toString()), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}
	
	private boolean isSignedLikeCurrentPackage(File apkFile){
		PackageManager pm = getPackageManager();
		// Reads the archive with its signatures; a null result, no signatures, or a different
		// package name rejects it before any comparison.
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)){
			return false;
		}
		try{
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element, so the signature lists must match in
			// length and order.
			return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		}catch(NameNotFoundException e){
			e.printStackTrace();
			return false;
		}
	}
	
	private void updateDownloadNotification(int progress){
		// Uses the same custom layout and notification id as the failure notice, so each call
		// replaces the last; the text reads as the title followed by, for example, 42%.
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_update);
		views.setProgressBar(R.id.progress, 100, progress, false);
		views.setTextViewText(R.id.textview, getString(R.string.update_title)+String.valueOf(progress)+"%");
        views.setTextColor(R.id.textview, Color.WHITE);
		
		Notification notification;
		// Honeycomb and later use Notification.Builder; older versions use the legacy constructor
		// with FLAG_NO_CLEAR. Both show the RemoteViews layout.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			Builder builder = new Builder(this);
			builder.setSmallIcon(R.drawable.ic_launcher).setContent(views).setAutoCancel(false);
			notification = builder.getNotification();
		}else{
			notification = new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
			notification.contentView = views;
			notification.flags = Notification.FLAG_NO_CLEAR;
		}
		
		// The shared id from UpdateServiceStarter keeps progress and failure in one entry, which
		// cancelNotification removes.
		notificationManager.notify(UpdateServiceStarter.notificationId, notification);
	}
	
	private void showDownloadFailedNotification(){
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_update);
		views.setTextViewText(R.id.textview, getString(R.string.update_failure));
        views.setTextColor(R.id.textview, Color.RED);
		
		Notification notification;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			Builder builder = new Builder(this);
			builder.setSmallIcon(R.drawable.ic_launcher).setContent(views).setAutoCancel(false);
			notification = builder.getNotification();
		}else{
			notification = new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
			notification.contentView = views;
			notification.flags = Notification.FLAG_NO_CLEAR;
		}
		
		notificationManager.notify(UpdateServiceStarter.notificationId, notification);
	}
	
	private void cancelNotification(){
		try{
			// Failures here are only logged; removing the notification is best effort.
			notificationManager.cancel(UpdateServiceStarter.notificationId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private boolean isForceUpdate(){
		boolean r = false;
		try{
			// An update is forced when the server's coerce_version is at or above the installed
			// version code: coerce 10 forces on installed 10 but not on 11. Any exception, such as
			// missing info or a bad number, gives false.
			r = Integer.valueOf(updateInfo.mBean.info.coerce_version) >= getCurrentVersionCode();
		}catch(Exception e){
		}
		return r;
	}
	
	public void onEventMainThread(InstallEvent event){
		// Sent by the install prompts; runs the signature check and launches the installer on the
		// main thread.
		installApk(event.apkFileName);
	}
	
	public void onEventMainThread(ShowDownloadEvent event){
		// Posted when the user accepts the update notice, to begin the download.
		showDownloadDialog();
	}
	
	public void onEventMainThread(ProgressEvent event){
		if(event.state == DownloadState.Downloading){
			// A cancelled download may still post the chunk it was reading; its notice stays removed.
			if(downloadThread == null || !downloadThread.cancelled){
				updateDownloadNotification(event.progress);
			}
		}else if(event.state == DownloadState.Finish){
			//下载完成
			
			cancelNotification();
			saveUpdateState();
			
			installApk(apkFileName);
			
			//强制更新时退出应用
			if(isForceUpdate()){
				System.exit(0);
			}
		}else if(event.state == DownloadState.Fail){
			//下载失败
			
			showDownloadFailedNotification();
		}
	}
	
	public void onEventMainThread(CancelDownloadEvent event){
		if(downloadThread != null){
			// The loop checks this flag after each chunk, so reading stops at the next iteration;
			// the notification is removed at once.
			downloadThread.cancelled = true;
		}
		cancelNotification();
	}
	
	private File getDownloadDir(){
		return FileUtil.getDir(this, "download", true);
	}
	
	private class DownloadThread extends Thread{
		/**
		 * volatile because it is written on the main thread and read by the download loop.
		 */
		private volatile boolean cancelled;
		/**
		 * Last reported percentage; a new event goes out only when the percentage has grown by
		 * more than half a point.
		 */
		private float progress;
		
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try{
				URL url = new URL(updateInfo.mBean.info.url);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int fileSize = conn.getContentLength();
				is = conn.getInputStream();
				File apkFile = new File(getDownloadDir(), apkFileName);
				// Any earlier file with this name is replaced, so an old or partial download never
				// mixes with the new one.
				if(apkFile.exists()){
					apkFile.delete();
				}
				apkFile.createNewFile();
				fos = new FileOutputStream(apkFile);
				byte[] buffer = new byte[1024];
			    int readed = 0;
			    int total = 0;
			    
			    // An initial event of 0 so the bar and notification appear before the first bytes
			    // arrive.
			    EventBus.getDefault().post(new ProgressEvent((int) progress));
			    
			    do{
			    	readed = is.read(buffer);
				    total += readed;
			    	
				    // With a 2,048,000-byte file, 11,264 bytes is 0.55%, more than 0.5 above 0, so
				    // it posts 0 after int truncation; the next post waits until the total passes
				    // 1.05%.
				    if((float)total/(float)fileSize*100f-progress > 0.5f){
				    	progress = (float)total/(float)fileSize*100f;
				    	EventBus.getDefault().post(new ProgressEvent((int) progress));
				    }
				    
			    	// read returns -1 at end of stream, which posts 100 and then Finish; a cancel
			    	// instead ends the loop through the while condition and posts no state event.
			    	if(readed > 0){
				    	fos.write(buffer, 0, readed);
				    }else{
				    	EventBus.getDefault().post(new ProgressEvent(100));
				    	EventBus.getDefault().post(new ProgressEvent(DownloadState.Finish));
				    	break;
				    }
			    }while(!cancelled);
			}catch(IOException e){
				// Any I/O failure, including a malformed URL, posts Fail, which closes the
				// progress UI and shows the failure notice.
				EventBus.getDefault().post(new ProgressEvent(DownloadState.Fail));
				e.printStackTrace();
			}finally{
				// Runs on every exit path; closes both streams, then releases the connection.
				try{
					if(fos != null){
						fos.close();
					}
					if(is != null){
						is.close();
					}
				}catch(IOException e){
					e.printStackTrace();
				}
				if(conn != null){
					conn.disconnect();
				}
			}
		}
	}
}
