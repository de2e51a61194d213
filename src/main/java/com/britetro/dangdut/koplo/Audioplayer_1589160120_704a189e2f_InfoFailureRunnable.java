/*
 * Reports a failed track info lookup: dialog 3 is removed, then a long toast appears; no track
 * field or infoReady flag changes.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160120_704a189e2f_InfoFailureRunnable implements Runnable {
  final Audioplayer outer;

  Audioplayer_1589160120_704a189e2f_InfoFailureRunnable(Audioplayer outer) {
    this.outer = outer;
  }

  @Override
  public final void run() {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
