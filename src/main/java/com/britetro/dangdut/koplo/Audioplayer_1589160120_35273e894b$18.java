package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_35273e894b$18
  implements Runnable
{
  final Audioplayer_1589160120_35273e894b audioplayer;
  final AudioItem item;

  Audioplayer_1589160120_35273e894b$18(Audioplayer_1589160120_35273e894b audioplayer, AudioItem item)
  {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    audioplayer.removeDialog(3);
    Audioplayer_1589160120_35273e894b.access$5300(audioplayer);
    Audioplayer_1589160120_35273e894b.access$5500(audioplayer);
    audioplayer.infoTitle = item.title;
    audioplayer.infoArtist = "";
    audioplayer.infoAlbum = "";
    audioplayer.infoGenre = "";
    audioplayer.infoComment = "";
    audioplayer.infoPath = item.path;
    Audioplayer_1589160120_35273e894b.access$5100(audioplayer);
    // Set before showDialog so the pending flag is already true when dialog 2 is created.
    audioplayer.infoDialogPending = true;
    audioplayer.showDialog(2);
  }
}
