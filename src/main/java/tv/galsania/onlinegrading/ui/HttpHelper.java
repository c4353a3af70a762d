package tv.galsania.onlinegrading.ui;

import com.b.a.a.a_2;
import com.b.a.a.al;
import com.b.a.a.h;
import com.b.a.a.s;
import com.b.a.a.w;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import jalrovio.util.LogUtil;

public class HttpHelper {

    private final static String LOG_TAG = HttpHelper.class.getName();

    private static a_2 client = new a_2();

    static {
        client.b(45000);
        client.a(true);
    }

    /**
     * Example: get("")
     */
    public static void get(String url, h responseHandler) {
        LogUtil.verbose(LOG_TAG, url);
        try {
            client.b(url, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getWithRetries(String url, h responseHandler, int numRetries) {
        LogUtil.verbose(LOG_TAG, url);
        try {
            client.a(numRetries, url, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void post(String url, al params, h responseHandler) {
        LogUtil.verbose(LOG_TAG, url);
        if (params != null) {
            LogUtil.verbose(LOG_TAG, params.toString());
        }
        try {
            client.b(url, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postWithRetries(
            String url, al params, h responseHandler, int numRetries) {
        LogUtil.verbose(LOG_TAG, url);
        if (params != null) {
            LogUtil.verbose(LOG_TAG, params.toString());
        }
        try {
            client.a(numRetries, url, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postJsonWithRetries(
            String url, al params, w jsonParams, int numRetries) {
        LogUtil.verbose(LOG_TAG, url);
        if (params != null) {
            LogUtil.verbose(LOG_TAG, params.toString());
        }
        try {
            client.a(numRetries, url, params, jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postEntity(String url, Header[] headers, HttpEntity entity,
            h responseHandler) {
        LogUtil.verbose(LOG_TAG, url);
        try {
            client.a(null, url, headers, entity, null, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postEntityWithType(
            String url, Header[] headers, HttpEntity entity, String type,
            h responseHandler) {
        LogUtil.verbose(LOG_TAG, url);
        try {
            client.a(null, url, headers, entity, type, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelRequest(int contextHashCode) {
        LogUtil.verbose(LOG_TAG, "cancel");
        try {
            client.a(contextHashCode, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static a_2 getClient() {
        return client;
    }

    public static String resolveRedirect(String url) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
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

    public static void putWithRetries(String url, al params, h responseHandler,
            int numRetries) {
        LogUtil.verbose(LOG_TAG, url);
        if (params != null) {
            LogUtil.verbose(LOG_TAG, params.toString());
        }
        try {
            client.b(numRetries, url, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void delete(String url, h responseHandler) {
        LogUtil.verbose(LOG_TAG, url);
        try {
            client.c(url, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getJson(String url, w jsonParams) {
        LogUtil.verbose(LOG_TAG, url);
        try {
            client.b(url, jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getBinary(String url, s binaryHandler) {
        LogUtil.verbose(LOG_TAG, url);
        try {
            client.b(url, binaryHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
