/*
 * Runnable that closes the player's dialog 3 and shows a long toast reporting that track info
 * could not be fetched.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160119_9b2e02f09c_InfoFailureRunnable implements Runnable {
    /**
     * The player activity, used both to remove the dialog and as the Context for the toast.
     */
    final Audioplayer audioplayer;

    Audioplayer_1589160119_9b2e02f09c_InfoFailureRunnable(Audioplayer audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        // Dialog 3 is removed first so it does not stay open.
        Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
