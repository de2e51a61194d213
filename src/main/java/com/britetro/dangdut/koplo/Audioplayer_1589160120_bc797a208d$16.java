package com.britetro.dangdut.koplo;

/**
 * Listener bound to one item. Results go to the outer player together with that item.
 */
final class Audioplayer_1589160120_bc797a208d$16 implements TrackResolver.TrackListener {
    final Audioplayer_1589160120_bc797a208d this$0;
    final AudioItem item;

    Audioplayer_1589160120_bc797a208d$16(Audioplayer_1589160120_bc797a208d paramAudioplayer_1589160120_bc797a208d, AudioItem paramAudioItem) {
        this.this$0 = paramAudioplayer_1589160120_bc797a208d;
        this.item = paramAudioItem;
    }

    @Override
    public final void onResult(TrackResult paramTrackResult) {
        Audioplayer_1589160120_bc797a208d.access$3300(this.this$0, this.item, paramTrackResult);
    }

    @Override
    public final void onStatus(String ID, int type) {
        // Only status types -3 and -1 record the ID as lastTrackId.
        if ((type == -3) || (type == -1))
            this.this$0.lastTrackId = ID;
    }
}
