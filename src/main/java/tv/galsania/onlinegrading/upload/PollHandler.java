/*
 * Polls the native status of each tracked upload and reports it to UploadManager's listeners. Each
 * MSG_POLL walks manager.statusMap, fills the entry's UploadStatusInfo through
 * UploadInterface.getUploadStatus and drops uploads that have ended. It then schedules the next
 * poll one second later. Polling stops when there are no listeners or no tracked files, until
 * addListener or startUpload schedules it again.
 */
package tv.galsania.onlinegrading.upload;

import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.Map;

import jalrovio.util.LogUtil;

class PollHandler extends Handler {
    final UploadManager manager;

    PollHandler(UploadManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored.
        if (msg.what != UploadManager.MSG_POLL) return;

        if (manager.listeners.size() > 0 && manager.statusMap.size() > 0) {
            for (Iterator<Map.Entry<String, UploadInterface.UploadStatusInfo>> it = manager.statusMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, UploadInterface.UploadStatusInfo> entry = it.next();
                final String localpath = entry.getKey();
                UploadInterface.UploadStatusInfo info = entry.getValue();
                if (info == null) {
                    info = new UploadInterface.UploadStatusInfo();
                    // Replacing the value of a key already present leaves the key set unchanged,
                    // so the iterator stays usable.
                    manager.statusMap.put(localpath, info);
                }
                final boolean result = UploadInterface.getUploadStatus(localpath, info);
                LogUtil.verbose(UploadManager.TAG, "get upload status " + result);
                // On false, listeners are not called and the entry stays for the next poll.
                if (result) { 
                    for (UploadManager.UploadListener listener : manager.listeners) {
                        listener.onUploadStatus(localpath, info.status, info.progress, info.speed, info.errmsg, info.uploadId);
                    }
                    switch (info.status) {
                        case UploadManager.STATUS_DONE:
                        case UploadManager.STATUS_FAILED:
                        case UploadManager.STATUS_START_FAILED:
                            // an ended upload is reported once and no longer polled; the others still are
                            it.remove();
                            break;
                    }
                }
            }
            manager.scheduleStatusPoll();
        }
    }
}
