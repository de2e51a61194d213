package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_704a189e2f_NoSourceRunnable implements Runnable {
  final Audioplayer this$0;
  final AudioItem item;

  Audioplayer_1589160120_704a189e2f_NoSourceRunnable(
    Audioplayer activity, AudioItem item) {
    this.this$0 = activity;
    this.item = item;
  }

  /**
   * Same result as a null-metadata callback, except the views refresh before the fields change and
   * before infoReady is set.
   */
  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Audioplayer.stopInfoLookup(this.this$0);
    Audioplayer.refreshControls(this.this$0);
    this.this$0.itemName = this.item.name;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoTitle = "";
    this.this$0.infoExtra = "";
    this.this$0.itemPath = this.item.path;
    Audioplayer.updateInfoText(this.this$0);
    this.this$0.infoReady = true;
    this.this$0.showDialog(2);
  }
}
