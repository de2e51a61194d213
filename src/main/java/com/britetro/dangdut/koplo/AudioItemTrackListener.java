package com.britetro.dangdut.koplo;

/**
 * Binds one AudioItem to the track callbacks so that playResult knows which item a result
 * belongs to.
 */
final class AudioItemTrackListener
  implements TrackListeners.TrackListener
{
  final Audioplayer outer;
  final AudioItem item;

  AudioItemTrackListener(Audioplayer outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onTrackResult(TrackResult result)
  {
    Audioplayer.playResult(this.outer, this.item, result);
  }

  @Override
  public final void onError(String message, int code)
  {
    // only messages with code -3 or -1 are kept
    if ((code == -3) || (code == -1)) {
      this.outer.errorText = message;
    }
  }
}
