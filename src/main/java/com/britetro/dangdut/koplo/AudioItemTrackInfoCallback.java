/*
 * Receives the looked-up track info for one AudioItem, closes dialog 3, stops the lookup, and
 * copies the item's name and path plus the info's artist, album and title into the player before
 * refreshing it and showing dialog 2.
 */
package com.britetro.dangdut.koplo;

final class AudioItemTrackInfoCallback
  implements TrackInfoCallback
{
  final Audioplayer outer;
  final AudioItem item;

  AudioItemTrackInfoCallback(Audioplayer outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.outer.removeDialog(3);
    Audioplayer.stopInfoLookup(this.outer);
    this.outer.itemName = this.item.name;
    // A null info clears all three fields, so nothing from the previous item is kept.
    if (info != null)
    {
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
