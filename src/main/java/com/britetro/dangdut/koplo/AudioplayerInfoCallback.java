/*
 * Fills the player's info fields for one item once its track info arrives, then shows dialog 2.
 * Name and path come from the item, and artist, album and title come from the info.
 */
package com.britetro.dangdut.koplo;

final class AudioplayerInfoCallback implements TrackInfoCallback {
    final Audioplayer outer;
    final AudioItem item;

    AudioplayerInfoCallback(Audioplayer outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }


    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.outer.removeDialog(3);
        Audioplayer.stopInfoLookup(this.outer);
        this.outer.itemName = this.item.name;
        if (info != null) {
            this.outer.infoArtist = info.artist;
            this.outer.infoAlbum = info.album;
            this.outer.infoTitle = info.title;
        } else {
            // Blank strings rather than nulls, so the values of an earlier track are cleared.
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoTitle = "";
        }

        this.outer.infoExtra = "";
        this.outer.itemPath = this.item.path;
        Audioplayer.updateInfoText(this.outer);
        // Set only after every info field and the text are updated.
        this.outer.infoReady = true;
        Audioplayer.refreshControls(this.outer);
        this.outer.showDialog(2);
    }
}
