package com.britetro.dangdut.koplo;

/**
 * Callback for one AudioItem. Title and location always come from that item, never from the
 * looked-up info.
 */
final class Audioplayer_1589160120_4d08639900_InfoCallback
        implements TrackInfoCallback {
    final Audioplayer this$0;
    final AudioItem val$a;

    Audioplayer_1589160120_4d08639900_InfoCallback(Audioplayer paramAudioplayer_1589160120_main, AudioItem paramAudioItem) {
        this$0 = paramAudioplayer_1589160120_main;
        val$a = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        this$0.removeDialog(3);
        Audioplayer.stopInfoLookup(this$0);
        this$0.itemName = val$a.name;
        // A null TrackInfo blanks artist, album and title. The comment is always cleared.
        if (paramTrackInfo != null) {
            this$0.infoArtist = paramTrackInfo.artist;
            this$0.infoAlbum = paramTrackInfo.album;
            this$0.infoTitle = paramTrackInfo.title;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoTitle = "";
        }
        this$0.infoExtra = "";
        this$0.itemPath = val$a.path;
        Audioplayer.updateInfoText(this$0);
        // Set only after every track field is filled, and before dialog 2 is shown.
        this$0.infoReady = true;
        Audioplayer.refreshControls(this$0);
        this$0.showDialog(2);
    }
}
