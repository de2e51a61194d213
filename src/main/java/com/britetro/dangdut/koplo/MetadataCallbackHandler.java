/*
 * Receives the metadata lookup result for one audio item and shows the info dialog. It removes
 * dialog 3 and stops the lookup. It then stores the item's name and path and the artist, album and
 * title, or blanks them if there is no metadata. It rebuilds the info text, marks the info ready,
 * refreshes the controls and shows dialog 2.
 */
package com.britetro.dangdut.koplo;

final class MetadataCallbackHandler implements TrackInfoCallback {
    final Audioplayer owner;
    private final AudioItem item;

    MetadataCallbackHandler(Audioplayer owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer.stopInfoLookup(owner);
        owner.itemName = item.name;
        // With no metadata, artist, album and title are cleared. Otherwise values from an earlier
        // track would still show.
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
        // Set after updateInfoText so refreshControls sees complete fields.
        owner.infoReady = true;
        Audioplayer.refreshControls(owner);
        owner.showDialog(2);
    }
}
