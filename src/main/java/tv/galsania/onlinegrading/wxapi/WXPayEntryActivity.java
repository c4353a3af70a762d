/*
 * Handles the WeChat SDK's callback for payment and login responses the same way as the general
 * entry activity. The intent goes to handleIntent, and a response of either known type is passed
 * to its listener from WeChatManager. Here finish is called only inside those two cases.
 */
package tv.galsania.onlinegrading.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import tv.galsania.onlinegrading.connect.WeChatManager;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	WeChatManager.getApi(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This keeps getIntent pointing at the newest delivery, so handleIntent parses that intent
        // rather than the one that first launched the activity.
        setIntent(intent);
        WeChatManager.getApi(this).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

        // Requests have no case of their own, so they are ignored.
        switch (baseReq.getType()) {
        default:
            break;
        }
    }

	@Override
	public void onResp(BaseResp baseResp) {

        switch (baseResp.getType()) {
            //微信认证、回调
            case ConstantsAPI.COMMAND_SENDAUTH: {
                WeChatManager.RespListener listener = WeChatManager.getAuthListener();
                if (listener != null) {
                    listener.onResp(baseResp);
                }
                finish();
                break;
            }

            //微信支付、回调
            case ConstantsAPI.COMMAND_PAY_BY_WX: {
                WeChatManager.RespListener listener = WeChatManager.getPayListener();
                if (listener != null) {
                    listener.onResp(baseResp);
                }
                finish();
                break;
            }
            // Response types other than auth and pay reach this branch without calling finish, so
            // the activity stays open.
            default:
                break;
        }
	}
}
