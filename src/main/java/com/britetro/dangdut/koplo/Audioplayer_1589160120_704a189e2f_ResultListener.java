/*
 * Passes each track result for the stored AudioItem to Audioplayer.playResult, and records an
 * error message in errorText only for codes -3 and -1; other codes change nothing.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_704a189e2f_ResultListener implements TrackListeners.TrackListener {
  final Audioplayer outer;
  final AudioItem item;

  Audioplayer_1589160120_704a189e2f_ResultListener(
    Audioplayer outer, AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onTrackResult(TrackResult result) {
    Audioplayer.playResult(this.outer, this.item, result);
  }

  @Override
  public final void onError(String message, int code) {
    if ((code == -3) || (code == -1)) {
      this.outer.errorText = message;
    }
  }
}
