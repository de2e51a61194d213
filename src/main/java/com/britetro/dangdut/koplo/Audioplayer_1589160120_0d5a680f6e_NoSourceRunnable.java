/*
 * Runs when an item has no track source: it drops dialog 3, stops the lookup and refreshes the
 * controls. It then writes the item's name and path into the activity's info fields and shows
 * dialog 2.
 */
package com.britetro.dangdut.koplo;

/**
 * Shows track info with only title and path, clearing the other fields so earlier values don't
 * remain.
 */
final class Audioplayer_1589160120_0d5a680f6e_NoSourceRunnable implements Runnable
{
    final AudioItem item;
    final Audioplayer activity;
    
    Audioplayer_1589160120_0d5a680f6e_NoSourceRunnable(final Audioplayer activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer.stopInfoLookup(this.activity);
        // refreshControls runs here, before infoReady is set, which is the reverse of the info
        // callback's order.
        Audioplayer.refreshControls(this.activity);
        this.activity.itemName = this.item.name;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoTitle = "";
        this.activity.infoExtra = "";
        this.activity.itemPath = this.item.path;
        Audioplayer.updateInfoText(this.activity);
        this.activity.infoReady = true;
        this.activity.showDialog(2);
    }
}
