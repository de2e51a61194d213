/*
 * Failure path of the info lookup: removes dialog 3 and shows a long toast, leaving infoReady, the
 * lookup and every track field as they were.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160120_35273e894b_InfoFailureRunnable
  implements Runnable
{
  final Audioplayer audioplayer;

  Audioplayer_1589160120_35273e894b_InfoFailureRunnable(Audioplayer audioplayer)
  {
    this.audioplayer = audioplayer;
  }

  @Override
  public final void run()
  {
    // Dialog 3 is removed before the toast.
    audioplayer.removeDialog(3);
    Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
