package com.britetro.dangdut.koplo;

/**
 * Forwards stream callbacks for one item to the activity.
 */
final class Audioplayer_1589160120_0d5a680f6e_ResultListener implements TrackListeners.TrackListener
{
    final AudioItem item;
    final Audioplayer activity;
    
    Audioplayer_1589160120_0d5a680f6e_ResultListener(final Audioplayer activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onError(final String s, final int n) {
        // Only status codes -3 and -1 keep the message in errorText; other codes are
        // dropped.
        if (n == -3 || n == -1) {
            this.activity.errorText = s;
        }
    }
    
    @Override
    public final void onTrackResult(final TrackResult trackInfo2) {
        Audioplayer.playResult(this.activity, this.item, trackInfo2);
    }
}
