package com.britetro.dangdut.koplo;

final class TrackInfoLoadedCallback
  implements TrackInfoCallback
{
  final AudioPlayerActivity activity;
  final AudioItem item;

  TrackInfoLoadedCallback(AudioPlayerActivity paramAudioPlayerActivity, AudioItem paramAudioItem)
  {
    this.activity = paramAudioPlayerActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(3);
    AudioPlayerActivity.hideProgress(this.activity);
    this.activity.infoTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.activity.infoArtist = paramTrackInfo.artist;
      this.activity.infoAlbum = paramTrackInfo.album;
      this.activity.infoYear = paramTrackInfo.year;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoYear = "";
    }
    this.activity.infoComment = "";
    this.activity.infoUri = this.item.uri;
    AudioPlayerActivity.updateTrackInfo(this.activity);
    this.activity.showingTrackInfo = true;
    AudioPlayerActivity.resetPlayback(this.activity);
    this.activity.showDialog(2);
  }
}
