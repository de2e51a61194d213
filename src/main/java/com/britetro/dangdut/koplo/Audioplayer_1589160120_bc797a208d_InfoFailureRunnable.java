package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160120_bc797a208d_InfoFailureRunnable
  implements Runnable
{
  final Audioplayer this$0;

  Audioplayer_1589160120_bc797a208d_InfoFailureRunnable(Audioplayer paramAudioplayer_1589160120_bc797a208d)
  {
    this.this$0 = paramAudioplayer_1589160120_bc797a208d;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // Removes dialog 3 and shows a long toast, since duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
