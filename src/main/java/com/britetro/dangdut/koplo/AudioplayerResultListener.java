/*
 * Carries one tap's answer back to the player: a result goes to playResult for the tapped item,
 * and an error message of code -3 or -1 is kept in errorText, which playResult shows when no
 * source is found.
 */
package com.britetro.dangdut.koplo;

final class AudioplayerResultListener implements TrackListeners.TrackListener {
    final Audioplayer outer;
    final AudioItem item;

    AudioplayerResultListener(Audioplayer outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }


    @Override
    public final void onTrackResult(TrackResult result) {
        Audioplayer.playResult(this.outer, this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message in errorText; every other code is ignored.
        switch (code) {
            case -3:
            case -1:
                this.outer.errorText = message;
                return;
            default:
        }
    }
}
