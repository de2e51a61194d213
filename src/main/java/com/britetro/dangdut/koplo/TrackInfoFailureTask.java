package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class TrackInfoFailureTask implements Runnable {
    /**
     * Shows a warning toast if it can't get track info.
     */
    final Audioplayer owner;

    TrackInfoFailureTask(Audioplayer owner2) {
        owner = owner2;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed on this failure path just as on the success paths.
        owner.removeDialog(3);
        Audioplayer audioplayer_1589160119_296ac41518 = owner;
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(audioplayer_1589160119_296ac41518, R.string.unable_to_get_track_info, 1)
                .show();
    }
}
