/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info message as a long toast,
 * leaving every info field and infoReady untouched.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160120_7919a8eb0e_InfoFailureRunnable
    implements Runnable
{

    final Audioplayer audioplayer;

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1589160120_7919a8eb0e_InfoFailureRunnable(Audioplayer audioplayer)
    {
        this.audioplayer = audioplayer;
    }
}
