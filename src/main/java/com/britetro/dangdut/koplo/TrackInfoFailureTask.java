package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class TrackInfoFailureTask implements Runnable {
    /**
     * Shows a warning toast if it can't get track info.
     */
    final Audioplayer owner;

    TrackInfoFailureTask(Audioplayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed on this failure path just as on the success paths.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
