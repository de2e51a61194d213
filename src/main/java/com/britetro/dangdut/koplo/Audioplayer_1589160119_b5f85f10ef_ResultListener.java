/*
 * Hands a track lookup's outcome for one item to the player. A result goes to playResult with that
 * item, and an error sets errorText only for codes -3 and -1; other codes are dropped.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_b5f85f10ef_ResultListener implements TrackListeners.TrackListener
{
    final Audioplayer owner;
    final AudioItem item;
    
    Audioplayer_1589160119_b5f85f10ef_ResultListener(final Audioplayer owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onError(final String message, final int code) {
        if (code == -3 || code == -1) {
            this.owner.errorText = message;
        }
    }
    
    @Override
    public final void onTrackResult(final TrackResult trackResult) {
        Audioplayer.playResult(this.owner, this.item, trackResult);
    }
}
