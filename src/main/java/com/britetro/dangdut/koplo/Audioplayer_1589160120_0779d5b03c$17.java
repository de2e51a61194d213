package com.britetro.dangdut.koplo;

/**
 * Removes dialog 3, fills the info fields from the fetched track info, and only then shows dialog
 * 2.
 */
final class Audioplayer_1589160120_0779d5b03c$17 implements TrackInfoCallback
{
  final Audioplayer_1589160120_0779d5b03c activity;
  final AudioItem item;

  Audioplayer_1589160120_0779d5b03c$17(Audioplayer_1589160120_0779d5b03c paramAudioplayer, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(3);
    Audioplayer_1589160120_0779d5b03c.access$5300(this.activity);
    this.activity.infoTitle = this.item.title;
    // A null result blanks artist, album and genre, so values from an earlier item are not shown.
    if (paramTrackInfo != null)
    {
      this.activity.infoArtist = paramTrackInfo.artist;
      this.activity.infoAlbum = paramTrackInfo.album;
      this.activity.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.description;
    Audioplayer_1589160120_0779d5b03c.access$5100(this.activity);
    this.activity.trackInfoReady = true;
    Audioplayer_1589160120_0779d5b03c.access$5500(this.activity);
    this.activity.showDialog(2);
  }
}
