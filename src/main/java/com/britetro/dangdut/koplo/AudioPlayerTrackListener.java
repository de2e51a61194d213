/*
 * Passes a track lookup's result for one audio item to Audioplayer.playResult; on error codes -3
 * or -1 it keeps the message in the activity's errorText, and other codes are ignored.
 */
package com.britetro.dangdut.koplo;

final class AudioPlayerTrackListener
  implements TrackListeners.TrackListener
{
  final Audioplayer activity;
  final AudioItem item;

  AudioPlayerTrackListener(Audioplayer activity, AudioItem item)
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
    if ((code == -3) || (code == -1))
      this.activity.errorText = message;
  }
}
