package com.britetro.dangdut.koplo;

// Receives track results and error messages.
final class Audioplayer_1589160119_7cad2af615TrackListener implements TrackListeners.TrackListener {
    /**
     * Forwards results for one AudioItem to the owning Audioplayer instance.
     */
    final Audioplayer outer;

    final AudioItem item;
    
    Audioplayer_1589160119_7cad2af615TrackListener(Audioplayer parent, AudioItem item)
    {
        outer = parent;
        this.item = item;
    }
    
    @Override
    public final void onTrackResult(TrackResult result) {
        Audioplayer.playResult(outer, item, result);
    }

    @Override
    public final void onError(String message, int error) {
        // Only error codes -3 and -1 store the message. Every other error is dropped.
        if (error == -3 || error == -1) {
            outer.errorText = message;
        }
    }
}
