/*
 * Reads errcode from the token check reply and only logs: 0 logs a success line, other codes log
 * nothing, and a missing errcode logs a parse error. No listener is called, so a token check never
 * changes the login result.
 */
package tv.galsania.onlinegrading.connect.login.wechat;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import jalrovio.util.LogUtil;

class CheckTokenHandler extends JsonHttpResponseHandler {
	final WeChatLogin owner;
	
	CheckTokenHandler(WeChatLogin owner) {
		this.owner = owner;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		try {
			int code = response.getInt("errcode");
			if (0 == code) {
				LogUtil.error(WeChatLogin.TAG, "checkAccessToken ok");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.error(WeChatLogin.TAG, "checkAccessToken parse error");
		}
	}
}
