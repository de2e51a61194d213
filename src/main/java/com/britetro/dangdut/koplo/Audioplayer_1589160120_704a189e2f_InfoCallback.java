package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_704a189e2f_InfoCallback implements TrackInfoCallback {
  final Audioplayer outer;
  final AudioItem item;

  Audioplayer_1589160120_704a189e2f_InfoCallback(
    Audioplayer outer, AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  /**
   * A null info clears artist, album and title to empty strings, so values from the previous track
   * do not carry over. Name and path always come from the item. infoReady is set before the
   * views refresh.
   */
  @Override
  public final void onTrackInfo(TrackInfo info) {
    this.outer.removeDialog(3);
    Audioplayer.stopInfoLookup(this.outer);
    this.outer.itemName = this.item.name;
    if (info != null) {
      this.outer.infoArtist = info.artist;
      this.outer.infoAlbum = info.album;
      this.outer.infoTitle = info.title;
    } else {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoTitle = "";
    }
    this.outer.infoExtra = "";
    this.outer.itemPath = this.item.path;
    Audioplayer.updateInfoText(this.outer);
    this.outer.infoReady = true;
    Audioplayer.refreshControls(this.outer);
    this.outer.showDialog(2);
  }
}
