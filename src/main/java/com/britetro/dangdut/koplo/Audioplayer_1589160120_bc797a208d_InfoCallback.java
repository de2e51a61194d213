/*
 * Applies the result of a track info lookup for one AudioItem to the Audioplayer. It closes dialog
 * 3, stops the lookup, copies name and path from the item and artist, album and title from the
 * info, refreshes the text and controls, then shows dialog 2.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_bc797a208d_InfoCallback implements TrackInfoCallback {
    final Audioplayer outer;
    final AudioItem item;

    Audioplayer_1589160120_bc797a208d_InfoCallback(Audioplayer outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.outer.removeDialog(3);
        Audioplayer.stopInfoLookup(this.outer);
        this.outer.itemName = this.item.name;
        // When no info is found, artist, album and title become empty strings, so values from the
        // previous track are not shown.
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
        // infoReady is set after updateInfoText and before refreshControls and showDialog(2).
        this.outer.infoReady = true;
        Audioplayer.refreshControls(this.outer);
        this.outer.showDialog(2);
    }
}
