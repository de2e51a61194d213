package com.britetro.dangdut.koplo;

/**
 * Runnable that shows dialog 2 with only the item's title and URL. Artist, album, year and comment
 * are cleared so no earlier values remain.
 */
final class Audioplayer_1589160120_bc797a208d$18 implements Runnable {
    final Audioplayer_1589160120_bc797a208d this$0;
    final AudioItem item;

    Audioplayer_1589160120_bc797a208d$18(Audioplayer_1589160120_bc797a208d paramAudioplayer_1589160120_bc797a208d, AudioItem paramAudioItem) {
        this.this$0 = paramAudioplayer_1589160120_bc797a208d;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1589160120_bc797a208d.access$5300(this.this$0);
        Audioplayer_1589160120_bc797a208d.access$5500(this.this$0);
        this.this$0.trackTitle = this.item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackYear = "";
        this.this$0.trackComment = "";
        this.this$0.trackUrl = this.item.url;
        Audioplayer_1589160120_bc797a208d.access$5100(this.this$0);
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}
