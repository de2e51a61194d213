/*
 * Handles the end of a track info lookup for one AudioItem. Dialog 3 is closed and the lookup
 * stopped, then name and path from the item and artist, album and title from the info are stored
 * before dialog 2 is shown.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_7919a8eb0e_InfoCallback implements TrackInfoCallback
{
    final Audioplayer audioplayer;
    final AudioItem item;

    Audioplayer_1589160120_7919a8eb0e_InfoCallback(Audioplayer audioplayer, AudioItem item)
    {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        audioplayer.removeDialog(3);
        Audioplayer.stopInfoLookup(audioplayer);
        audioplayer.itemName = item.name;
        // A null info sets artist, album and title to empty strings, so no values from an earlier
        // item remain.
        if (info != null)
        {
            audioplayer.infoArtist = info.artist;
            audioplayer.infoAlbum = info.album;
            audioplayer.infoTitle = info.title;
        } else
        {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoTitle = "";
        }
        audioplayer.infoExtra = "";
        audioplayer.itemPath = item.path;
        Audioplayer.updateInfoText(audioplayer);
        audioplayer.infoReady = true;
        Audioplayer.refreshControls(audioplayer);
        audioplayer.showDialog(2);
    }
}
