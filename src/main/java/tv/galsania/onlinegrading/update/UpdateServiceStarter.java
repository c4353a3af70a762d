/*
 * Helper that starts the update-check service with a "passive" flag that controls whether an "up
 * to date" result shows anything.
 */
package tv.galsania.onlinegrading.update;

import android.content.Context;
import android.content.Intent;

/**
 * <br></br>启动升级服务的帮助类<br></br>
 */

public class UpdateServiceStarter {

    static int notificationId = 1;

    /**
     * @param context
     * @param passive 是否是被动式启动升级检查；为false时，升级检查无新版本也有提示，
     *                为true时，升级检查无新版本没有任何提示
     */
    public static void startUpdateService(Context context, boolean passive) {

        // 启动升级服务
        Intent intent = new Intent(context, UpdateService.class);
        // The service reads this flag in onStartCommand. True keeps a check with no new version
        // silent.
        intent.putExtra("passive", passive);
        context.startService(intent);
    }
}
