/*
 * Applies the looked-up info of one item to the player. It removes dialog 3, stops the lookup,
 * sets name and path from the item and the rest from the info, updates the text and controls, then
 * shows dialog 2.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_0779d5b03c_InfoCallback implements TrackInfoCallback
{
  final Audioplayer activity;
  final AudioItem item;

  Audioplayer_1589160120_0779d5b03c_InfoCallback(Audioplayer activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.activity.removeDialog(3);
    Audioplayer.stopInfoLookup(this.activity);
    this.activity.itemName = this.item.name;
    // A null result blanks artist, album and title, so values from an earlier item are not shown.
    if (info != null)
    {
      this.activity.infoArtist = info.artist;
      this.activity.infoAlbum = info.album;
      this.activity.infoTitle = info.title;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoTitle = "";
    }
    // infoExtra is always cleared, whatever the info holds.
    this.activity.infoExtra = "";
    this.activity.itemPath = this.item.path;
    Audioplayer.updateInfoText(this.activity);
    // Turned true after the text is rebuilt and before the controls refresh.
    this.activity.infoReady = true;
    Audioplayer.refreshControls(this.activity);
    this.activity.showDialog(2);
  }
}
