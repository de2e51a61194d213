package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_e4d2dd3332_NoSourceRunnable implements Runnable {
    final Audioplayer owner;
    final AudioItem val$audioItem;

    Audioplayer_1589160120_e4d2dd3332_NoSourceRunnable(Audioplayer owner, AudioItem audioItem) {
        this.owner = owner;
        this.val$audioItem = audioItem;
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
        owner.itemName = val$audioItem.name;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoTitle = "";
        owner.infoExtra = "";
        owner.itemPath = val$audioItem.path;
        Audioplayer.updateInfoText(owner);
        owner.infoReady = true;
        owner.showDialog(2);
    }
}
