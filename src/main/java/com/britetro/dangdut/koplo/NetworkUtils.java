/*
 * Static check of the app context's ConnectivityManager for a connected network.
 */
package com.britetro.dangdut.koplo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** Whether the device has a connected network now. */
    public static boolean isAvailable() {
        final ConnectivityManager manager = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network counts as unavailable, and so does a network that is not yet
        // connected.
        return network != null && network.isConnected();
    }
}
