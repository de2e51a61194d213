package com.britetro.dangdut.koplo;

/**
 * Passes track results on to the activity. Only status codes -3 and -1 keep their message.
 */
final class Audioplayer_1589160120_0779d5b03c$16 implements TrackFetcher.TrackListener
{
  final Audioplayer_1589160120_0779d5b03c activity;
  final AudioItem item;

  Audioplayer_1589160120_0779d5b03c$16(Audioplayer_1589160120_0779d5b03c paramAudioplayer, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackResult(TrackResult paramTrackResult)
  {
    Audioplayer_1589160120_0779d5b03c.access$3300(this.activity, this.item, paramTrackResult);
  }

  @Override
  public final void onTrackStatus(String paramString, int paramInt)
  {
    // Any other status code leaves trackStatusMessage unchanged.
    if ((paramInt == -3) || (paramInt == -1))
      this.activity.trackStatusMessage = paramString;
  }
}
