package com.britetro.dangdut.koplo;

/**
 * Fills the outer activity's track info fields from a lookup result, then dismisses dialog 3 and
 * shows dialog 2.
 */
final class AudioTrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1589160120_13de620b3a outer;

    AudioTrackInfoCallback(Audioplayer_1589160120_13de620b3a outerVar, AudioItem audioItem) {
        this.outer = outerVar;
        this.item = audioItem;
    }
    private final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1589160120_13de620b3a.access$5300(this.outer);
        Audioplayer_1589160120_13de620b3a activity = this.outer;
        AudioItem audioItem = this.item;
        activity.trackInfoTitle = audioItem.title;
        // A null trackInfo leaves artist, album and genre empty, so only title and URL carry data.
        // Comment is always cleared.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoGenre = trackInfo.genre;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoGenre = "";
        }
        this.outer.trackInfoComment = "";
        this.outer.trackInfoUrl = audioItem.url;
        Audioplayer_1589160120_13de620b3a.access$5100(this.outer);
        this.outer.trackInfoReady = true;
        Audioplayer_1589160120_13de620b3a.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
