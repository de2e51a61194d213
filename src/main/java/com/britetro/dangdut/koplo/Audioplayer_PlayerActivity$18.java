package com.britetro.dangdut.koplo;

final class Audioplayer_PlayerActivity$18 implements Runnable
{
    final Audioplayer_PlayerActivity activity;
    final AudioItem item;
    
    Audioplayer_PlayerActivity$18(final Audioplayer_PlayerActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    /**
     * Fallback that runs without track info: every metadata field except title and URL is blank.
     * Unlike the callback, access$5500 runs here before the fields are set.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_PlayerActivity.access$5300(this.activity);
        Audioplayer_PlayerActivity.access$5500(this.activity);
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackComment = "";
        this.activity.trackUrl = this.item.url;
        Audioplayer_PlayerActivity.access$5100(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
