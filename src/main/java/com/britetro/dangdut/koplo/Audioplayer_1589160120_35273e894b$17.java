package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_35273e894b$17
  implements TrackInfoCallback
{
  final Audioplayer_1589160120_35273e894b audioplayer;
  final AudioItem item;

  Audioplayer_1589160120_35273e894b$17(Audioplayer_1589160120_35273e894b audioplayer, AudioItem item)
  {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo track)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    audioplayer.removeDialog(3);
    Audioplayer_1589160120_35273e894b.access$5300(audioplayer);
    audioplayer.infoTitle = item.title;
    // A null track leaves artist, album and genre as empty strings rather than null.
    if (track != null)
    {
      audioplayer.infoArtist = track.artist;
      audioplayer.infoAlbum = track.album;
      audioplayer.infoGenre = track.genre;
    }
    else
    {
      audioplayer.infoArtist = "";
      audioplayer.infoAlbum = "";
      audioplayer.infoGenre = "";
    }
    // The comment is always cleared, whatever the track holds.
    audioplayer.infoComment = "";
    audioplayer.infoPath = item.path;
    Audioplayer_1589160120_35273e894b.access$5100(audioplayer);
    // Set before showDialog so the pending flag is already true when dialog 2 is created.
    audioplayer.infoDialogPending = true;
    Audioplayer_1589160120_35273e894b.access$5500(audioplayer);
    audioplayer.showDialog(2);
  }
}
