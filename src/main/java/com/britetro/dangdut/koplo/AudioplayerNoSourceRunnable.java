/*
 * Ends a lookup that has neither a cached copy nor network: closes dialog 3, drops the lookup
 * thread, fills the info with the track's name and path and blank tags, then shows dialog 2.
 */
package com.britetro.dangdut.koplo;

final class AudioplayerNoSourceRunnable implements Runnable {
    final Audioplayer outer;
    final AudioItem item;

    AudioplayerNoSourceRunnable(Audioplayer outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }


    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer.stopInfoLookup(this.outer);
        Audioplayer.refreshControls(this.outer);
        this.outer.itemName = this.item.name;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoTitle = "";
        this.outer.infoExtra = "";
        this.outer.itemPath = this.item.path;
        Audioplayer.updateInfoText(this.outer);
        // Set before showDialog(2) so onPrepareDialog puts the new infoText in.
        this.outer.infoReady = true;
        this.outer.showDialog(2);
    }
}
