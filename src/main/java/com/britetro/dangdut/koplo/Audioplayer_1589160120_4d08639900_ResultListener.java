package com.britetro.dangdut.koplo;

/**
 * Passes track results for one AudioItem to the activity, together with that item.
 */
final class Audioplayer_1589160120_4d08639900_ResultListener
        implements TrackListeners.TrackListener {
    final Audioplayer this$0;
    final AudioItem val$a;

    Audioplayer_1589160120_4d08639900_ResultListener(Audioplayer paramAudioplayer_1589160120_main, AudioItem paramAudioItem) {
        this$0 = paramAudioplayer_1589160120_main;
        val$a = paramAudioItem;
    }

    @Override
    public final void onTrackResult(TrackResult paramTrackResult) {
        Audioplayer.playResult(this$0, val$a, paramTrackResult);
    }

    @Override
    public final void onError(String paramString, int paramInt) {
        // Only codes -3 and -1 are kept as errorText; other codes are dropped.
        if ((paramInt == -3) || (paramInt == -1)) {
            this$0.errorText = paramString;
        }
    }
}
