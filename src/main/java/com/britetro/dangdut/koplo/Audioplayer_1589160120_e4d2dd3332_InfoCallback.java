package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_e4d2dd3332_InfoCallback implements TrackInfoCallback {
    final Audioplayer owner;
    final AudioItem item;

    Audioplayer_1589160120_e4d2dd3332_InfoCallback(Audioplayer owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Replaces dialog 3 with dialog 2. The info fields and infoReady are set before
     * showDialog(2) so the dialog is built from them.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer.stopInfoLookup(owner);
        owner.itemName = item.name;
        // Without track info, artist, album and title become empty strings rather than null. The
        // comment is always empty.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoTitle = trackInfo.title;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoTitle = "";
        }
        owner.infoExtra = "";
        owner.itemPath = item.path;
        Audioplayer.updateInfoText(owner);
        owner.infoReady = true;
        Audioplayer.refreshControls(owner);
        owner.showDialog(2);
    }
}
