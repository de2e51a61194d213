package com.britetro.dangdut.koplo;

final class TrackInfoLoadedCallback
  implements TrackInfoCallback
{
  final Audioplayer activity;
  final AudioItem item;

  TrackInfoLoadedCallback(Audioplayer paramAudioPlayerActivity, AudioItem paramAudioItem)
  {
    this.activity = paramAudioPlayerActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(3);
    Audioplayer.stopInfoLookup(this.activity);
    this.activity.itemName = this.item.name;
    if (paramTrackInfo != null)
    {
      this.activity.infoArtist = paramTrackInfo.artist;
      this.activity.infoAlbum = paramTrackInfo.album;
      this.activity.infoTitle = paramTrackInfo.title;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoTitle = "";
    }
    this.activity.infoExtra = "";
    this.activity.itemPath = this.item.path;
    Audioplayer.updateInfoText(this.activity);
    this.activity.infoReady = true;
    Audioplayer.refreshControls(this.activity);
    this.activity.showDialog(2);
  }
}
