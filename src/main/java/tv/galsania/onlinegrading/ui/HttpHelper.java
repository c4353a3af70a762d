/*
 * Wraps one shared AsyncHttpClient with static helpers for GET, POST, PUT and DELETE, logging each
 * URL, and for posts and puts the parameters, before dispatching. Requests run asynchronously and
 * results reach the caller only through the handler passed in; any exception thrown while starting
 * a request is printed and swallowed, so the caller gets no return value or error. The retrying
 * variants change the retry count on the shared client itself. resolveRedirect differs: it blocks
 * and uses HttpURLConnection to find where a URL ends up.
 */
package tv.galsania.onlinegrading.ui;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import jalrovio.util.LogUtil;

public class HttpHelper {

    private final static String LOG_TAG = HttpHelper.class.getName();

    /**
     * Shared by every helper and exposed by getClient, so settings made on it, including retries
     * and timeouts, affect all later requests.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Runs once at class load: a 45-second timeout and redirect following apply to every
        // request.
        client.setTimeout(45000);
        client.setEnableRedirects(true);
    }

    /**
     * Example: get("")
     */
    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        LogUtil.verbose(LOG_TAG, url);
        try {
            client.get(url, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The retry count stays on the shared client after this call, so plain get and post calls made
     * later also use it until another retrying call sets a new value.
     */
    public static void getWithRetries(String url, AsyncHttpResponseHandler responseHandler, int numRetries) {
        LogUtil.verbose(LOG_TAG, url);
        try {
            client.setMaxRetriesAndTimeout(numRetries, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
            client.get(url, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        LogUtil.verbose(LOG_TAG, url);
        if (params != null) {
            LogUtil.verbose(LOG_TAG, params.toString());
        }
        try {
            client.post(url, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postWithRetries(
            String url, RequestParams params, AsyncHttpResponseHandler responseHandler, int numRetries) {
        LogUtil.verbose(LOG_TAG, url);
        if (params != null) {
            LogUtil.verbose(LOG_TAG, params.toString());
        }
        try {
            client.setMaxRetriesAndTimeout(numRetries, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
            client.post(url, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postJsonWithRetries(
            String url, RequestParams params, JsonHttpResponseHandler jsonHandler, int numRetries) {
        LogUtil.verbose(LOG_TAG, url);
        if (params != null) {
            LogUtil.verbose(LOG_TAG, params.toString());
        }
        try {
            client.setMaxRetriesAndTimeout(numRetries, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
            client.post(url, params, jsonHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postEntity(String url, Header[] headers, HttpEntity entity,
            AsyncHttpResponseHandler responseHandler) {
        LogUtil.verbose(LOG_TAG, url);
        try {
            // Passes a null context and a null content type, so the headers and entity given here
            // define the body; postEntityWithType is the variant that sets a content type.
            client.post(null, url, headers, entity, null, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postEntityWithType(
            String url, Header[] headers, HttpEntity entity, String type,
            AsyncHttpResponseHandler responseHandler) {
        LogUtil.verbose(LOG_TAG, url);
        try {
            client.post(null, url, headers, entity, type, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels every request in flight on the shared client, allowing running ones to be
     * interrupted.
     */
    public static void cancelRequest(int contextHashCode) {
        LogUtil.verbose(LOG_TAG, "cancel");
        try {
            client.cancelAllRequests(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

    /**
     * Reading the response code makes HttpURLConnection send the request and follow the redirects
     * it is allowed to, after which getURL gives the final address. It blocks on the network, so
     * it must run off Android's main thread, and it returns null on any IO failure.
     */
    public static String resolveRedirect(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.getResponseCode();
            return conn.getURL().toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    public static void putWithRetries(String url, RequestParams params, AsyncHttpResponseHandler responseHandler,
            int numRetries) {
        LogUtil.verbose(LOG_TAG, url);
        if (params != null) {
            LogUtil.verbose(LOG_TAG, params.toString());
        }
        try {
            client.setMaxRetriesAndTimeout(numRetries, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
            client.put(url, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void delete(String url, AsyncHttpResponseHandler responseHandler) {
        LogUtil.verbose(LOG_TAG, url);
        try {
            client.delete(url, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as get, but the handler receives the body parsed as JSON.
     */
    public static void getJson(String url, JsonHttpResponseHandler jsonHandler) {
        LogUtil.verbose(LOG_TAG, url);
        try {
            client.get(url, jsonHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getBinary(String url, BinaryHttpResponseHandler binaryHandler) {
        LogUtil.verbose(LOG_TAG, url);
        try {
            client.get(url, binaryHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
