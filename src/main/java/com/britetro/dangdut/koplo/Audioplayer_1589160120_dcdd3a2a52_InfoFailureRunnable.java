/*
 * Runnable that closes dialog 3 and shows unable_to_get_track_info as a long toast; no info field
 * or infoReady is changed.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160120_dcdd3a2a52_InfoFailureRunnable implements Runnable {

    final Audioplayer activity;

    Audioplayer_1589160120_dcdd3a2a52_InfoFailureRunnable(Audioplayer activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
