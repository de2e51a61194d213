package com.britetro.dangdut.koplo;

/**
 * Shows track info with only title and path, clearing the other fields so earlier values don't
 * remain.
 */
final class Audioplayer_1589160120_0d5a680f6e$18 implements Runnable
{
    final AudioItem item;
    final Audioplayer_1589160120_0d5a680f6e activity;
    
    Audioplayer_1589160120_0d5a680f6e$18(final Audioplayer_1589160120_0d5a680f6e activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.hideLoading();
        this.activity.refreshControls();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        this.activity.updateTrackInfoDialog();
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
