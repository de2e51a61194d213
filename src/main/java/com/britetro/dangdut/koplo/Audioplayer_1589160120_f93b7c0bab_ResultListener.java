/*
 * Listener for one AudioItem's track request. It sends results to Audioplayer.playResult and
 * stores some error messages in errorText.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_f93b7c0bab_ResultListener implements TrackListeners.TrackListener {

  final Audioplayer owner;
  final AudioItem ai;

  Audioplayer_1589160120_f93b7c0bab_ResultListener(Audioplayer owner, AudioItem audioItem) {
    this.owner = owner;
    ai = audioItem;
  }

  @Override
  public final void onTrackResult(TrackResult result) {

    // The AudioItem stored at construction is passed with the result.
    Audioplayer.playResult(owner, ai, result);
  }

  @Override
  public final void onError(String message, int code) {

    // the message is kept only for codes -3 and -1
    if (code == -3 || code == -1) {
      owner.errorText = message;
    }
  }
}
