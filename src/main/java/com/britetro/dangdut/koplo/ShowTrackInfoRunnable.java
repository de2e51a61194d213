package com.britetro.dangdut.koplo;

/**
 * Shows the info dialog without a lookup. Only title and URL come from the item; every other info
 * field is cleared.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1589160120_13de620b3a outer;

    ShowTrackInfoRunnable(Audioplayer_1589160120_13de620b3a outerVar, AudioItem audioItem) {
        this.outer = outerVar;
        this.item = audioItem;
    }
    private final AudioItem item;

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1589160120_13de620b3a.access$5300(this.outer);
        Audioplayer_1589160120_13de620b3a.access$5500(this.outer);
        Audioplayer_1589160120_13de620b3a activity = this.outer;
        AudioItem audioItem = this.item;
        activity.trackInfoTitle = audioItem.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoGenre = "";
        this.outer.trackInfoComment = "";
        this.outer.trackInfoUrl = audioItem.url;
        Audioplayer_1589160120_13de620b3a.access$5100(this.outer);
        this.outer.trackInfoReady = true;
        this.outer.showDialog(2);
    }
}
