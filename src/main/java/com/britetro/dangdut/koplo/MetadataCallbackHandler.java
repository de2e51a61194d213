package com.britetro.dangdut.koplo;

final class MetadataCallbackHandler implements MetadataCallback {
    final Audioplayer_1589160119_296ac41518 owner;
    private final AudioItem item;

    MetadataCallbackHandler(Audioplayer_1589160119_296ac41518 owner2, AudioItem item2) {
        owner = owner2;
        item = item2;
    }

    @Override
    public final void onMetadata(TrackInfo trackInfo) {
        // Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
        owner.removeDialog(3);
        Audioplayer_1589160119_296ac41518.access$5300(owner);
        owner.infoTitle = item.title;
        // With no metadata, artist, album and genre are cleared. Otherwise values from an earlier
        // track would still show.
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
        owner.infoLocation = item.location;
        Audioplayer_1589160119_296ac41518.access$5100(owner);
        // Set before showDialog(2) so the flag is already true when the dialog is created.
        owner.trackInfoShown = true;
        Audioplayer_1589160119_296ac41518.access$5500(owner);
        owner.showDialog(2);
    }
}
