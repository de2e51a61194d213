package com.britetro.dangdut.koplo;

final class ShowAudioItemDialogTask
  implements Runnable
{
  final Audioplayer_1589160120_0cfd51f536 outer;
  final AudioItem item;

  ShowAudioItemDialogTask(Audioplayer_1589160120_0cfd51f536 paramOuter, AudioItem paramAudioItem)
  {
    this.outer = paramOuter;
    this.item = paramAudioItem;
  }

  /**
   * Shows dialog 2 with only the title and url. Unlike AudioItemTrackInfoCallback, this calls
   * prepareTrackInfoDialog before the fields are filled.
   */
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Audioplayer_1589160120_0cfd51f536.stopTrackInfoLoading(this.outer);
    Audioplayer_1589160120_0cfd51f536.prepareTrackInfoDialog(this.outer);
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoGenre = "";
    this.outer.infoComment = "";
    this.outer.infoUrl = this.item.url;
    Audioplayer_1589160120_0cfd51f536.updateTrackInfo(this.outer);
    this.outer.trackInfoShown = true;
    this.outer.showDialog(2);
  }
}
