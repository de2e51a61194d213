package com.britetro.dangdut.koplo;

/**
 * Passes track results on to the activity. Only status codes -3 and -1 keep their message.
 */
final class Audioplayer_1589160120_0779d5b03c_ResultListener implements TrackListeners.TrackListener
{
  final Audioplayer activity;
  final AudioItem item;

  Audioplayer_1589160120_0779d5b03c_ResultListener(Audioplayer paramAudioplayer, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackResult(TrackResult paramTrackResult)
  {
    Audioplayer.playResult(this.activity, this.item, paramTrackResult);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Any other status code leaves errorText unchanged.
    if ((paramInt == -3) || (paramInt == -1))
      this.activity.errorText = paramString;
  }
}
