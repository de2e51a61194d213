/*
 * Binds one AudioItem to its Audioplayer for a track request: results go with the item to
 * Audioplayer.playResult, and errors may be stored in errorText.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_dcdd3a2a52_ResultListener implements
        TrackListeners.TrackListener {

    final Audioplayer activity;

    final AudioItem item;

    Audioplayer_1589160120_dcdd3a2a52_ResultListener(Audioplayer activity,
                                         AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackResult(TrackResult result) {
        // playResult receives the stored activity and item along with the result.
        Audioplayer.playResult(activity, item, result);
    }

    /**
     * Only types -3 and -1 are stored as errorText; all other messages are dropped.
     */
    @Override
    public final void onError(String message, int type) {
        if (type == -3 || type == -1) {
            activity.errorText = message;
        }
    }
}
