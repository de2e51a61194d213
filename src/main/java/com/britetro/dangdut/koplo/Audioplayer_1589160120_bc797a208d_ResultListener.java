package com.britetro.dangdut.koplo;

/**
 * Listener bound to one item. Results go to the outer player together with that item.
 */
final class Audioplayer_1589160120_bc797a208d_ResultListener implements TrackListeners.TrackListener {
    final Audioplayer this$0;
    final AudioItem item;

    Audioplayer_1589160120_bc797a208d_ResultListener(Audioplayer paramAudioplayer_1589160120_bc797a208d, AudioItem paramAudioItem) {
        this.this$0 = paramAudioplayer_1589160120_bc797a208d;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackResult(TrackResult paramTrackResult) {
        Audioplayer.playResult(this.this$0, this.item, paramTrackResult);
    }

    @Override
    public final void onError(String ID, int type) {
        // Only status types -3 and -1 record the ID as errorText.
        if ((type == -3) || (type == -1))
            this.this$0.errorText = ID;
    }
}
