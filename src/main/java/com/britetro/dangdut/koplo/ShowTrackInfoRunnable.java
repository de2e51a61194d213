package com.britetro.dangdut.koplo;

/**
 * Shows the info dialog without a lookup. Only title and URL come from the item; every other info
 * field is cleared.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer outer;

    ShowTrackInfoRunnable(Audioplayer outerVar, AudioItem audioItem) {
        this.outer = outerVar;
        this.item = audioItem;
    }
    private final AudioItem item;

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer.stopInfoLookup(this.outer);
        Audioplayer.refreshControls(this.outer);
        Audioplayer activity = this.outer;
        AudioItem audioItem = this.item;
        activity.itemName = audioItem.name;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoTitle = "";
        this.outer.infoExtra = "";
        this.outer.itemPath = audioItem.path;
        Audioplayer.updateInfoText(this.outer);
        this.outer.infoReady = true;
        this.outer.showDialog(2);
    }
}
