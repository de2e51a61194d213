package com.britetro.dangdut.koplo;

/**
 * Removes dialog 3, fills the info fields from the fetched track info, and only then shows dialog
 * 2.
 */
final class Audioplayer_1589160120_0779d5b03c_InfoCallback implements TrackInfoCallback
{
  final Audioplayer activity;
  final AudioItem item;

  Audioplayer_1589160120_0779d5b03c_InfoCallback(Audioplayer paramAudioplayer, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(3);
    Audioplayer.stopInfoLookup(this.activity);
    this.activity.itemName = this.item.name;
    // A null result blanks artist, album and title, so values from an earlier item are not shown.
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
