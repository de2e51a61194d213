/*
 * Runnable that removes dialog 3 from the owning Audioplayer and shows a long toast saying the
 * track info could not be fetched.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160119_7cad2af615ErrorToastRunnable implements Runnable {
    final Audioplayer outer;
    
    Audioplayer_1589160119_7cad2af615ErrorToastRunnable(Audioplayer parent)
    {
        outer = parent;
    }
    
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
