package com.britetro.dangdut.koplo;

/**
 * Fills the activity's info fields for one AudioItem and switches from dialog 3 to dialog 2.
 */
final class AudioItemTrackInfoCallback
  implements TrackInfoCallback
{
  final Audioplayer_1589160120_0cfd51f536 outer;
  final AudioItem item;

  AudioItemTrackInfoCallback(Audioplayer_1589160120_0cfd51f536 paramOuter, AudioItem paramAudioItem)
  {
    this.outer = paramOuter;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.outer.removeDialog(3);
    Audioplayer_1589160120_0cfd51f536.stopTrackInfoLoading(this.outer);
    this.outer.infoTitle = this.item.title;
    // Without info, the fields are blanked so they keep no values from an earlier track.
    if (paramTrackInfo != null)
    {
      this.outer.infoArtist = paramTrackInfo.artist;
      this.outer.infoAlbum = paramTrackInfo.album;
      this.outer.infoGenre = paramTrackInfo.genre;
    } else {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoGenre = "";
    }
    this.outer.infoComment = "";

    this.outer.infoUrl = this.item.url;
    Audioplayer_1589160120_0cfd51f536.updateTrackInfo(this.outer);
    this.outer.trackInfoShown = true;
    Audioplayer_1589160120_0cfd51f536.prepareTrackInfoDialog(this.outer);
    this.outer.showDialog(2);
  }
}
