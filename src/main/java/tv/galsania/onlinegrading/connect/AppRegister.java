/*
 * Broadcast receiver whose only job is to call WeChatManager.getApi, which creates and registers
 * the shared WeChat API on first use.
 */
package tv.galsania.onlinegrading.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WeChatManager.getApi(context);       
    }
}
