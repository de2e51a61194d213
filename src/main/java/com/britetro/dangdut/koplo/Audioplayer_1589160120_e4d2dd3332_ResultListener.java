package com.britetro.dangdut.koplo;

/**
 * Passes track results for one captured audio item back to the owner.
 */
final class Audioplayer_1589160120_e4d2dd3332_ResultListener implements TrackListeners.TrackListener {
    final Audioplayer owner;
    final AudioItem val$audioItem;

    Audioplayer_1589160120_e4d2dd3332_ResultListener(Audioplayer owner, AudioItem audioItem) {
        this.owner = owner;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onTrackResult(TrackResult trackResult) {
        Audioplayer.playResult(owner, val$audioItem, trackResult);
    }

    @Override
    public final void onError(String title, int what) {
        // Only codes -3 and -1 update errorText. All other codes are ignored.
        switch (what) {
            case -3:
            case -1:
                owner.errorText = title;
                return;
            default:
                return;
        }
    }
}
