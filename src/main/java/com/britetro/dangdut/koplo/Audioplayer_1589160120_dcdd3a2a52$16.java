package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_dcdd3a2a52$16 implements
        TrackResolver.TrackListener {

    final Audioplayer_1589160120_dcdd3a2a52 activity;

    final AudioItem val$item;

    Audioplayer_1589160120_dcdd3a2a52$16(Audioplayer_1589160120_dcdd3a2a52 this$0,
                                         AudioItem audioitem) {
        activity = this$0;
        val$item = audioitem;
    }

    /**
     * Passes the captured item along with the result, since the resolver reports only the result.
     */
    @Override
    public final void onTrackResolved(TrackResult result) {
        Audioplayer_1589160120_dcdd3a2a52.access$3300(activity, val$item, result);
    }

    /**
     * Only types -3 and -1 are stored as errorMessage; all other messages are dropped.
     */
    @Override
    public final void onMessage(String message, int type) {
        if (type == -3 || type == -1) {
            activity.errorMessage = message;
        }
    }
}
