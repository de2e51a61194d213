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
        // Removes dialog 3, then shows a toast whose duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
