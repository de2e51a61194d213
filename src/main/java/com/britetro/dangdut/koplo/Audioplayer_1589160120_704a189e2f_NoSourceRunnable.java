package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_704a189e2f_NoSourceRunnable implements Runnable {
  final Audioplayer outer;
  final AudioItem item;

  Audioplayer_1589160120_704a189e2f_NoSourceRunnable(
    Audioplayer outer, AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  /**
   * Same result as a null-metadata callback, except the views refresh before the fields change and
   * before infoReady is set.
   */
  @Override
  public final void run() {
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
