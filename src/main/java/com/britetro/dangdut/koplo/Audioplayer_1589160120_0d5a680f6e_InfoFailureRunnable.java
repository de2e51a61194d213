/*
 * Handles a failed track info lookup by removing dialog 3 and showing a long toast, without
 * calling stopInfoLookup or changing infoReady or any track field.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160120_0d5a680f6e_InfoFailureRunnable implements Runnable
{
    final Audioplayer activity;
    
    Audioplayer_1589160120_0d5a680f6e_InfoFailureRunnable(final Audioplayer activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed and dialog 2 is not shown.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
