package com.britetro.dangdut.koplo;

final class ShowTrackInfoTask implements Runnable {
    /**
     * Shows the track info dialog without metadata.
     */
    private final AudioItem item;
    final Audioplayer_1589160119_296ac41518 owner;

    ShowTrackInfoTask(Audioplayer_1589160119_296ac41518 owner2, AudioItem item2) {
        owner = owner2;
        item = item2;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1589160119_296ac41518.access$5300(owner);
        Audioplayer_1589160119_296ac41518.access$5500(owner);
        // Only the title and location come from the item. The other fields are blanked so an
        // earlier track's values do not carry over into dialog 2.
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoLocation = item.location;
        Audioplayer_1589160119_296ac41518.access$5100(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
