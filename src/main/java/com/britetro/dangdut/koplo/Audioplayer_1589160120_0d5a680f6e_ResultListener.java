/*
 * Receives the outcome of a track request for one AudioItem on behalf of an Audioplayer. A result
 * goes to Audioplayer.playResult together with the stored item, and an error can only change
 * errorText.
 */
package com.britetro.dangdut.koplo;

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
    public final void onError(final String message, final int code) {
        // Only status codes -3 and -1 keep the message in errorText; other codes are
        // dropped.
        if (code == -3 || code == -1) {
            this.activity.errorText = message;
        }
    }
    
    @Override
    public final void onTrackResult(final TrackResult result) {
        // The item passed on is the one given to the constructor, not one taken from the result.
        Audioplayer.playResult(this.activity, this.item, result);
    }
}
