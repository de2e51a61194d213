package com.britetro.dangdut.koplo;

/**
 * Shows dialog 2 with only the item's title and link, and all other info fields emptied. Unlike
 * the info callback, updates stop before the fields are set.
 */
final class Audioplayer_1589160119_7cad2af615ResetRunnable implements Runnable {
    final Audioplayer_1589160119_7cad2af615 outer;

    final AudioItem val$item;

    Audioplayer_1589160119_7cad2af615ResetRunnable(Audioplayer_1589160119_7cad2af615 parent, AudioItem item)
    {
        outer = parent;
        val$item = item;
    }
    
    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.cancelLongPress();
        outer.stopUpdates();
        outer.infoTitle = (val$item.title);
        outer.infoArtist = ("");
        outer.infoAlbum = ("");
        outer.infoSummary = ("");
        outer.infoNotes = ("");
        outer.infoLink = (val$item.link);
        outer.updateSeekBar();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
