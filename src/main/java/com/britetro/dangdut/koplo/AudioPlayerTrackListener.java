package com.britetro.dangdut.koplo;

final class AudioPlayerTrackListener
  implements TrackListeners.TrackListener
{
  final Audioplayer activity;
  final AudioItem item;

  AudioPlayerTrackListener(Audioplayer paramAudioPlayerActivity, AudioItem paramAudioItem)
  {
    this.activity = paramAudioPlayerActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackResult(TrackResult paramTrackResult)
  {
    // Passes on the item captured when the listener was created.
    Audioplayer.playResult(this.activity, this.item, paramTrackResult);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only status codes -3 and -1 store the message; all other codes are ignored.
    if ((paramInt == -3) || (paramInt == -1))
      this.activity.errorText = paramString;
  }
}
