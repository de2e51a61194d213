package com.britetro.dangdut.koplo;

/**
 * Binds one AudioItem to the track callbacks so that handleTrackResult knows which item a result
 * belongs to.
 */
final class AudioItemTrackListener
  implements TrackListeners.TrackListener
{
  final Audioplayer_1589160120_0cfd51f536 outer;
  final AudioItem item;

  AudioItemTrackListener(Audioplayer_1589160120_0cfd51f536 paramOuter, AudioItem paramAudioItem)
  {
    this.outer = paramOuter;
    this.item = paramAudioItem;
  }

  @Override
  public final void onResult(TrackResult paramTrackResult)
  {
    this.outer.handleTrackResult(this.item, paramTrackResult);
  }

  @Override
  public final void onMessage(String paramString, int paramInt)
  {
    // only messages with code -3 or -1 are kept
    if ((paramInt == -3) || (paramInt == -1)) {
      this.outer.trackMessage = paramString;
    }
  }
}
