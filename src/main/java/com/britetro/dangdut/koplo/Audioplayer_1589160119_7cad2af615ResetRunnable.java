/*
 * Runnable that removes dialog 3, stops the info lookup, refreshes the controls, and then shows
 * dialog 2 with only the item's name and path.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_7cad2af615ResetRunnable implements Runnable {
    final Audioplayer outer;

    final AudioItem item;

    Audioplayer_1589160119_7cad2af615ResetRunnable(Audioplayer parent, AudioItem item)
    {
        outer = parent;
        this.item = item;
    }
    
    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer.stopInfoLookup(outer);
        Audioplayer.refreshControls(outer);
        outer.itemName = item.name;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoTitle = "";
        outer.infoExtra = "";
        outer.itemPath = item.path;
        Audioplayer.updateInfoText(outer);
        // infoReady is set only after updateInfoText has rebuilt the text from the blanked fields,
        // just before the dialog opens.
        outer.infoReady = true;
        outer.showDialog(2);
    }
}
