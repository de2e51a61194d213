/*
 * Runnable for a failed track info fetch: it closes dialog 3 on the owner and shows a long error
 * toast.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160119_b5f85f10ef_InfoFailureRunnable implements Runnable
{
    final Audioplayer owner;
    
    Audioplayer_1589160119_b5f85f10ef_InfoFailureRunnable(final Audioplayer owner) {
        this.owner = owner;
    }
    
    /**
     * Toast.makeText needs a thread with a Looper, so this must run on the UI thread.
     */
    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // Dialog 3 is removed before the toast.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
