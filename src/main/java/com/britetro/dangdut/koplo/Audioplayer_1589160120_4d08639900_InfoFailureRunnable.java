package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160120_4d08639900_InfoFailureRunnable implements Runnable {
    final Audioplayer outer;

    Audioplayer_1589160120_4d08639900_InfoFailureRunnable(Audioplayer outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Removes dialog 3 and shows a long toast. No track fields are set.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
