package com.britetro.dangdut.koplo;

/**
 * Fallback when there is no track info: title and location come from the item, and every other tag
 * field is empty before dialog 2 is shown.
 */
final class Audioplayer_1589160120_4d08639900_NoSourceRunnable implements Runnable {
    final Audioplayer this$0;
    final AudioItem val$a;

    Audioplayer_1589160120_4d08639900_NoSourceRunnable(Audioplayer paramAudioplayer_1589160120_main, AudioItem paramAudioItem) {
        this$0 = paramAudioplayer_1589160120_main;
        val$a = paramAudioItem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer.stopInfoLookup(this$0);
        Audioplayer.refreshControls(this$0);
        this$0.itemName = val$a.name;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoTitle = "";
        this$0.infoExtra = "";
        this$0.itemPath = val$a.path;
        Audioplayer.updateInfoText(this$0);
        this$0.infoReady = true;
        this$0.showDialog(2);
    }
}
