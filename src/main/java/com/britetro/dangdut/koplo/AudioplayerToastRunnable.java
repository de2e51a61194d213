/*
 * Runs on the owner activity to close dialog 3, then shows a long toast saying track info could
 * not be obtained.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class AudioplayerToastRunnable implements Runnable
{
    final Audioplayer owner;

    AudioplayerToastRunnable(Audioplayer owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
