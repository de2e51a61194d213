package com.britetro.dangdut.koplo;

/**
 * Passes track results for one captured audio item back to the owner.
 */
final class Audioplayer_1589160120_e4d2dd3332$16 implements TrackLoader.TrackListener {
    final Audioplayer_1589160120_e4d2dd3332 owner;
    final AudioItem val$audioItem;

    Audioplayer_1589160120_e4d2dd3332$16(Audioplayer_1589160120_e4d2dd3332 owner, AudioItem audioItem) {
        this.owner = owner;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        Audioplayer_1589160120_e4d2dd3332.access$3300(owner, val$audioItem, trackResult);
    }

    @Override
    public final void onStatus(String title, int what) {
        // Only codes -3 and -1 update statusMessage. All other codes are ignored.
        switch (what) {
            case -3:
            case -1:
                owner.statusMessage = title;
                return;
            default:
                return;
        }
    }
}
