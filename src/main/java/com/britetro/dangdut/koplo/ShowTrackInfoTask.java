/*
 * Shows dialog 2 for one audio item with empty artist, album, title and extra fields, after
 * removing dialog 3 and stopping the info lookup. Unlike MetadataCallbackHandler, it refreshes the
 * controls before the fields are filled and infoReady is set.
 */
package com.britetro.dangdut.koplo;

final class ShowTrackInfoTask implements Runnable {
    /**
     * Shows the track info dialog without metadata.
     */
    private final AudioItem item;
    final Audioplayer owner;

    ShowTrackInfoTask(Audioplayer owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer.stopInfoLookup(owner);
        Audioplayer.refreshControls(owner);
        owner.itemName = item.name;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoTitle = "";
        owner.infoExtra = "";
        owner.itemPath = item.path;
        Audioplayer.updateInfoText(owner);
        owner.infoReady = true;
        owner.showDialog(2);
    }
}
