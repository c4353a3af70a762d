/*
 * Updates the owner's status icon from connectivity broadcasts. When the broadcast says there is
 * no connectivity, it sets image level 100, logs, and shows a long error toast. When Ethernet is
 * connected, it sets image level 1000. Any other broadcast leaves the icon unchanged.
 */
package tv.galsania.onlinegrading.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import tv.galsania.onlinegrading.R;

import jalrovio.util.LogUtil;

class ConnectivityReceiver extends BroadcastReceiver {
    final NetworkStatusIndicator owner;

    ConnectivityReceiver(NetworkStatusIndicator networkStatusIndicator) {
        this.owner = networkStatusIndicator;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to false, so only broadcasts that explicitly report lost
        // connectivity take this branch.
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            owner.indicator.setImageLevel(100);
            LogUtil.verbose(NetworkStatusIndicator.TAG, "connect state:false");
            Toast.makeText(context, R.string.error_network, Toast.LENGTH_LONG).show();
        } else if (NetworkStatusIndicator.isEthernetConnected(context)) {
            // This is the same Ethernet level that WifiStateReceiver sets, so both receivers agree
            // on how a wired connection is shown.
            owner.indicator.setImageLevel(1000);
            LogUtil.verbose(NetworkStatusIndicator.TAG, "ethernet:true");
        }
    }

}
