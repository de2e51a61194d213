package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audioplayer outer;
    TrackInfoErrorRunnable(Audioplayer outerVar) {
        this.outer = outerVar;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // Dialog 3 is dismissed first. Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
