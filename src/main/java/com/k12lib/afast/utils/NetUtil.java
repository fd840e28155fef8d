/*
 * Reports whether the device has a connected network, judged from the active network of the system
 * ConnectivityManager.
 */
package com.k12lib.afast.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state. */
public class NetUtil {
    /** true when a network is connected */
    public static boolean checkNet(Context ctx) {
        // A null context answers false instead of throwing.
        if (ctx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network also gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
