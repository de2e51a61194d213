/*
 * Passes the track lookup result for one AudioItem on to the player's playResult, and records the
 * message of some lookup errors on the player.
 */
package com.britetro.dangdut.koplo;

final class AudioTrackListener implements TrackListeners.TrackListener {
    final Audioplayer outer;

    AudioTrackListener(Audioplayer outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    private final AudioItem item;

    @Override
    public final void onTrackResult(TrackResult trackResult) {
        // The item captured at construction goes along with the result.
        Audioplayer.playResult(this.outer, this.item, trackResult);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // -3 and -1 store the message in errorText. -2 and every other code are ignored.
        switch (errorCode) {
            case -3:
            case -1:
                this.outer.errorText = message;
                return;
            case -2:
                return;
            default:
                return;
        }
    }
}
