/*
 * Runnable that shows dialog 2 for an AudioItem with no track metadata. Name and path come from
 * the item, while artist, album, title and infoExtra are set to empty strings.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_dcdd3a2a52_NoSourceRunnable implements Runnable {

    final Audioplayer activity;
    final AudioItem item;

    Audioplayer_1589160120_dcdd3a2a52_NoSourceRunnable(Audioplayer activity,
                                         AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer.stopInfoLookup(activity);
        // Controls are refreshed before the fields are filled and before infoReady is set.
        Audioplayer.refreshControls(activity);
        activity.itemName = item.name;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoTitle = "";
        activity.infoExtra = "";
        activity.itemPath = item.path;
        Audioplayer.updateInfoText(activity);
        activity.infoReady = true;
        activity.showDialog(2);
    }
}
