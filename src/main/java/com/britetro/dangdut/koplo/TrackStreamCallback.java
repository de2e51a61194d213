package com.britetro.dangdut.koplo;

final class TrackStreamCallback implements TrackListeners.TrackListener {
    /**
     * Receives stream callbacks for one audio item and remembers the URL
     * of a stream that reported status -1 or -3.
     */
    private final AudioItem item;
    final Audioplayer owner;

    TrackStreamCallback(Audioplayer owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackResult(TrackResult result) {
        Audioplayer.playResult(owner, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only statuses -3 and -1 record the URL, and a later one overwrites an earlier one. Other
        // statuses leave errorText unchanged.
        if (code == -3 || code == -1) {
            owner.errorText = message;
        }
    }
}
