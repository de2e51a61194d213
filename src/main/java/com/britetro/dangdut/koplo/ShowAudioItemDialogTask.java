package com.britetro.dangdut.koplo;

final class ShowAudioItemDialogTask
  implements Runnable
{
  final Audioplayer outer;
  final AudioItem item;

  ShowAudioItemDialogTask(Audioplayer outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  /**
   * Shows dialog 2 with only the title and url. Unlike AudioItemTrackInfoCallback, this calls
   * refreshControls before the fields are filled.
   */
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Audioplayer.stopInfoLookup(this.outer);
    Audioplayer.refreshControls(this.outer);
    this.outer.itemName = this.item.name;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoTitle = "";
    this.outer.infoExtra = "";
    this.outer.itemPath = this.item.path;
    Audioplayer.updateInfoText(this.outer);
    this.outer.infoReady = true;
    this.outer.showDialog(2);
  }
}
