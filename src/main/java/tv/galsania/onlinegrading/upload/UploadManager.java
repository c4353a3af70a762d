/*
 * Coordinates native file uploads and their listeners through one shared instance. start fetches
 * user info when needed and, once it is available, calls the native init with the user's uid and
 * reports the result to each listener. startUpload begins an upload and tracks its path in
 * statusMap. While listeners exist, PollHandler polls statusMap once a second, reports each status
 * and drops finished uploads. The listener list and statusMap are plain collections shared with
 * PollHandler on the handler's looper.
 */
package tv.galsania.onlinegrading.upload;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructUserInfo;

public class UploadManager extends UploadInterface implements BaseStruct.ResultListener {

	/**
	 * These are values of UploadStatusInfo.status; PollHandler stops polling a file once it
	 * reports STATUS_DONE, STATUS_FAILED or STATUS_START_FAILED.
	 */
	public static final int STATUS_0 = 0;
	public static final int STATUS_UPLOADING = 1;
	public static final int STATUS_START_FAILED = 2;
	public static final int STATUS_3 = 3;
	public static final int STATUS_4 = 4;
	public static final int STATUS_FAILED = 5;
	public static final int STATUS_DONE = 6;
	
	
	static final int MSG_POLL = 123;
	
	static final String TAG = UploadInterface.class.getName();
	
	boolean initialized;
	StructUserInfo userInfo = new StructUserInfo();
	ArrayList<UploadListener> listeners = new ArrayList<UploadListener>();
	
	/**
	 * The default Handler constructor binds to the looper of the thread that first calls
	 * getInstance.
	 */
	private Handler handler = new PollHandler(this);
	Map<String, UploadStatusInfo> statusMap = new HashMap<String, UploadStatusInfo>();
	
	private static UploadManager instance;
	
	/**
	 * The instance is created on the first call with no locking.
	 */
	public static UploadManager getInstance() {
		if(instance == null) {
			instance = new UploadManager(); 
		}
		return instance;
	}
	
	public void start() {
		userInfo.addOnResultListener(this);
		if (userInfo.needRefresh()) { 
			userInfo.request();
		} else {
			notifyUploadReady();
		}
	}

	private void notifyUploadReady() {
		// init runs only when userInfo.isNew() holds; otherwise listeners get no onInitResult.
		if (userInfo.isNew()) {
			initialized = init(userInfo.mBean.datas.uid);
			for (UploadListener listener : listeners) {
				listener.onInitResult(initialized);
			}
		}
	}
	
	public void stop() {
		userInfo.removeOnResultListener(this);
		uninit();
	}
	
	public void addListener(UploadListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		// Removing pending polls first keeps a single poll chain after repeated addListener calls.
		handler.removeMessages(MSG_POLL);
		scheduleStatusPoll();
	}
	
	final void scheduleStatusPoll() {
		handler.sendEmptyMessageDelayed(MSG_POLL, 1000);// 1秒
	}
	
	public void removeListener(UploadListener listener) {
		listeners.remove(listener);
		if (listeners.size() == 0) { 
			handler.removeMessages(MSG_POLL);
		}
	}
	
	public void startUpload(String localpath) {
		// The path is tracked whatever this returns, and its status comes from the next polls.
		startUploadFile(localpath);
		UploadStatusInfo info = statusMap.get(localpath);
		if (info == null) {
			info = new UploadStatusInfo();
			statusMap.put(localpath, info);
		}
		scheduleStatusPoll();
	}
	
	public void stopUpload(String localpath) {
		if(localpath != null) {
			stopUploadFile(localpath);
			// Removal stops polling, so no further status is reported for this path.
			statusMap.remove(localpath);
		}
	}
	
	@Override
	public void onResult(BaseStruct data, BaseStruct.ResultCode resultCode, String resultMsg) {
		if (resultCode == BaseStruct.ResultCode.Success) {
			notifyUploadReady();
		}
	}

	public interface UploadListener {
		void onUploadStatus(String localpath, int status, float progress, int speed, String errmsg,long uploadId);
		void onInitResult(boolean success);
	}

	public UploadStatusInfo getStatusInfo(String localpath) {
		return statusMap.get(localpath);
	}
	
}
