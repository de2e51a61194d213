package com.britetro.dangdut.koplo;

/**
 * Callback that fills the track fields for one item and then shows dialog 2.
 */
final class Audioplayer_1589160120_bc797a208d_InfoCallback implements TrackInfoCallback {
    final Audioplayer this$0;
    final AudioItem item;

    Audioplayer_1589160120_bc797a208d_InfoCallback(Audioplayer paramAudioplayer_1589160120_bc797a208d, AudioItem paramAudioItem) {
        this.this$0 = paramAudioplayer_1589160120_bc797a208d;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer.stopInfoLookup(this.this$0);
        this.this$0.itemName = this.item.name;
        // When no info is found, artist, album and title become empty strings, so values from the
        // previous track are not shown.
        if (paramTrackInfo != null) {
            this.this$0.infoArtist = paramTrackInfo.artist;
            this.this$0.infoAlbum = paramTrackInfo.album;
            this.this$0.infoTitle = paramTrackInfo.title;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoTitle = "";
        }
        this.this$0.infoExtra = "";
        this.this$0.itemPath = this.item.path;
        Audioplayer.updateInfoText(this.this$0);
        this.this$0.infoReady = true;
        Audioplayer.refreshControls(this.this$0);
        this.this$0.showDialog(2);
    }
}
