/*
 * Takes down dialog 3, then shows the unable_to_get_track_info message as a long toast over the
 * activity, leaving every info field untouched.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_PlayerActivity_InfoFailureRunnable implements Runnable
{
    final Audioplayer activity;
    
    Audioplayer_PlayerActivity_InfoFailureRunnable(final Audioplayer activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
