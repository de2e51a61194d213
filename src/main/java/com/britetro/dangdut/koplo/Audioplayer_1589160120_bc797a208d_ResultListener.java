/*
 * Listener bound to one Audioplayer and AudioItem that hands track results to
 * Audioplayer.playResult and keeps some error messages in errorText.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_bc797a208d_ResultListener implements TrackListeners.TrackListener {
    final Audioplayer outer;
    final AudioItem item;

    Audioplayer_1589160120_bc797a208d_ResultListener(Audioplayer outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackResult(TrackResult result) {
        // The item from the constructor is passed along with the result.
        Audioplayer.playResult(this.outer, this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message as errorText.
        if (code == -3 || code == -1)
            this.outer.errorText = message;
    }
}
