/*
 * Runs one update cycle each time the service is started. It requests the latest version info
 * through StructUpdate, compares it with the installed versionCode, and either shows the notice
 * activity, an install prompt for an APK downloaded earlier, or an "up to date" toast. Activities
 * and the download thread talk back through the default EventBus, and the onEventMainThread
 * handlers route their events. Those events start the download, show progress in a notification,
 * save a record in the "update" preferences, and launch the installer. The shared updateStruct and
 * apkFileName are set in checkUpdate and onResult, and the later steps depend on them.
 */
package tv.galsania.onlinegrading.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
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

import de.greenrobot.event.EventBus;

import jalrovio.util.FileUtil;

import roboguice.service.RoboService;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructUpdate;

/**
 * <br></br>检查升级、下载并安装新版本的服务<br></br>
 */

public class UpdateService2 extends RoboService implements BaseStruct.ResultListener{

    /**
     * One notification id, R.string.app_name, is used for progress, failure and cancel, so each
     * notify replaces the one before it.
     */
    @Inject NotificationManager notificationManager;
    private StructUpdate updateStruct;
    /**
     * When true, a check that finds no newer version shows nothing. When false, it shows a toast.
     */
    private boolean passive;
    /**
     * Only the most recently started download thread is kept, so a cancel event reaches only that
     * one.
     */
    private DownloadThread downloadThread;

    /**
     * Set in onResult, then used by the download, the saved record and the installer, so all three
     * refer to the same file.
     */
    private String apkFileName;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration is needed for the onEventMainThread handlers below to receive events.
        // onDestroy removes it again.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, in which case the previous
        // passive value is kept.
        if(intent != null) {
            passive = intent.getBooleanExtra("passive", false);
        }

        // Every start command triggers a new network check, even if one is already running.
        checkUpdate();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResult(BaseStruct struct, BaseStruct.ResultCode resultCode, String error) {
        // Posted for every result, failures included. isForceUpdate() returns false if the
        // response has no usable coerce_version.
        EventBus.getDefault().post(new UpdateEvents.CheckResultEvent(resultCode, isForceUpdate()));

        if (resultCode == BaseStruct.ResultCode.Success) {
            int versionCode = getVersionCode();

            // For example, an app_name of "Grader" and a version_name of "2.1" give
            // "Grader_2.1.apk".
            apkFileName = getString(R.string.app_name) + "_" + updateStruct.mBean.info.version_name + ".apk";

            // The server's version string is parsed as an int and compared with the installed
            // versionCode. A value of 12 against an installed 11 counts as a newer version.
            if (Integer.valueOf(updateStruct.mBean.info.version) > versionCode) {
                //如果已经下载过了，就不再弹升级提示对话框，改为弹出安装确认
                if (!hasDownloadedApk()) {
                    showUpdateNotice();
                }
            }else {
                if (!passive) {
                    Toast.makeText(this, R.string.update_no_avaliable, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns 0 if the package lookup fails, which makes any server version count as newer.
     */
    private int getVersionCode(){
        int versionCode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * @return true：已下载，并显示了对话框<br></br>false：还没有下载
     */
    private boolean hasDownloadedApk(){

        // The record written by saveUpdateRecord. If no version is stored, it defaults to 1.
        SharedPreferences sharedPreferences = getSharedPreferences("update", Context.MODE_PRIVATE);
        int downloadedVersionCode = sharedPreferences.getInt("version", 1);
        String downloadedFileName = sharedPreferences.getString("filename", null);


        // No earlier download applies if the server version is newer than the recorded one or no
        // file name was saved. A recorded 5 against a server 6 returns false, while a server 5
        // goes on to check the file.
        if(Integer.valueOf(updateStruct.mBean.info.version) > downloadedVersionCode || downloadedFileName == null){
            return false;
        }

        File file = new File(FileUtil.getDir(this, "download", true), downloadedFileName);
        if(!file.exists() || !file.isFile()){
            return false;
        }


        // The side effect happens here: finding the file shows the install prompt instead of the
        // update notice.
        showInstallDialog(downloadedFileName);
        return true;
    }

    private void checkUpdate() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String umengChanel = info.metaData.getString("UMENG_CHANNEL");
            // A leading underscore is removed from the channel, so "_store" becomes "store".
            if(umengChanel != null && umengChanel.length() > 0 && umengChanel.charAt(0) == '_')
                umengChanel = umengChanel.substring(1);

            updateStruct = new StructUpdate(umengChanel);
            updateStruct.addOnResultListener(this);
            // The answer comes back asynchronously through onResult, which is registered as the
            // listener on the line above.
            updateStruct.request(); // 请求检查升级信息

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showUpdateNotice(){

        Intent intent = new Intent(UpdateService2.this, UpdateNoticeActivity.class);

        intent.putExtra("force", isForceUpdate());
        intent.putExtra("version_name", updateStruct.mBean.info.version_name);
        intent.putExtra("version_desc", updateStruct.mBean.info.desc);
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showDownloadDialog(){

        // The progress activity and the download start together. Progress reaches both of them
        // only through EventBus events.
        Intent intent = new Intent(UpdateService2.this, DownloadProgressActivity.class);
        intent.putExtra("force", isForceUpdate());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        startDownload();
    }

    private void startDownload(){
        downloadThread = new DownloadThread();
        downloadThread.start();
    }

    /**
     * Writes the server version and file name that hasDownloadedApk later reads to skip
     * downloading again.
     */
    private void saveUpdateRecord(){
        SharedPreferences sharedPreferences = getSharedPreferences("update", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("version", Integer.valueOf(updateStruct.mBean.info.version));
        edit.putString("filename", apkFileName);
        edit.commit();
    }

    private void showInstallDialog(String fileName){

        Intent intent = new Intent(UpdateService2.this, InstallConfirmActivity.class);
        intent.putExtra("force", isForceUpdate());
        intent.putExtra("version_name", updateStruct.mBean.info.version_name);
        intent.putExtra("version_desc", updateStruct.mBean.info.desc);
        intent.putExtra("file_name", fileName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    private void installApk(String fileName) {

        File file = new File(FileUtil.getDir(this, "download", true), fileName);
        file.getParentFile().mkdirs();
        if(file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }


    /**
     * Progress is shown as a 0–100 bar plus a percent label, for example "…45%". The same id means
     * each call replaces the earlier notification.
     */
    private void showProgressNotification(int progress){

        Notification notification;

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_update);
        remoteViews.setProgressBar(R.id.progress, 100, progress, false);
        remoteViews.setTextViewText(R.id.textview, getString(R.string.update_title) + String.valueOf(progress) + "%");
        remoteViews.setTextColor(R.id.textview, Color.WHITE);

        // Notification.Builder exists from Honeycomb on. Older releases build the Notification by
        // hand and mark it ongoing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContent(remoteViews)
                    .setAutoCancel(false)
                    .getNotification();
        }else {

            notification = new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
            notification.contentView = remoteViews;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        }

        notificationManager.notify(R.string.app_name, notification);
    }



    private void showFailureNotification(){
        Notification notification;

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_update);
        // The failure message replaces the progress notification because it uses the same id.
        remoteViews.setTextViewText(R.id.textview, getString(R.string.update_failure));
        remoteViews.setTextColor(R.id.textview, Color.RED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContent(remoteViews)
                    .setAutoCancel(false)
                    .getNotification();
        }else {

            notification = new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
            notification.contentView = remoteViews;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        }

        notificationManager.notify(R.string.app_name, notification);
    }

    private void cancelNotification(){
        try {
        notificationManager.cancel(R.string.app_name);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The update is forced when coerce_version is at least the installed versionCode. With coerce
     * 10, an installed 10 is forced and an installed 11 is not. Any exception, such as no response
     * or non-numeric text, means not forced.
     */
    private boolean isForceUpdate() {

        try {
            return Integer.valueOf(updateStruct.mBean.info.coerce_version) >= getVersionCode();
        }catch (Exception ignored){

        }

        return false;
    }

    /**
     * EventBus delivers these handlers on the main thread, so they can start activities and post
     * notifications even when the event comes from the download thread.
     */
    public void onEventMainThread(UpdateEvents.InstallEvent event) {
        installApk(event.apkFileName);
    }

    public void onEventMainThread(UpdateEvents.ShowDownloadEvent event) {
        showDownloadDialog();
    }

    public void onEventMainThread(UpdateEvents.ProgressEvent event) {

		// Events for the Downloading state update the notification, Finish saves the record and
		// installs, and Fail shows the failure notice.
		if(event.state == UpdateEvents.DownloadState.Downloading) {
            showProgressNotification(event.progress);

        }else if(event.state == UpdateEvents.DownloadState.Finish) {

            cancelNotification();

            // The record is saved before installing, so a later check can find the APK again if
            // the install is abandoned.
            saveUpdateRecord();
            installApk(apkFileName);

        }else if(event.state == UpdateEvents.DownloadState.Fail) {
            showFailureNotification();
        }

    }

    public void onEventMainThread(UpdateEvents.CancelDownloadEvent event) {
        if(downloadThread != null){
            // Only sets the flag. The thread sees it after its next write and stops without
            // posting Finish.
            downloadThread.cancelled = true;
        }
    }


    private class DownloadThread extends Thread{

        /**
         * The last reported percentage, kept as a float so the 0.5% step can be measured between
         * reads.
         */
        private float lastProgress;
        /**
         * Declared volatile because the main thread writes it and the download thread reads it.
         */
        private volatile boolean cancelled;
        @Override
        public void run() {
            URL url;
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;

            try {
                url = new URL(updateStruct.mBean.info.url);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.connect();

                // This is -1 when the server sends no length, and the percentage math below then
                // gives negative values.
                int totalSize = urlConnection.getContentLength();

                inputStream = urlConnection.getInputStream();

                File file = new File(getDownloadDir(), apkFileName);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                fileOutputStream = new FileOutputStream(file);

                byte[] buf = new byte[1024];
                int readCount = -1;
                int count = 0;

                // Posts the starting progress, which is 0 on a new thread.
                EventBus.getDefault().post(new UpdateEvents.ProgressEvent((int) lastProgress));


                do {
                    readCount = inputStream.read(buf);
                    count += readCount;


                    // 进度变化超过0.5%时才通知一次
                    if((float)count / totalSize * 100 - lastProgress > 0.5){
                        lastProgress = (float) count/totalSize*100;
                        EventBus.getDefault().post(new UpdateEvents.ProgressEvent((int) lastProgress));
                    }


                    // A read of -1 means end of stream. Finish is posted, and the main thread then
                    // saves the record and runs the installer.
                    if (readCount <= 0) {

                        EventBus.getDefault().post(new UpdateEvents.ProgressEvent(UpdateEvents.DownloadState.Finish));
                        break;
                    }

                    fileOutputStream.write(buf, 0, readCount);

                    // When cancelled, the partial file stays on disk and no Finish event is sent.
                    if(cancelled){
                        break;
                    }

                }while (true);


                // Runs after both finish and cancel, and removes the progress notification.
                cancelNotification();

            } catch (IOException e) {
                // Any I/O failure during connect, read or write is reported as Fail, which shows
                // the failure notification.
                EventBus.getDefault().post(new UpdateEvents.ProgressEvent(UpdateEvents.DownloadState.Fail));
                e.printStackTrace();
            } finally {
                // The streams are closed first, then the connection is disconnected, whether the
                // download succeeded, failed or was cancelled.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(urlConnection != null){
                    urlConnection.disconnect();
                }
            }
        }
    }

    /**
     * This must be the same directory that hasDownloadedApk and installApk use, or the downloaded
     * file would not be found.
     */
    private File getDownloadDir() {
    return FileUtil.getDir(this, "download", true);
    }
}
