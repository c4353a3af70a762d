/*
 * Runs the WeChat OAuth login as a chain of callbacks. login sends an authorization request tagged
 * with a random state, and onResp checks that state and trades the returned code for an access
 * token. handleAccessToken stores the token and requests the user's profile. handleUserInfo saves
 * the refresh token, expiry and openid to AppPrefs and hands the parsed user to the listener. Each
 * step starts only from the previous step's reply, which is what makes sure accessToken is set
 * before handleUserInfo reads it.
 */
package tv.galsania.onlinegrading.connect.login.wechat;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.google.gson.GsonBuilder;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;

import tv.galsania.onlinegrading.connect.WeChatManager;
import tv.galsania.onlinegrading.connect.login.LoginBase;
import tv.galsania.onlinegrading.struct.bean.AccessTokenBean;
import tv.galsania.onlinegrading.struct.bean.UserInfoBean;
import tv.galsania.onlinegrading.struct.impl.StructSession;
import tv.galsania.onlinegrading.ui.AppPrefs;
import tv.galsania.onlinegrading.ui.HttpHelper;

public class WeChatLogin extends LoginBase implements WeChatManager.RespListener {
	public static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
	public static final String REFRESH_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
	public static final String CHECK_TOKEN_URL = "https://api.weixin.qq.com/sns/auth";
	public static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";
	
	static final String TAG = WeChatLogin.class.getName();

	/**
	 * State of the most recent request; a second login call overwrites it, so the reply to the
	 * earlier request is then rejected.
	 */
	private String pendingState;  
    
	private AccessTokenBean accessToken;
	private UserInfoBean userInfo;
	
	public WeChatLogin() {
		// The manager holds this object only weakly, so the caller must keep it alive until WeChat
		// replies, and creating another WeChatLogin replaces this one as the auth listener.
		WeChatManager.setAuthListener(this);
	}
	
	@Override
	public void login(Activity activity, LoginListener listener) {
		super.login(activity, listener);
		
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		StructSession session = new StructSession();
		// The state is the session id followed by the decimal text of a random int, which may be
		// negative: session "s1" and -42 give "s1-42".
		req.state = pendingState = session.getSessionId() + String.valueOf(new SecureRandom().nextInt());
		WeChatManager.getApi(activity).sendReq(req);
	}	

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK continues; any other code falls through to default and the listener is not
		// called.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK: {
		    SendAuth.Resp sendResp = (SendAuth.Resp)resp;
		    if (!sendResp.state.equals(pendingState)) {
		    	if (null != listener) {
		    		listener.onError(null);		    		
		    	}
		    	return;
		    }
		    
		    requestAccessToken(sendResp.code);
			} break;
		default:
			break;
		}
	}
    
	private void requestAccessToken(String code) {
		RequestParams params = new RequestParams();
		params.put("appid", WeChatManager.APP_ID);
		params.put("secret", "YOUR_WECHAT_APP_SECRET");
		params.put("code", code);
		params.put("grant_type", "authorization_code");
		HttpHelper.post(ACCESS_TOKEN_URL, params, new AccessTokenHandler(this));
	}
		
	private void refreshAccessToken(String refreshToken) {
		RequestParams params = new RequestParams();
		params.put("appid", WeChatManager.APP_ID);
		params.put("grant_type", "refresh_token");
		params.put("refresh_token", refreshToken);
		HttpHelper.post(REFRESH_TOKEN_URL, params, new RefreshTokenHandler(this));
	}
	
	private void checkAccessToken(String token, String openId) {
		RequestParams params = new RequestParams();
		params.put("access_token", token);
		params.put("openid", openId);
		
		HttpHelper.post(CHECK_TOKEN_URL, params, new CheckTokenHandler(this));
	}
	
	private void requestUserInfo(String accessToken, String openId) {
		RequestParams params = new RequestParams();
		params.put("access_token", accessToken);
		params.put("openid", openId);
		HttpHelper.post(USER_INFO_URL, params, new UserInfoHandler(this));
	}

	final void handleUserInfo(String jsonString) {
		try {
			userInfo = new GsonBuilder().create().fromJson(jsonString, UserInfoBean.class);
			// The token is saved before the listener is called, so the listener already finds it
			// stored; a parse error or a null accessToken lands in the catch and reports
			// onError(null).
			AppPrefs.getInstance().saveWeixinToken(accessToken.refresh_token, accessToken.expireIn, accessToken.openid);
			if (null != listener) {					
				listener.onUserInfo(userInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (null != listener){
				listener.onError(null);
			}
		}
	}

	final void handleAccessToken(String jsonString) {
		try {
			accessToken = new GsonBuilder().create().fromJson(jsonString, AccessTokenBean.class);
			requestUserInfo(accessToken.access_token, accessToken.openid);
		} catch (Exception e) {
			e.printStackTrace();
			if (null != listener){
				listener.onError(null);
			}
		}
	}
}
