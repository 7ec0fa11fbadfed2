/*
 * Reports whether the device is on Wi-Fi by asking ConnectivityManager for the active network,
 * then checking that it is connected and of the Wi-Fi type. A missing service, no active network,
 * or a connected mobile network all give false.
 */
package com.quatetra.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** True when the active network is a connected Wi-Fi network. */
    @SuppressWarnings("deprecation")
    public static boolean isConnectedWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
