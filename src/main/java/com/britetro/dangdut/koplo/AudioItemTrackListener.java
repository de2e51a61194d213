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

  AudioItemTrackListener(Audioplayer paramOuter, AudioItem paramAudioItem)
  {
    this.outer = paramOuter;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackResult(TrackResult paramTrackResult)
  {
    Audioplayer.playResult(this.outer, this.item, paramTrackResult);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // only messages with code -3 or -1 are kept
    if ((paramInt == -3) || (paramInt == -1)) {
      this.outer.errorText = paramString;
    }
  }
}
