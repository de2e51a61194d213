package com.britetro.dangdut.koplo;

final class AudioplayerTrackListener implements TrackLookup.TrackListener
{
    final Audioplayer_1589160120_5d22df3153 owner;
    final AudioItem item;

    AudioplayerTrackListener(Audioplayer_1589160120_5d22df3153 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result)
    {
        Audioplayer_1589160120_5d22df3153.access$3300(owner, item, result);
    }

    @Override
    public final void onStatus(String message, int code)
    {
        // Only codes -3 and -1 record the message in owner.trackErrorMessage. Every other code is
        // ignored.
        if ((code == -3) || (code == -1))
            owner.trackErrorMessage = message;
    }
}
