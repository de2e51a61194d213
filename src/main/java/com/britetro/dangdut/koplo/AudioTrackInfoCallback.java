/*
 * Handles a finished track-info lookup for one AudioItem. It closes dialog 3 and stops the lookup,
 * then copies the item's name and path and any artist, album and title into the player. Last, it
 * rebuilds the info text and opens dialog 2.
 */
package com.britetro.dangdut.koplo;

final class AudioTrackInfoCallback implements TrackInfoCallback {
    final Audioplayer outer;

    AudioTrackInfoCallback(Audioplayer outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    private final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer.stopInfoLookup(this.outer);
        this.outer.itemName = this.item.name;
        // A null trackInfo leaves artist, album and title empty, so only name and URL carry data.
        // Comment is always cleared.
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoTitle = trackInfo.title;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoTitle = "";
        }
        this.outer.infoExtra = "";
        this.outer.itemPath = this.item.path;
        Audioplayer.updateInfoText(this.outer);
        // infoReady becomes true only after updateInfoText has built the text from the fields set
        // above.
        this.outer.infoReady = true;
        Audioplayer.refreshControls(this.outer);
        this.outer.showDialog(2);
    }
}
