/*
 * Relays a track lookup for one item to the player. Results go to playResult together with the
 * item they were asked for, and some error messages are stored in errorText.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_9b2e02f09c_ResultListener implements TrackListeners.TrackListener {
    final Audioplayer audioplayer;
    final AudioItem item;

    Audioplayer_1589160119_9b2e02f09c_ResultListener(Audioplayer audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackResult(TrackResult trackResult) {
        Audioplayer.playResult(this.audioplayer, this.item, trackResult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 keep the message in errorText; every other code is ignored.
        if (code == -3 || code == -1) {
            // Overwrites any earlier message.
            this.audioplayer.errorText = message;
        }
    }
}
