package com.britetro.dangdut.koplo;

final class Audioplayer_PlayerActivity$17 implements TrackInfoCallback
{
    final Audioplayer_PlayerActivity activity;
    final AudioItem item;
    
    Audioplayer_PlayerActivity$17(final Audioplayer_PlayerActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Removes dialog 3 before dialog 2 is shown at the end.
        this.activity.removeDialog(3);
        Audioplayer_PlayerActivity.access$5300(this.activity);
        this.activity.trackTitle = this.item.title;
        // A null trackInfo leaves artist, album and year empty instead of null. The comment field
        // is always cleared.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackYear = trackInfo.year;
        }
        else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        this.activity.trackComment = "";
        this.activity.trackUrl = this.item.url;
        Audioplayer_PlayerActivity.access$5100(this.activity);
        // Set before showDialog(2), so the dialog is built with every field already filled.
        this.activity.trackInfoReady = true;
        Audioplayer_PlayerActivity.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
