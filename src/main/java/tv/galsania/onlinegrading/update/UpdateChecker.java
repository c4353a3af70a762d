/*
 * Checks the server for a newer app build and takes the user from notice through download to the
 * system installer. start saves the activity and sends a StructUpdate request whose result reaches
 * onResult. A newer version either reopens an APK already cached in the download directory or
 * shows UpdateNoticeFragment. Later steps are driven by EventBus events handled in the
 * onEventMainThread methods, which EventBus delivers only after register. DownloadThread reports
 * through ProgressEvent, whose main-thread handler updates the notification, records the cached
 * version and starts the install.
 */
package tv.galsania.onlinegrading.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import de.greenrobot.event.EventBus;

import jalrovio.util.FileUtil;
import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructUpdate;

public class UpdateChecker implements BaseStruct.ResultListener {

	// -- variables
	// data
	private StructUpdate update;
	/**
	 * Set by start; dialogs, preferences and notifications all go through it, so no other method
	 * works before start.
	 */
	private FragmentActivity activity;
	private NotificationManager notificationManager;
	private DownloadThread downloadThread;
	/**
	 * Set in onResult from the app name and version_name: app name Grading with version_name 2.1
	 * gives Grading_2.1.apk. The download writes to this file and the install reads it.
	 */
	private String fileName;
	/**
	 * When true, a check that finds nothing newer shows no toast.
	 */
	private boolean silent;
	
	// -- methods
	// base
	public void register() {
		// Needed before start so that install, download, progress and cancel events reach the
		// handlers below.
		EventBus.getDefault().register(this);
	}
	
	public void unregister() {
		EventBus.getDefault().unregister(this);
	}
	
	public void start(FragmentActivity activity, boolean silent) {
		this.activity = activity;
		this.silent = silent;
		this.notificationManager = (NotificationManager) activity.getSystemService(FragmentActivity.NOTIFICATION_SERVICE);
		requestUpdate();
	}
	
	@Override
	public void onResult(BaseStruct data, BaseStruct.ResultCode resultCode, String resultMsg) {
		// Posted for every result, failed ones too; isForceUpdate gives false if the update fields
		// can't be read.
		EventBus.getDefault().post(new UpdateEvents.CheckResultEvent(resultCode, this.isForceUpdate()));
		
		if (resultCode == BaseStruct.ResultCode.Success) {
			int currentVersion = getVersionCode();
			this.fileName = activity.getString(R.string.app_name) + "_" + update.mBean.info.version_name + ".apk";
			
			// The server version is a string compared as an integer with the installed
			// versionCode: 15 against 14 counts as newer, 14 against 14 does not.
			if (Integer.valueOf(update.mBean.info.version) > currentVersion) {
				// A cached APK for this version skips the notice and goes straight to the install
				// dialog.
				if (!installCachedApk()) {
					this.showUpdateNotice();
				}
			} else {
				if (!silent) {
					Toast.makeText(activity, R.string.update_no_avaliable, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Returns the installed versionCode, or 0 if the lookup fails, so any server version above 0
	 * then counts as newer.
	 */
	private int getVersionCode() {
		int currentVersion = 0;
		try {
			currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersion;
	}
	
	private boolean installCachedApk() {
		SharedPreferences prefs = activity.getSharedPreferences("update", FragmentActivity.MODE_PRIVATE);
		// These values are written by saveDownloadedVersion; with none saved, the null file name
		// rejects the cache whatever the default version is.
		int cachedVersion = prefs.getInt("version", 1);
		String fileName = prefs.getString("filename", null);
		// An offered 15 with a cached 15 reuses the file, while an offered 16 with a cached 15
		// does not, so an APK older than the offer is not reused.
		if (Integer.valueOf(update.mBean.info.version) <= cachedVersion && fileName != null) {
			File file = new File(FileUtil.getDir(activity, "download", true), fileName);
			if (file.exists() && file.isFile()) {
				this.showInstallDialog(fileName);
				return true;
			}
		}
		return false;
	}
	
	private void requestUpdate() {
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			String channel = appInfo.metaData.getString("UMENG_CHANNEL"); 
			// A leading underscore is dropped from the channel meta-data value, so _abc becomes
			// abc before it is sent with the request.
			if (channel != null && channel.length() > 0 && channel.charAt(0) == '_')
				channel = channel.substring(1);
			this.update = new StructUpdate(channel);
			this.update.addOnResultListener(this);
			this.update.request();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void showUpdateNotice() {
		UpdateNoticeFragment fragment = new UpdateNoticeFragment();
		Bundle data = new Bundle();
		data.putBoolean("force", this.isForceUpdate());
		data.putString("version_name", update.mBean.info.version_name);
		data.putString("version_desc", update.mBean.info.desc);
		fragment.setArguments(data);
		fragment.show(activity.getSupportFragmentManager(), "update_notice");
	}
	
	private void showDownloadDialog() {
		DownloadProgressFragment dialog = new DownloadProgressFragment();
		Bundle data = new Bundle();
		data.putBoolean("force", this.isForceUpdate());
		dialog.setArguments(data);
		dialog.show(activity.getSupportFragmentManager(), "update_download");
		startDownload();
	}
	
	private void startDownload() {
		// Each call replaces the reference with a new thread, so a cancel event reaches only the
		// latest download.
		downloadThread = new DownloadThread();
		downloadThread.start();
	}
	
	private void saveDownloadedVersion() {
		SharedPreferences prefs = activity.getSharedPreferences("update", FragmentActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("version", Integer.valueOf(update.mBean.info.version));
		editor.putString("filename", this.fileName);
		// commit writes synchronously, so the cache record exists before installApk hands the file
		// on.
		editor.commit();
	}
	
	private void showInstallDialog(String fileName) {
		InstallConfirmFragment fragment = new InstallConfirmFragment();
		Bundle data = new Bundle();
		data.putBoolean("force", this.isForceUpdate());
		data.putString("version_name", update.mBean.info.version_name);
		data.putString("version_desc", update.mBean.info.desc);
		data.putString("file_name", fileName);
		fragment.setArguments(data);
		fragment.show(activity.getSupportFragmentManager(), "update_install");
	}
	
	private void installApk(String fileName) {
		File file = new File(FileUtil.getDir(activity, "download", true), fileName);
		file.getParentFile().mkdirs();
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// ACTION_VIEW on a file URI with the APK MIME type lets the system package installer
			// open the file.
			intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
			activity.startActivity(intent);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void updateProgressNotification(int percent) {
		Notification notification;
		RemoteViews contentView = new RemoteViews(activity.getPackageName(), R.layout.notification_update);
		contentView.setProgressBar(R.id.progress, 100, percent, false);
		contentView.setTextViewText(R.id.textview, activity.getString(R.string.update_title) + String.valueOf(percent) + "%");
		contentView.setTextColor(R.id.textview, Color.WHITE);
		// Uses Builder from Honeycomb on and the older constructor before it, where FLAG_NO_CLEAR
		// keeps the user from clearing it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder builder = new Notification.Builder(activity)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContent(contentView)
					.setAutoCancel(false);
			notification = builder.getNotification();
		} else {
			notification = new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
			notification.contentView = contentView;
			notification.flags = Notification.FLAG_NO_CLEAR;
		}
		// Both notices use R.string.app_name as their id, so each progress update replaces the
		// last one and the failure notice replaces the bar. cancelNotification clears either.
		if (notificationManager != null)
			notificationManager.notify(R.string.app_name, notification);
	}
	
	@SuppressWarnings("deprecation")
	private void showFailureNotification() {
		Notification notification;
		RemoteViews contentView = new RemoteViews(activity.getPackageName(), R.layout.notification_update);
		contentView.setTextViewText(R.id.textview, activity.getString(R.string.update_failure));
		contentView.setTextColor(R.id.textview, Color.RED);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder builder = new Notification.Builder(activity)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContent(contentView)
					.setAutoCancel(false);
			notification = builder.getNotification();
		} else {
			notification = new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
			notification.contentView = contentView;
			notification.flags = Notification.FLAG_NO_CLEAR;
		}
		if (notificationManager != null)
			notificationManager.notify(R.string.app_name, notification);
	}
	
	private void cancelNotification() {
		try {
			if (notificationManager != null)
				notificationManager.cancel(R.string.app_name);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private boolean isForceUpdate() {
		boolean isForce = false;
		try {
			// The update is forced when the installed versionCode is at or below coerce_version:
			// 12 forces installed 12 and 11 but not 13. A missing or non-numeric value gives
			// false.
			isForce = Integer.valueOf(update.mBean.info.coerce_version) >= getVersionCode();
		} catch (Exception ex) {
		}
		return isForce;
	}
	
	
	// -- inner classes
	private class DownloadThread extends Thread {
		/**
		 * Written by the main-thread cancel handler and read by the download loop after each
		 * chunk, hence volatile.
		 */
		private volatile boolean cancelled;
		private float progress;
		public void run() {
			HttpURLConnection con = null;
			InputStream is = null;
			FileOutputStream os = null;
			try {
				URL url = new URL(update.mBean.info.url);
				con = (HttpURLConnection) url.openConnection();
				con.connect();
				int length = con.getContentLength();
				is = con.getInputStream();
				
				File file = new File(getDownloadDir(), fileName);
				if (file.exists())
					file.delete();
				file.createNewFile();
				os = new FileOutputStream(file);
            	byte bs[] = new byte[1024];
            	int sum = 0;
            	int readed = 0;
            	EventBus.getDefault().post(new UpdateEvents.ProgressEvent((int) progress));
            	while (true) {
            		readed = is.read(bs);
            		sum += readed;
            		// Posts only after a rise of more than half a percent. For a 200,000-byte
            		// file, 1,024 bytes make 0.512 and post 0, and 2,048 bytes make 1.024 and post
            		// 1.
            		if ((float)sum / length * 100 - progress > 0.5f) {
            			progress = (float)sum / length * 100;
            			EventBus.getDefault().post(new UpdateEvents.ProgressEvent((int) progress));
            		}
            		// A count of zero or less means end of stream, which posts Finish.
            		if (readed > 0) {
            			os.write(bs, 0, readed);
            		} else {
    					EventBus.getDefault().post(new UpdateEvents.ProgressEvent(UpdateEvents.DownloadState.Finish));
            			break;
            		}
            		// A cancelled download posts neither Finish nor Fail.
            		if (cancelled)
            			break;
            	}
            	
            	cancelNotification();
			} catch (IOException ie) {
				// Only IOException maps to Fail; the finally block closes the streams and the
				// connection in every case.
				EventBus.getDefault().post(new UpdateEvents.ProgressEvent(UpdateEvents.DownloadState.Fail));
				ie.printStackTrace();
			} finally {
				try {
					if (os != null)
						os.close();
					if (is != null)
						is.close();
				} catch (IOException ie) {
					ie.printStackTrace();
				}
				if (con != null)
					con.disconnect();
			}
		}
	}

	// -- system events
	public void onEventMainThread(UpdateEvents.InstallEvent event) {
		installApk(event.apkFileName);
	}
	
	public void onEventMainThread(UpdateEvents.ShowDownloadEvent event) {
		showDownloadDialog();
	}
	
	public void onEventMainThread(UpdateEvents.ProgressEvent event) {
		if (event.state == UpdateEvents.DownloadState.Downloading) {
			this.updateProgressNotification(event.progress);
		} else if (event.state == UpdateEvents.DownloadState.Finish) {
			this.cancelNotification();
			saveDownloadedVersion();
			this.installApk(this.fileName);
		} else if (event.state == UpdateEvents.DownloadState.Fail) {
			this.showFailureNotification();
		}
	}
	
	public void onEventMainThread(UpdateEvents.CancelDownloadEvent event) {
		if (this.downloadThread != null) {
			// Takes effect at the loop's next check, after the chunk in progress is written.
			this.downloadThread.cancelled = true;
		}
	}
	
	
	// -- private methods
	private File getDownloadDir() {
		return FileUtil.getDir(activity, "download", true);
	}

}
