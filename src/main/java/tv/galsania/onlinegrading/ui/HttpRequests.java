/*
 * Static wrappers around one shared loopj SyncHttpClient. Each method logs the URL (and the
 * params, if any), then sends a GET, POST, PUT or DELETE whose result reaches the caller only
 * through the given handler. The client is synchronous, so each call blocks the calling thread
 * until the handler has run. Exceptions thrown while starting a request are printed and swallowed.
 * Retry counts set by the *WithRetry methods stay on the shared client and also apply to later
 * calls. resolveUrl separately finds where a URL ends up after redirects.
 */
package tv.galsania.onlinegrading.ui;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import jalrovio.util.LogUtil;

public class HttpRequests {
    private static final String TAG = HttpRequests.class.getName();

    /**
     * Every method uses this one client, so any setting changed on it (timeout, retry count)
     * affects all requests that follow.
     */
    private static SyncHttpClient client = new SyncHttpClient();

    static {
        // 45 * 1000 = 45000 ms, applied once when the class is loaded.
        client.setTimeout(45 * 1000);
        client.setEnableRedirects(true);
    }

    /**
     * 请求远端数据
     *
     * @param url 待请求的服务器地址
     * @param responseHandler  用于接收处理后的数据的处理类
     */
    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        // The request runs on the calling thread, and the handler's callbacks fire before this
        // method returns.
        LogUtil.verbose(TAG, url);
        try {
            client.get(url, responseHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 请求远端数据
     *
     * @param url 待请求的服务器地址
     * @param responseHandler  用于接收处理后的数据的处理类
     */
    public static void getWithRetry(String url, AsyncHttpResponseHandler responseHandler, int retryNum) {
        LogUtil.verbose(TAG, url);
        try {
            // Sets the retry count and the sleep between retries on the shared client; the count
            // stays in effect until another *WithRetry call changes it.
            client.setMaxRetriesAndTimeout(retryNum, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
            client.get(url, responseHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 请求远端数据
     *
     * @param url 待请求的服务器地址
     * @param params  请求中携带的参数
     * @param responseHandler  用于接收处理后的数据的处理类
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        LogUtil.verbose(TAG, url);
        if (params != null) {
            LogUtil.verbose(TAG, params.toString());
        }
        try {
            client.post(url, params, responseHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 请求远端数据
     *
     * @param url 待请求的服务器地址
     * @param params  请求中携带的参数
     * @param responseHandler  用于接收处理后的数据的处理类
     */
    public static void postWithRetry(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, int retryNum) {
        LogUtil.verbose(TAG, url);
        if (params != null) {
            LogUtil.verbose(TAG, params.toString());
        }
        try {
            client.setMaxRetriesAndTimeout(retryNum, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
            client.post(url, params, responseHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 请求远端数据
     *
     * @param url 待请求的服务器地址
     */
    public static void postJson(String url, JsonHttpResponseHandler jsonHandler) {
        LogUtil.verbose(TAG, url);
        try {
            // No params are sent, so this is a POST with no form body; the JSON response is parsed
            // by the handler.
            client.post(url, jsonHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 请求远端数据
     *
     * @param url 待请求的服务器地址
     * @param params  请求中携带的参数
     */
    public static void postJsonWithRetry(String url, RequestParams params, JsonHttpResponseHandler jsonHandler, int retryNum) {
        LogUtil.verbose(TAG, url);
        if (params != null) {
            LogUtil.verbose(TAG, params.toString());
        }
        try {
            client.setMaxRetriesAndTimeout(retryNum, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
            client.post(url, params, jsonHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 请求远端数据
     *
     * @param url 待请求的服务器地址
     */
    public static void postBinary(String url, BinaryHttpResponseHandler binaryHandler) {
        LogUtil.verbose(TAG, url);
        try {
            // The response body is handed to the binary handler as raw bytes.
            client.post(url, binaryHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 请求远端数据
     *
     * @param url 待请求的服务器地址
     * @param responseHandler  用于接收处理后的数据的处理类
     */
    public static void delete(String url, AsyncHttpResponseHandler responseHandler) {
        LogUtil.verbose(TAG, url);
        try {
            client.delete(url, responseHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 请求远端数据
     *
     * @param url 待请求的服务器地址
     * @param params  请求中携带的参数
     * @param responseHandler  用于接收处理后的数据的处理类
     */
    public static void putWithRetry(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, int retryNum) {
        LogUtil.verbose(TAG, url);
        if (params != null) {
            LogUtil.verbose(TAG, params.toString());
        }
        try {
            client.setMaxRetriesAndTimeout(retryNum, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
            client.put(url, params, responseHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 发送消息体
     * */
    public static void postWithEntity(String url, Header[] headers, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {

        LogUtil.verbose(TAG, url);

        try {
            // No Android context and no explicit content type are passed; the headers and the
            // entity are sent as given.
            client.post(null, url, headers, entity, null, responseHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 用于提前取消数据的请求
     */
    public static void cancelRequests(int contextHashCode) {
        LogUtil.verbose(TAG, "cancel");

        try {
            client.cancelAllRequests(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

    /**
     * Returns the URL the connection ends at after following redirects, or null when an
     * IOException occurs.
     */
    public static String resolveUrl(String startUrl) {
        HttpURLConnection conn = null;
        try {
            // Opening connection
            conn = (HttpURLConnection) new URL(startUrl).openConnection();
            // Sending the request follows redirects, so the connection URL becomes the final one
            conn.getResponseCode();
            return conn.getURL().toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // The connection is disconnected on both the success and the failure path.
                conn.disconnect();
            }
        }
        return null;
    }
}
