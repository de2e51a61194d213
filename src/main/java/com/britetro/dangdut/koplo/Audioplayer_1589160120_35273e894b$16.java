package com.britetro.dangdut.koplo;

/**
 * Listener bound to one player and one item, used to route track callbacks back to the player.
 */
final class Audioplayer_1589160120_35273e894b$16
  implements TrackListeners.TrackListener
{
  final Audioplayer_1589160120_35273e894b audioplayer;
  final AudioItem item;

  Audioplayer_1589160120_35273e894b$16(Audioplayer_1589160120_35273e894b audioplayer, AudioItem item)
  {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void onResult(TrackResult paramTrackResult)
  {
    // Forwards the result together with the item captured at construction.
    Audioplayer_1589160120_35273e894b.access$3300(audioplayer, item, paramTrackResult);
  }

  @Override
  public final void onMessage(String paramString, int paramInt)
  {
    // Only codes -3 and -1 are kept. All other messages are dropped.
    if ((paramInt == -3) || (paramInt == -1))
      audioplayer.lastMessage = paramString;
  }
}
