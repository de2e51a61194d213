/*
 * Forwards track results for one AudioItem to Audioplayer.playResult and stores selected error
 * messages in errorText.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_7919a8eb0e_ResultListener implements TrackListeners.TrackListener
{
    final Audioplayer audioplayer;
    final AudioItem item;

    Audioplayer_1589160120_7919a8eb0e_ResultListener(Audioplayer audioplayer, AudioItem item)
    {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackResult(TrackResult result)
    {
        Audioplayer.playResult(audioplayer, item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 store the message; every other code is dropped.
        if (code == -3 || code == -1) {
            audioplayer.errorText = message;
        }
    }
}
