package com.britetro.dangdut.koplo;

/**
 * Callback that fills the track fields for one item and then shows dialog 2.
 */
final class Audioplayer_1589160120_bc797a208d$17 implements TrackInfoCallback {
    final Audioplayer_1589160120_bc797a208d this$0;
    final AudioItem item;

    Audioplayer_1589160120_bc797a208d$17(Audioplayer_1589160120_bc797a208d paramAudioplayer_1589160120_bc797a208d, AudioItem paramAudioItem) {
        this.this$0 = paramAudioplayer_1589160120_bc797a208d;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1589160120_bc797a208d.access$5300(this.this$0);
        this.this$0.trackTitle = this.item.title;
        // When no info is found, artist, album and year become empty strings, so values from the
        // previous track are not shown.
        if (paramTrackInfo != null) {
            this.this$0.trackArtist = paramTrackInfo.artist;
            this.this$0.trackAlbum = paramTrackInfo.album;
            this.this$0.trackYear = paramTrackInfo.year;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackYear = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackUrl = this.item.url;
        Audioplayer_1589160120_bc797a208d.access$5100(this.this$0);
        this.this$0.trackInfoShown = true;
        Audioplayer_1589160120_bc797a208d.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
