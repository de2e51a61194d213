/*
 * Completes a track info lookup for one AudioItem. It closes dialog 3, stops the lookup, copies
 * name and path from the item and artist, album and title from the track into the Audioplayer,
 * then shows dialog 2.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_35273e894b_InfoCallback
  implements TrackInfoCallback
{
  final Audioplayer audioplayer;
  final AudioItem item;

  Audioplayer_1589160120_35273e894b_InfoCallback(Audioplayer audioplayer, AudioItem item)
  {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo track)
  {
    audioplayer.removeDialog(3);
    Audioplayer.stopInfoLookup(audioplayer);
    audioplayer.itemName = item.name;
    // A null track leaves artist, album and title as empty strings rather than null.
    if (track != null)
    {
      audioplayer.infoArtist = track.artist;
      audioplayer.infoAlbum = track.album;
      audioplayer.infoTitle = track.title;
    }
    else
    {
      audioplayer.infoArtist = "";
      audioplayer.infoAlbum = "";
      audioplayer.infoTitle = "";
    }
    // infoExtra is cleared whether or not a track was given, so text from an earlier item does not
    // remain.
    audioplayer.infoExtra = "";
    audioplayer.itemPath = item.path;
    Audioplayer.updateInfoText(audioplayer);
    audioplayer.infoReady = true;
    Audioplayer.refreshControls(audioplayer);
    audioplayer.showDialog(2);
  }
}
