/*
 * Failure path of the track info lookup: it drops dialog 3 and reports the failure in a toast,
 * leaving the activity's track fields untouched.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast.
 */
final class Audioplayer_1589160120_0779d5b03c_InfoFailureRunnable
  implements Runnable
{
  final Audioplayer activity;

  Audioplayer_1589160120_0779d5b03c_InfoFailureRunnable(Audioplayer activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
