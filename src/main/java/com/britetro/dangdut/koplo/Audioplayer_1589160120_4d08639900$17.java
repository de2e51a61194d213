package com.britetro.dangdut.koplo;

/**
 * Callback for one AudioItem. Title and location always come from that item, never from the
 * looked-up info.
 */
final class Audioplayer_1589160120_4d08639900$17
        implements TrackInfoCallback {
    final Audioplayer_1589160120_4d08639900 this$0;
    final AudioItem val$a;

    Audioplayer_1589160120_4d08639900$17(Audioplayer_1589160120_4d08639900 paramAudioplayer_1589160120_main, AudioItem paramAudioItem) {
        this$0 = paramAudioplayer_1589160120_main;
        val$a = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        this$0.removeDialog(3);
        Audioplayer_1589160120_4d08639900.access$5300(this$0);
        this$0.trackTitle = val$a.title;
        // A null TrackInfo blanks artist, album and genre. The comment is always cleared.
        if (paramTrackInfo != null) {
            this$0.trackArtist = paramTrackInfo.artist;
            this$0.trackAlbum = paramTrackInfo.album;
            this$0.trackGenre = paramTrackInfo.genre;
        } else {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        this$0.trackComment = "";
        this$0.trackLocation = val$a.location;
        Audioplayer_1589160120_4d08639900.access$5100(this$0);
        // Set only after every track field is filled, and before dialog 2 is shown.
        this$0.trackInfoReady = true;
        Audioplayer_1589160120_4d08639900.access$5500(this$0);
        this$0.showDialog(2);
    }
}
