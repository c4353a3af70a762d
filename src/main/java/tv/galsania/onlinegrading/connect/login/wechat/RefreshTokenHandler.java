/*
 * Sends a refreshed token reply through handleAccessToken, so it is parsed and followed by a user
 * info request just like a first login; failures are ignored and the listener hears nothing.
 */
package tv.galsania.onlinegrading.connect.login.wechat;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class RefreshTokenHandler extends AsyncHttpResponseHandler {
	final WeChatLogin owner;
	
	RefreshTokenHandler(WeChatLogin owner) {
		this.owner = owner;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		owner.handleAccessToken(new String(responseBody));		
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

	}
	
}
