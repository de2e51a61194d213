package com.britetro.dangdut.koplo;

final class TrackStreamCallback implements TrackListeners.TrackListener {
    /**
     * Receives stream callbacks for one audio item and remembers the URL
     * of a stream that reported status -1 or -3.
     */
    private final AudioItem item;
    final Audioplayer owner;

    TrackStreamCallback(Audioplayer owner2, AudioItem item2) {
        owner = owner2;
        item = item2;
    }

    @Override
    public final void onTrackResult(TrackResult trackInfo2) {
        Audioplayer.playResult(owner, item, trackInfo2);
    }

    @Override
    public final void onError(String thisUrl, int message) {
        // Only statuses -3 and -1 record the URL, and a later one overwrites an earlier one. Other
        // statuses leave errorText unchanged.
        if (message == -3 || message == -1) {
            owner.errorText = thisUrl;
        }
    }
}
