/*
 * Receives looked-up info for one audio item. It closes dialog 3, stops the lookup, copies artist,
 * album and title into the activity, clears infoExtra, sets the item's name and path, updates the
 * text and controls, and opens dialog 2.
 */
package com.britetro.dangdut.koplo;

final class TrackInfoLoadedCallback
  implements TrackInfoCallback
{
  final Audioplayer activity;
  final AudioItem item;

  TrackInfoLoadedCallback(Audioplayer activity, AudioItem item)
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
    // A null info is handled like the fallback task: the tags become empty strings, but dialog 2
    // still opens.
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
    this.activity.infoExtra = "";
    this.activity.itemPath = this.item.path;
    Audioplayer.updateInfoText(this.activity);
    this.activity.infoReady = true;
    // Unlike TrackInfoFallbackTask, the controls are refreshed after infoReady is set rather than
    // right after the lookup stops.
    Audioplayer.refreshControls(this.activity);
    this.activity.showDialog(2);
  }
}
