package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160120_4d08639900_InfoFailureRunnable implements Runnable {
    final Audioplayer this$0;

    Audioplayer_1589160120_4d08639900_InfoFailureRunnable(Audioplayer paramAudioplayer_1589160120_main) {
        this$0 = paramAudioplayer_1589160120_main;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Removes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG). No track
        // fields are set.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
