package com.britetro.dangdut.koplo;

/**
 * Forwards lookup results for one AudioItem to the outer activity.
 */
final class AudioTrackListener implements TrackLookup.TrackListener {
    final Audioplayer_1589160120_13de620b3a outer;

    AudioTrackListener(Audioplayer_1589160120_13de620b3a outerVar, AudioItem audioItem) {
        this.outer = outerVar;
        this.item = audioItem;
    }
    private final AudioItem item;

    @Override
    public final void onTrackFound(TrackResult trackResult) {
        Audioplayer_1589160120_13de620b3a.access$3300(this.outer, this.item, trackResult);
    }

    @Override
    public final void onError(String songName, int errorCode) {
        // -3 and -1 store the song name in failedTrackName. -2 and every other code are ignored.
        switch (errorCode) {
            case -3:
            case -1:
                this.outer.failedTrackName = songName;
                return;
            case -2:
                return;
            default:
                return;
        }
    }
}
