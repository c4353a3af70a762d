/*
 * Passes the user info reply to WeChatLogin.handleUserInfo; on failure the listener, if set,
 * always gets onError, with null as the message when there is no response body.
 */
package tv.galsania.onlinegrading.connect.login.wechat;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class UserInfoHandler extends AsyncHttpResponseHandler {
	final WeChatLogin owner;
	
	UserInfoHandler(WeChatLogin owner) {
		this.owner = owner;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		owner.handleUserInfo(new String(responseBody));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (null != owner.listener) {
			owner.listener.onError(null != responseBody ? new String(responseBody) : null);
		}
	}
	
}
