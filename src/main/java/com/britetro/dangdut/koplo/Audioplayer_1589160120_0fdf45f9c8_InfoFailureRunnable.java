/*
 * Removes dialog 3 and shows a long toast when track info cannot be loaded; lookup state and track
 * fields stay unchanged.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160120_0fdf45f9c8_InfoFailureRunnable implements Runnable {
	final Audioplayer outer;

	Audioplayer_1589160120_0fdf45f9c8_InfoFailureRunnable (Audioplayer outer) {
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
