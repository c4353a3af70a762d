/*
 * Keeps one process-wide WeChat IWXAPI, created on first use, plus one weakly held listener each
 * for login, share and payment responses. Setters replace the previous listener of that kind.
 * Getters return null when no listener was set or it has been garbage collected, so whoever
 * registers a listener must keep a strong reference to it until the response arrives.
 */
package tv.galsania.onlinegrading.connect;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

public class WeChatManager {
    private static IWXAPI api;

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
    public interface RespListener {
    	public void onResp(BaseResp resp);       
    }
    
    private static WeakReference<RespListener> authListener;
    private static WeakReference<RespListener> shareListener;
    private static WeakReference<RespListener> payListener;
   
    /**
     * The application context is used so the static field never holds an Activity, and registerApp
     * runs only on the call that creates the instance.
     */
    public static IWXAPI getApi(Context context) {
        if (null == api) {
        	api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, false);
        	api.registerApp(APP_ID);
        }
        return api;
    }
    
    public static void setAuthListener(RespListener listener) {
    	authListener = new WeakReference<RespListener>(listener);
    }
    
    public static void setShareListener(RespListener listener) {
    	shareListener = new WeakReference<RespListener>(listener);
    }
    
    public static RespListener getAuthListener() {
    	return null == authListener ? null : authListener.get();
    }
    
    public static RespListener getShareListener() {
    	return null == shareListener ? null : shareListener.get();
    }

    public static void setPayListener(RespListener listener) {
    	payListener = new WeakReference<RespListener>(listener);
    }

    public static RespListener getPayListener() {
    	return null == payListener ? null : payListener.get();
    }
    
    public static boolean isWeChatInstalled(Context context) {
    	return getApi(context).isWXAppInstalled();
    }
    
    /**
     * True only when the installed WeChat reports an API level at least the one the SDK requires
     * for payment.
     */
    public static boolean isApiSupported(Context context) {
    	return getApi(context).getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }
}
