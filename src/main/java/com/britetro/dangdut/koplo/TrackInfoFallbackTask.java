/*
 * Runnable used when no tag data is available: it closes dialog 3, stops the lookup, refreshes the
 * controls, sets the item's name and path with blank tags, and then opens dialog 2.
 */
package com.britetro.dangdut.koplo;

final class TrackInfoFallbackTask
  implements Runnable
{
  final Audioplayer activity;
  final AudioItem item;

  TrackInfoFallbackTask(Audioplayer activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audioplayer.stopInfoLookup(this.activity);
    Audioplayer.refreshControls(this.activity);
    this.activity.itemName = this.item.name;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoTitle = "";
    this.activity.infoExtra = "";
    this.activity.itemPath = this.item.path;
    Audioplayer.updateInfoText(this.activity);
    // infoReady is set only after every info field has been assigned and the text updated.
    this.activity.infoReady = true;
    this.activity.showDialog(2);
  }
}
