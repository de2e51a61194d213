package com.britetro.dangdut.koplo;

final class TrackInfoFallbackTask
  implements Runnable
{
  final AudioPlayerActivity activity;
  final AudioItem item;

  TrackInfoFallbackTask(AudioPlayerActivity paramAudioPlayerActivity, AudioItem paramAudioItem)
  {
    this.activity = paramAudioPlayerActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    AudioPlayerActivity.hideProgress(this.activity);
    AudioPlayerActivity.resetPlayback(this.activity);
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoYear = "";
    this.activity.infoComment = "";
    this.activity.infoUri = this.item.uri;
    AudioPlayerActivity.updateTrackInfo(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
