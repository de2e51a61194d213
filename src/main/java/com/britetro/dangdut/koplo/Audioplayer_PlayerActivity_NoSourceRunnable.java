package com.britetro.dangdut.koplo;

final class Audioplayer_PlayerActivity_NoSourceRunnable implements Runnable
{
    final Audioplayer activity;
    final AudioItem item;
    
    Audioplayer_PlayerActivity_NoSourceRunnable(final Audioplayer activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    /**
     * Fallback that runs without track info: every metadata field except title and URL is blank.
     * Unlike the callback, refreshControls runs here before the fields are set.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer.stopInfoLookup(this.activity);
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
