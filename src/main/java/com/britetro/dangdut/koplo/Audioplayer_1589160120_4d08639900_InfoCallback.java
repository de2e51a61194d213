/*
 * Fills the Audioplayer's info fields when a track info lookup ends. Dialog 3 is closed and the
 * lookup stopped, name and path come from the item and artist, album and title from the info, and
 * then dialog 2 is shown.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_4d08639900_InfoCallback
        implements TrackInfoCallback {
    final Audioplayer outer;
    final AudioItem item;

    Audioplayer_1589160120_4d08639900_InfoCallback(Audioplayer outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(3);
        Audioplayer.stopInfoLookup(outer);
        outer.itemName = item.name;
        // A null TrackInfo blanks artist, album and title. The comment is always cleared.
        if (info != null) {
            outer.infoArtist = info.artist;
            outer.infoAlbum = info.album;
            outer.infoTitle = info.title;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoTitle = "";
        }
        outer.infoExtra = "";
        outer.itemPath = item.path;
        // updateInfoText runs only after every field is set, and infoReady becomes true before
        // refreshControls and showDialog(2) run.
        Audioplayer.updateInfoText(outer);
        outer.infoReady = true;
        Audioplayer.refreshControls(outer);
        outer.showDialog(2);
    }
}
