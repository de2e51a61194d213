/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160120_f93b7c0bab_InfoFailureRunnable implements Runnable {

  final Audioplayer owner;

  Audioplayer_1589160120_f93b7c0bab_InfoFailureRunnable(Audioplayer owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {

    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
