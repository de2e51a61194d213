/*
 * Passes each track result for the stored AudioItem to Audioplayer.playResult, and keeps an error
 * message in errorText only for certain codes.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_e4d2dd3332_ResultListener implements TrackListeners.TrackListener {
    final Audioplayer owner;
    final AudioItem item;

    Audioplayer_1589160120_e4d2dd3332_ResultListener(Audioplayer owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackResult(TrackResult trackResult) {
        Audioplayer.playResult(owner, item, trackResult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 update errorText. All other codes are ignored.
        switch (code) {
            case -3:
            case -1:
                owner.errorText = message;
                // Both -3 and -1 fall through to the same assignment and then return.
                return;
            default:
                return;
        }
    }
}
