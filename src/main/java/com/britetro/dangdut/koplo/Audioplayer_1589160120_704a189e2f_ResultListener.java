package com.britetro.dangdut.koplo;

/**
 * Passes stream info for this item to the activity. Only status codes -3 and -1 keep their
 * message, and all other codes are dropped.
 */
final class Audioplayer_1589160120_704a189e2f_ResultListener implements TrackListeners.TrackListener {
  final Audioplayer this$0;
  final AudioItem item;

  Audioplayer_1589160120_704a189e2f_ResultListener(
    Audioplayer activity, AudioItem item) {
    this.this$0 = activity;
    this.item = item;
  }

  @Override
  public final void onTrackResult(TrackResult info) {
    Audioplayer.playResult(this.this$0, this.item, info);
  }

  @Override
  public final void onError(String message, int code) {
    if ((code == -3) || (code == -1)) {
      this.this$0.errorText = message;
    }
  }
}
