package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_704a189e2f$18 implements Runnable {
  final Audioplayer_1589160120_704a189e2f this$0;
  final AudioItem item;

  Audioplayer_1589160120_704a189e2f$18(
    Audioplayer_1589160120_704a189e2f activity, AudioItem item) {
    this.this$0 = activity;
    this.item = item;
  }

  /**
   * Same result as a null-metadata callback, except the views refresh before the fields change and
   * before trackInfoReady is set.
   */
  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    this.this$0.cancelTrackInfoRequest();
    this.this$0.refreshTrackInfoViews();
    this.this$0.trackTitle = this.item.title;
    this.this$0.trackArtist = "";
    this.this$0.trackAlbum = "";
    this.this$0.trackYear = "";
    this.this$0.trackComment = "";
    this.this$0.trackUrl = this.item.url;
    this.this$0.updateTrackInfo();
    this.this$0.trackInfoReady = true;
    this.this$0.showDialog(2);
  }
}
