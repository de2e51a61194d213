/*
 * Completes a track info lookup for one AudioItem. After dialog 3 closes and the lookup stops, the
 * item's name and path and the track's artist, album and title are stored, then dialog 2 is shown.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_f93b7c0bab_InfoCallback implements TrackInfoCallback {

  final Audioplayer owner;
  final AudioItem ai;

  Audioplayer_1589160120_f93b7c0bab_InfoCallback(Audioplayer owner, AudioItem audioItem) {
    this.owner = owner;
    ai = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {

    owner.removeDialog(3);
    Audioplayer.stopInfoLookup(owner);

    owner.itemName = ai.name;

    // Without track info, artist, album and title are set to empty strings rather than null.
    if (trackInfo != null) {
      owner.infoArtist = trackInfo.artist;
      owner.infoAlbum = trackInfo.album;
      owner.infoTitle = trackInfo.title;
    }
    else {
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoTitle = "";
    }

    owner.infoExtra = "";
    owner.itemPath = ai.path;
    Audioplayer.updateInfoText(owner);
    owner.infoReady = true;
    Audioplayer.refreshControls(owner);
    owner.showDialog(2);
  }
}
