package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160119_9b2e02f09c_InfoFailureRunnable implements Runnable {
    final Audioplayer audioplayer;

    Audioplayer_1589160119_9b2e02f09c_InfoFailureRunnable(Audioplayer audioplayer_1589160119_9b2e02f09c) {
        this.audioplayer = audioplayer_1589160119_9b2e02f09c;
    }

    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG; dialog 3 is removed first so it does not stay open.
        Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, 1).show();
    }
}
