package com.britetro.dangdut.koplo;

/**
 * Forwards stream callbacks for one item to the activity.
 */
final class Audioplayer_1589160120_0d5a680f6e$16 implements MediaLoader.StreamCallback
{
    final AudioItem item;
    final Audioplayer_1589160120_0d5a680f6e activity;
    
    Audioplayer_1589160120_0d5a680f6e$16(final Audioplayer_1589160120_0d5a680f6e activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStatus(final String s, final int n) {
        // Only status codes -3 and -1 keep the message in streamErrorMessage; other codes are
        // dropped.
        if (n == -3 || n == -1) {
            this.activity.streamErrorMessage = s;
        }
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo2 trackInfo2) {
        this.activity.handleTrackInfo(this.item, trackInfo2);
    }
}
