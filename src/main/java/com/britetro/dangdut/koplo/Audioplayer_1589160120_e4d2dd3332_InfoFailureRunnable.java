/*
 * Runnable that removes dialog 3 and shows unable_to_get_track_info as a long toast, without
 * touching the info fields.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160120_e4d2dd3332_InfoFailureRunnable implements Runnable {
    final Audioplayer owner;

    Audioplayer_1589160120_e4d2dd3332_InfoFailureRunnable(Audioplayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
