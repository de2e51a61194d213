package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class TrackInfoErrorTask
  implements Runnable
{
  final Audioplayer activity;

  TrackInfoErrorTask(Audioplayer paramAudioPlayerActivity)
  {
    this.activity = paramAudioPlayerActivity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG; dialog 3 closes and no info dialog opens.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
