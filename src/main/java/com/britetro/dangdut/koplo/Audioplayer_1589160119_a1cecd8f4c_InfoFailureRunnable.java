package com.britetro.dangdut.koplo;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user track info could not be fetched.
 */
final class Audioplayer_1589160119_a1cecd8f4c_InfoFailureRunnable implements Runnable {
	final /* synthetic */ Audioplayer this$;

	Audioplayer_1589160119_a1cecd8f4c_InfoFailureRunnable(Audioplayer this$) {
		this.this$ = this$;
	}

	@Override
	public final void run() {
		this.this$.removeDialog(3);
		// 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.this$, R.string.unable_to_get_track_info, 1).show();
	}
}
