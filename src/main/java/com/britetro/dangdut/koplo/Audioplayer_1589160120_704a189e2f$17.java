package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_704a189e2f$17 implements MetadataCallback {
  final Audioplayer_1589160120_704a189e2f this$0;
  final AudioItem item;

  Audioplayer_1589160120_704a189e2f$17(
    Audioplayer_1589160120_704a189e2f activity, AudioItem item) {
    this.this$0 = activity;
    this.item = item;
  }

  /**
   * A null info clears artist, album and year to empty strings, so values from the previous track
   * do not carry over. Title and url always come from the item. trackInfoReady is set before the
   * views refresh.
   */
  @Override
  public final void onMetadata(TrackInfo info) {
    this.this$0.removeDialog(3);
    this.this$0.cancelTrackInfoRequest();
    this.this$0.trackTitle = this.item.title;
    if (info != null) {
      this.this$0.trackArtist = info.artist;
      this.this$0.trackAlbum = info.album;
      this.this$0.trackYear = info.year;
    } else {
      this.this$0.trackArtist = "";
      this.this$0.trackAlbum = "";
      this.this$0.trackYear = "";
    }
    this.this$0.trackComment = "";
    this.this$0.trackUrl = this.item.url;
    this.this$0.updateTrackInfo();
    this.this$0.trackInfoReady = true;
    this.this$0.refreshTrackInfoViews();
    this.this$0.showDialog(2);
  }
}
