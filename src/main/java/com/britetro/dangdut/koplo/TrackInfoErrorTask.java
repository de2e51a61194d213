/*
 * Runnable that dismisses the activity's dialog 3 and shows a long toast saying track info could
 * not be fetched.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class TrackInfoErrorTask
  implements Runnable
{
  final Audioplayer activity;

  TrackInfoErrorTask(Audioplayer activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    // Dialog 3 closes and no info dialog opens.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
