package com.britetro.dangdut.koplo;

/**
 * Runnable that shows dialog 2 with only the item's name and URL. Artist, album, title and comment
 * are cleared so no earlier values remain.
 */
final class Audioplayer_1589160120_bc797a208d_NoSourceRunnable implements Runnable {
    final Audioplayer this$0;
    final AudioItem item;

    Audioplayer_1589160120_bc797a208d_NoSourceRunnable(Audioplayer paramAudioplayer_1589160120_bc797a208d, AudioItem paramAudioItem) {
        this.this$0 = paramAudioplayer_1589160120_bc797a208d;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer.stopInfoLookup(this.this$0);
        Audioplayer.refreshControls(this.this$0);
        this.this$0.itemName = this.item.name;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoTitle = "";
        this.this$0.infoExtra = "";
        this.this$0.itemPath = this.item.path;
        Audioplayer.updateInfoText(this.this$0);
        this.this$0.infoReady = true;
        this.this$0.showDialog(2);
    }
}
