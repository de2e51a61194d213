package com.britetro.dangdut.koplo;

final class AudioPlayerTrackListener
  implements TrackResolver.TrackListener
{
  final AudioPlayerActivity activity;
  final AudioItem item;

  AudioPlayerTrackListener(AudioPlayerActivity paramAudioPlayerActivity, AudioItem paramAudioItem)
  {
    this.activity = paramAudioPlayerActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onResult(TrackResult paramTrackResult)
  {
    // Passes on the item captured when the listener was created.
    AudioPlayerActivity.onTrackResult(this.activity, this.item, paramTrackResult);
  }

  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // Only status codes -3 and -1 store the message; all other codes are ignored.
    if ((paramInt == -3) || (paramInt == -1))
      this.activity.trackError = paramString;
  }
}
