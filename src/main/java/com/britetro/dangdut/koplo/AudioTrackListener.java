package com.britetro.dangdut.koplo;

/**
 * Forwards lookup results for one AudioItem to the outer activity.
 */
final class AudioTrackListener implements TrackListeners.TrackListener {
    final Audioplayer outer;

    AudioTrackListener(Audioplayer outerVar, AudioItem audioItem) {
        this.outer = outerVar;
        this.item = audioItem;
    }
    private final AudioItem item;

    @Override
    public final void onTrackResult(TrackResult trackResult) {
        Audioplayer.playResult(this.outer, this.item, trackResult);
    }

    @Override
    public final void onError(String songName, int errorCode) {
        // -3 and -1 store the song name in errorText. -2 and every other code are ignored.
        switch (errorCode) {
            case -3:
            case -1:
                this.outer.errorText = songName;
                return;
            case -2:
                return;
            default:
                return;
        }
    }
}
