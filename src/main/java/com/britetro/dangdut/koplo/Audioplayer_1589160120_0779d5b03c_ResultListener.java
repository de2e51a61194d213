/*
 * Listener tied to one Audioplayer and one AudioItem. Each track result goes, with that item, to
 * Audioplayer.playResult, and an error message is kept in errorText only when its code is -3 or
 * -1.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_0779d5b03c_ResultListener implements TrackListeners.TrackListener
{
  final Audioplayer activity;
  final AudioItem item;

  Audioplayer_1589160120_0779d5b03c_ResultListener(Audioplayer activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackResult(TrackResult result)
  {
    Audioplayer.playResult(this.activity, this.item, result);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Any other status code leaves errorText unchanged.
    if (code == -3 || code == -1)
      this.activity.errorText = message;
  }
}
