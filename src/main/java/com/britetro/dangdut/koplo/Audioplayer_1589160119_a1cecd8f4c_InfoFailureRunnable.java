/*
 * Ends a failed info lookup: it closes dialog 3 and shows a long toast, leaving the player's info
 * fields and infoReady untouched.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160119_a1cecd8f4c_InfoFailureRunnable implements Runnable {
	final Audioplayer outer;

	Audioplayer_1589160119_a1cecd8f4c_InfoFailureRunnable(Audioplayer outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
