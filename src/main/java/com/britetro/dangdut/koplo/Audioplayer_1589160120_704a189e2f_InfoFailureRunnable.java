package com.britetro.dangdut.koplo;

import android.widget.Toast;

final class Audioplayer_1589160120_704a189e2f_InfoFailureRunnable implements Runnable {
  final Audioplayer this$0;

  Audioplayer_1589160120_704a189e2f_InfoFailureRunnable(Audioplayer activity) {
    this.this$0 = activity;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
