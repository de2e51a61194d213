package com.britetro.dangdut.koplo;

/**
 * Stream callback bound to one player and one item.
 */
final class Audioplayer_1589160120_7919a8eb0e_ResultListener implements TrackListeners.TrackListener
{
    final Audioplayer audioplayer;
    final AudioItem item;

    Audioplayer_1589160120_7919a8eb0e_ResultListener(Audioplayer audioplayer_1589160120_7919a8eb0e, AudioItem audioitem)
    {
        audioplayer = audioplayer_1589160120_7919a8eb0e;
        item = audioitem;
    }

    @Override
    public final void onTrackResult(TrackResult trackinfo2)
    {
        Audioplayer.playResult(audioplayer, item, trackinfo2);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 store the message; all other codes are ignored.
        if (i == -3 || i == -1) {
            audioplayer.errorText = s;
        }
    }
}
