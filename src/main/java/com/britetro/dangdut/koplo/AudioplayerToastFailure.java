/*
 * Runnable that closes the Audioplayer's dialog 3 and shows a long toast saying the track info
 * could not be fetched.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class AudioplayerToastFailure implements Runnable {
	final Audioplayer audioplayer;

	AudioplayerToastFailure(
			Audioplayer audioplayer) {
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
