package com.britetro.dangdut.koplo;

/**
 * Fills the activity's track info fields from loaded metadata, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1589160120_0d5a680f6e$17 implements MetadataCallback
{
    final AudioItem item;
    final Audioplayer_1589160120_0d5a680f6e activity;
    
    Audioplayer_1589160120_0d5a680f6e$17(final Audioplayer_1589160120_0d5a680f6e activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onMetadataLoaded(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.hideLoading();
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        }
        else {
            // Without metadata these become empty so values from an earlier track are not shown.
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        // All fields are set before the dialog is updated and shown.
        this.activity.updateTrackInfoDialog();
        this.activity.trackInfoShown = true;
        this.activity.refreshControls();
        this.activity.showDialog(2);
    }
}
