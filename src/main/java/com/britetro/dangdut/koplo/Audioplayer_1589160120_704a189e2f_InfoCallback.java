package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_704a189e2f_InfoCallback implements TrackInfoCallback {
  final Audioplayer this$0;
  final AudioItem item;

  Audioplayer_1589160120_704a189e2f_InfoCallback(
    Audioplayer activity, AudioItem item) {
    this.this$0 = activity;
    this.item = item;
  }

  /**
   * A null info clears artist, album and title to empty strings, so values from the previous track
   * do not carry over. Name and path always come from the item. infoReady is set before the
   * views refresh.
   */
  @Override
  public final void onTrackInfo(TrackInfo info) {
    this.this$0.removeDialog(3);
    Audioplayer.stopInfoLookup(this.this$0);
    this.this$0.itemName = this.item.name;
    if (info != null) {
      this.this$0.infoArtist = info.artist;
      this.this$0.infoAlbum = info.album;
      this.this$0.infoTitle = info.title;
    } else {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoTitle = "";
    }
    this.this$0.infoExtra = "";
    this.this$0.itemPath = this.item.path;
    Audioplayer.updateInfoText(this.this$0);
    this.this$0.infoReady = true;
    Audioplayer.refreshControls(this.this$0);
    this.this$0.showDialog(2);
  }
}
