/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class TrackInfoErrorToastTask
  implements Runnable
{
  final Audioplayer outer;

  TrackInfoErrorToastTask(Audioplayer outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // Closes dialog 3 first.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
