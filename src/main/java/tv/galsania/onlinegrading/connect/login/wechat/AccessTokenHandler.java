/*
 * Handles the reply to the access token request. A success hands the body text, decoded with the
 * platform default charset, to WeChatLogin.handleAccessToken. A failure reaches the listener only
 * when both a listener and a response body exist.
 */
package tv.galsania.onlinegrading.connect.login.wechat;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class AccessTokenHandler extends AsyncHttpResponseHandler {
	final WeChatLogin owner;

	AccessTokenHandler(WeChatLogin owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		owner.handleAccessToken(new String(responseBody));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (null != owner.listener && null != responseBody) {
			owner.listener.onError(new String(responseBody));
		}
	}

}
