package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_e4d2dd3332_NoSourceRunnable implements Runnable {
    final Audioplayer owner;
    final AudioItem item;

    Audioplayer_1589160120_e4d2dd3332_NoSourceRunnable(Audioplayer owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Same result as the track info callback with no track info: only the name and path
     * come from the audio item.
     */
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
