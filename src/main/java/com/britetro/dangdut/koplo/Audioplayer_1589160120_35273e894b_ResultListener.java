/*
 * Relays one AudioItem's track outcome to its Audioplayer. Results go to Audioplayer.playResult
 * with the item, while errors set errorText only for codes -3 and -1 and are otherwise dropped.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_35273e894b_ResultListener
  implements TrackListeners.TrackListener
{
  final Audioplayer audioplayer;
  final AudioItem item;

  Audioplayer_1589160120_35273e894b_ResultListener(Audioplayer audioplayer, AudioItem item)
  {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void onTrackResult(TrackResult result)
  {
    Audioplayer.playResult(audioplayer, item, result);
  }

  @Override
  public final void onError(String message, int code)
  {
    if ((code == -3) || (code == -1))
      audioplayer.errorText = message;
  }
}
