package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_e4d2dd3332$17 implements TrackInfoCallback {
    final Audioplayer_1589160120_e4d2dd3332 owner;
    final AudioItem val$audioItem;

    Audioplayer_1589160120_e4d2dd3332$17(Audioplayer_1589160120_e4d2dd3332 owner,
            AudioItem audioItem) {
        this.owner = owner;
        this.val$audioItem = audioItem;
    }

    /**
     * Replaces dialog 3 with dialog 2. The info fields and infoDialogShown are set before
     * showDialog(2) so the dialog is built from them.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1589160120_e4d2dd3332.access$5300(owner);
        owner.infoTitle = val$audioItem.title;
        // Without track info, artist, album and genre become empty strings rather than null. The
        // comment is always empty.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = val$audioItem.description;
        Audioplayer_1589160120_e4d2dd3332.access$5100(owner);
        owner.infoDialogShown = true;
        Audioplayer_1589160120_e4d2dd3332.access$5500(owner);
        owner.showDialog(2);
    }
}
