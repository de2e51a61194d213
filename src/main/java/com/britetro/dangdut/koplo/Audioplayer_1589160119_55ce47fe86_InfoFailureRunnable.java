/*
 * Runnable that closes the player's dialog 3 and then shows a long toast saying track info could
 * not be fetched, with the player as the toast's context.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160119_55ce47fe86_InfoFailureRunnable implements
		Runnable {
    final Audioplayer player;

    Audioplayer_1589160119_55ce47fe86_InfoFailureRunnable(
			final Audioplayer player) {
		this.player = player;
	}

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
