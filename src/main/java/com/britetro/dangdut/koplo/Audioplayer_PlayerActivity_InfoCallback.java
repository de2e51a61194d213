/*
 * Handles the answer of a track-info lookup for one AudioItem. It closes dialog 3 and stops the
 * lookup, then copies the item's name and path and the answered tags into the Audioplayer's
 * fields. Last it rebuilds the info text, marks the info ready and shows dialog 2.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_PlayerActivity_InfoCallback implements TrackInfoCallback
{
    final Audioplayer activity;
    final AudioItem item;
    
    Audioplayer_PlayerActivity_InfoCallback(final Audioplayer activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer.stopInfoLookup(this.activity);
        this.activity.itemName = this.item.name;
        // A null trackInfo leaves artist, album and title empty instead of null. The comment field
        // is always cleared.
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
        // Runs only after every info field is set, so the text is built from this item's values.
        Audioplayer.updateInfoText(this.activity);
        this.activity.infoReady = true;
        // Unlike the no-source fallback, refreshControls runs here after infoReady is already
        // true.
        Audioplayer.refreshControls(this.activity);
        this.activity.showDialog(2);
    }
}
