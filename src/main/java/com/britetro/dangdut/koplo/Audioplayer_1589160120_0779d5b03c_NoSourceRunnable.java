package com.britetro.dangdut.koplo;

/**
 * Used when there is no track info: only name and path are filled and the rest are blank.
 * Unlike the info callback, refreshControls runs before the fields are set.
 */
final class Audioplayer_1589160120_0779d5b03c_NoSourceRunnable
  implements Runnable
{
  final Audioplayer activity;
  final AudioItem item;

  Audioplayer_1589160120_0779d5b03c_NoSourceRunnable(Audioplayer activity, AudioItem item)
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
    this.activity.infoReady = true;
    this.activity.showDialog(2);
  }
}
