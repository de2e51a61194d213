package com.britetro.dangdut.koplo;

final class TrackStreamCallback implements StreamCallback {
    /**
     * Receives stream callbacks for one audio item and remembers the URL
     * of a stream that reported status -1 or -3.
     */
    private final AudioItem item;
    final Audioplayer_1589160119_296ac41518 owner;

    TrackStreamCallback(Audioplayer_1589160119_296ac41518 owner2, AudioItem item2) {
        owner = owner2;
        item = item2;
    }

    @Override
    public final void onStreamInfo(TrackInfo2 trackInfo2) {
        Audioplayer_1589160119_296ac41518.access$3300(owner, item, trackInfo2);
    }

    @Override
    public final void onStreamStatus(String thisUrl, int message) {
        // Only statuses -3 and -1 record the URL, and a later one overwrites an earlier one. Other
        // statuses leave failedUrl unchanged.
        if (message == -3 || message == -1) {
            owner.failedUrl = thisUrl;
        }
    }
}
