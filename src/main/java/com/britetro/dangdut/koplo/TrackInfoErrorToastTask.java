package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class TrackInfoErrorToastTask
  implements Runnable
{
  final Audioplayer outer;

  TrackInfoErrorToastTask(Audioplayer paramOuter)
  {
    this.outer = paramOuter;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // Closes dialog 3 first. 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
