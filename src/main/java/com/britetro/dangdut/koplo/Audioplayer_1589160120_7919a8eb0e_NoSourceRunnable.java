/*
 * Runnable that fills the Audioplayer for an AudioItem with no track metadata. It closes dialog 3,
 * stops the lookup, sets name and path from the item, empties the other info fields and shows
 * dialog 2.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_7919a8eb0e_NoSourceRunnable
    implements Runnable
{

    final AudioItem item;
    final Audioplayer audioplayer;

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        Audioplayer.stopInfoLookup(audioplayer);
        // refreshControls is called before the item fields are set and before infoReady becomes
        // true.
        Audioplayer.refreshControls(audioplayer);
        audioplayer.itemName = item.name;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoTitle = "";
        audioplayer.infoExtra = "";
        audioplayer.itemPath = item.path;
        Audioplayer.updateInfoText(audioplayer);
        audioplayer.infoReady = true;
        audioplayer.showDialog(2);
    }

    Audioplayer_1589160120_7919a8eb0e_NoSourceRunnable(Audioplayer audioplayer, AudioItem item)
    {
        this.audioplayer = audioplayer;
        this.item = item;
    }
}
