package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_9b2e02f09c$17 implements TrackInfoCallback {
    final Audioplayer_1589160119_9b2e02f09c audioplayer;
    final AudioItem item;

    Audioplayer_1589160119_9b2e02f09c$17(Audioplayer_1589160119_9b2e02f09c audioplayer_1589160119_9b2e02f09c, AudioItem audioItem) {
        this.audioplayer = audioplayer_1589160119_9b2e02f09c;
        this.item = audioItem;
    }

    /**
     * Title and description always come from the item. A null trackInfo blanks artist, album and
     * genre, so values from an earlier track are not shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audioplayer.removeDialog(3);
        Audioplayer_1589160119_9b2e02f09c.access$5300(this.audioplayer);
        this.audioplayer.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.audioplayer.infoArtist = trackInfo.artist;
            this.audioplayer.infoAlbum = trackInfo.album;
            this.audioplayer.infoGenre = trackInfo.genre;
        } else {
            this.audioplayer.infoArtist = "";
            this.audioplayer.infoAlbum = "";
            this.audioplayer.infoGenre = "";
        }
        // Cleared whether or not trackInfo is present.
        this.audioplayer.infoComment = "";
        this.audioplayer.infoDescription = this.item.description;
        Audioplayer_1589160119_9b2e02f09c.access$5100(this.audioplayer);
        // Set before access$5500 and showDialog(2) run, so both see the info as loaded.
        this.audioplayer.trackInfoLoaded = true;
        Audioplayer_1589160119_9b2e02f09c.access$5500(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}
