package com.britetro.dangdut.koplo;

/**
 * Fallback when there is no track info: title and location come from the item, and every other tag
 * field is empty before dialog 2 is shown.
 */
final class Audioplayer_1589160120_4d08639900$18 implements Runnable {
    final Audioplayer_1589160120_4d08639900 this$0;
    final AudioItem val$a;

    Audioplayer_1589160120_4d08639900$18(Audioplayer_1589160120_4d08639900 paramAudioplayer_1589160120_main, AudioItem paramAudioItem) {
        this$0 = paramAudioplayer_1589160120_main;
        val$a = paramAudioItem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1589160120_4d08639900.access$5300(this$0);
        Audioplayer_1589160120_4d08639900.access$5500(this$0);
        this$0.trackTitle = val$a.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackLocation = val$a.location;
        Audioplayer_1589160120_4d08639900.access$5100(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }
}
