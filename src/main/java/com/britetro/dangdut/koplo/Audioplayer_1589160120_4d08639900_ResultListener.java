/*
 * Ties one AudioItem to its Audioplayer for a track request. Each result is handed with that item
 * to Audioplayer.playResult, and errors may update errorText.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_4d08639900_ResultListener
        implements TrackListeners.TrackListener {
    final Audioplayer outer;
    final AudioItem item;

    Audioplayer_1589160120_4d08639900_ResultListener(Audioplayer outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackResult(TrackResult result) {
        // playResult is static and takes the Audioplayer explicitly as its first argument.
        Audioplayer.playResult(outer, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 are kept as errorText; other codes are dropped.
        if (code == -3 || code == -1) {
            outer.errorText = message;
        }
    }
}
