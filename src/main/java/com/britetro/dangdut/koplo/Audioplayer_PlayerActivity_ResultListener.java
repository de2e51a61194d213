/*
 * Receives the outcome of a track lookup for one captured AudioItem: a result goes to
 * Audioplayer.playResult together with that item, and some errors set the activity's errorText.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_PlayerActivity_ResultListener implements TrackListeners.TrackListener
{
    final Audioplayer activity;
    final AudioItem item;
    
    Audioplayer_PlayerActivity_ResultListener(final Audioplayer activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackResult(final TrackResult trackResult) {
        Audioplayer.playResult(this.activity, this.item, trackResult);
    }
    
    /**
     * Only codes -3 and -1 store the message for the activity. Every other code is dropped.
     */
    @Override
    public final void onError(final String message, final int code) {
        switch (code) {
            // In TrackListeners, -1 is a server error status and -3 a failed connection; -2, a
            // missing cached copy, is dropped.
            case -3:
            case -1: {
                this.activity.errorText = message;
                break;
            }
        }
    }
}
