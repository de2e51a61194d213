package com.britetro.dangdut.koplo;

/**
 * Used when there is no track info: only title and description are filled and the rest are blank.
 * Unlike the info callback, access$5500 runs before the fields are set.
 */
final class Audioplayer_1589160120_0779d5b03c$18
  implements Runnable
{
  final Audioplayer_1589160120_0779d5b03c activity;
  final AudioItem item;

  Audioplayer_1589160120_0779d5b03c$18(Audioplayer_1589160120_0779d5b03c paramAudioplayer, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audioplayer_1589160120_0779d5b03c.access$5300(this.activity);
    Audioplayer_1589160120_0779d5b03c.access$5500(this.activity);
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.description;
    Audioplayer_1589160120_0779d5b03c.access$5100(this.activity);
    this.activity.trackInfoReady = true;
    this.activity.showDialog(2);
  }
}
