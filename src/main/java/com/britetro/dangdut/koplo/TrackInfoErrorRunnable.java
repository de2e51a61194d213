/*
 * Reports a failed track-info lookup by closing dialog 3 and showing a long toast, with the player
 * as the toast's Context.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audioplayer outer;
    TrackInfoErrorRunnable(Audioplayer outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // Dialog 3 is dismissed first.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
