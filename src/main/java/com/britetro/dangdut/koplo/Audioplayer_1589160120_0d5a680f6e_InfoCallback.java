/*
 * Completes a track info lookup for one AudioItem. It closes dialog 3, stops the lookup, copies
 * the item's name and path and the track's artist, album and title into the Audioplayer, then
 * refreshes the info text and controls and shows dialog 2.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_0d5a680f6e_InfoCallback implements TrackInfoCallback
{
    final AudioItem item;
    final Audioplayer activity;
    
    Audioplayer_1589160120_0d5a680f6e_InfoCallback(final Audioplayer activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer.stopInfoLookup(this.activity);
        this.activity.itemName = this.item.name;
        // A null trackInfo leaves artist, album and title as empty strings, not null, and
        // infoExtra is cleared on both paths.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoTitle = trackInfo.title;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoTitle = "";
        }
        this.activity.infoExtra = "";
        this.activity.itemPath = this.item.path;
        Audioplayer.updateInfoText(this.activity);
        this.activity.infoReady = true;
        Audioplayer.refreshControls(this.activity);
        this.activity.showDialog(2);
    }
}
