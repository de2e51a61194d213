package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_9b2e02f09c_InfoCallback implements TrackInfoCallback {
    final Audioplayer audioplayer;
    final AudioItem item;

    Audioplayer_1589160119_9b2e02f09c_InfoCallback(Audioplayer audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.item = audioItem;
    }

    /**
     * Name and path always come from the item. A null trackInfo blanks artist, album and
     * title, so values from an earlier track are not shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audioplayer.removeDialog(3);
        Audioplayer.stopInfoLookup(this.audioplayer);
        this.audioplayer.itemName = this.item.name;
        if (trackInfo != null) {
            this.audioplayer.infoArtist = trackInfo.artist;
            this.audioplayer.infoAlbum = trackInfo.album;
            this.audioplayer.infoTitle = trackInfo.title;
        } else {
            this.audioplayer.infoArtist = "";
            this.audioplayer.infoAlbum = "";
            this.audioplayer.infoTitle = "";
        }
        // Cleared whether or not trackInfo is present.
        this.audioplayer.infoExtra = "";
        this.audioplayer.itemPath = this.item.path;
        Audioplayer.updateInfoText(this.audioplayer);
        // Set before refreshControls and showDialog(2) run, so both see the info as loaded.
        this.audioplayer.infoReady = true;
        Audioplayer.refreshControls(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}
