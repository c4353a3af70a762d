/*
 * Fetches and keeps the app's initial session id, and decides which session id the request hooks
 * use. request marks the status as fetching and sends a GET to the init-app-key URL. On success it
 * strips the body's first and last characters, marks success, stores the result as the init
 * session id and then calls onResultSuccess. On failure it sets the failure status and calls
 * onRequestError.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import jalrovio.util.LogUtil;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.ui.ApiUrls;
import tv.galsania.onlinegrading.ui.AppPrefs;
import tv.galsania.onlinegrading.ui.HttpHelper;

public class StructSession extends BaseStruct {
    static final String TAG = StructSession.class.getName();

    @Override
    public String getSessionId() {
        // The user session id wins, and the init session id stored by request is used only while
        // no user session id is set.
        String result = AppPrefs.getInstance().getUserSessionId();

        if (result == null) {
            result = AppPrefs.getInstance().getInitSessionId();
        }

        return result;
    }

    public void request() {
        setStatus(RequestStatus.Status_Fetching);

        HttpHelper.get(ApiUrls.getInitAppKeyUrl(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String session = new String(responseBody);

                // strip the surrounding quote characters
                session = session.substring(1, session.length() - 1);

                setStatus(RequestStatus.Status_Success);
                AppPrefs.getInstance().setInitSessionId(session);
                LogUtil.verbose(TAG, session);

                // This runs only after the id is stored, so a listener that reads getSessionId
                // sees the new id, unless a user session id takes precedence.
                onResultSuccess(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setStatus(RequestStatus.Status_RequestFailure);
                onRequestError();
            }
        });
    }

}
