package tv.galsania.onlinegrading.struct.base;

import java.util.ArrayList;
import java.util.List;

import tv.galsania.onlinegrading.ui.SessionConfigCache;

/**
 * Request state, result listeners and the session id shared by every server call.
 */
public abstract class BaseStruct {

    public enum ResultCode {
        Success, RequestFail, ResultError
    }

    public enum RequestStatus {
        Status_Init, Status_Fetching, Status_Success, Status_RequestFailure, Status_ResultError
    }

    public interface ResultListener {
        void onResult(BaseStruct source, ResultCode code, String message);
    }

    private static String requestFailReason;

    private final List<ResultListener> listeners = new ArrayList<ResultListener>();

    private RequestStatus status = RequestStatus.Status_Init;

    /**
     * Text handed to listeners with ResultCode.RequestFail; null until the application sets it.
     */
    public static void setRequestFailReason(String reason) {
        requestFailReason = reason;
    }

    /**
     * The user session id, else the init session id; null while neither is stored.
     */
    public String getSessionId() {
        return SessionConfigCache.getInstance().getSession().getSessionId();
    }

    public abstract void request();

    protected void setStatus(RequestStatus status) {
        this.status = status;
    }

    protected RequestStatus getStatus() {
        return status;
    }

    public void addOnResultListener(ResultListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnResultListener(ResultListener listener) {
        listeners.remove(listener);
    }

    protected void onResultSuccess(String message) {
        notifyResult(ResultCode.Success, message);
    }

    protected void onResultError(String message) {
        notifyResult(ResultCode.ResultError, message);
    }

    protected void onRequestError() {
        notifyResult(ResultCode.RequestFail, requestFailReason);
    }

    private void notifyResult(ResultCode code, String message) {
        // A copy, because a listener may remove itself while it is told.
        for (ResultListener listener : new ArrayList<ResultListener>(listeners)) {
            listener.onResult(this, code, message);
        }
    }

    /**
     * The data of the last request has arrived.
     */
    public boolean isNew() {
        return status == RequestStatus.Status_Success;
    }

    /**
     * Never requested, or reset since.
     */
    public boolean isLazy() {
        return status == RequestStatus.Status_Init;
    }

    public boolean isFetching() {
        return status == RequestStatus.Status_Fetching;
    }

    public boolean isError() {
        return status == RequestStatus.Status_RequestFailure || status == RequestStatus.Status_ResultError;
    }

    public boolean isReturned() {
        return isNew() || isError();
    }

    public boolean isEmpty() {
        return !isNew();
    }

    public boolean needRefresh() {
        return !isNew() && !isFetching();
    }

    public void reset() {
        status = RequestStatus.Status_Init;
    }
}
