package com.britetro.dangdut.koplo;

final class AudioplayerTrackListener implements TrackListeners.TrackListener
{
    final Audioplayer owner;
    final AudioItem item;

    AudioplayerTrackListener(Audioplayer owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackResult(TrackResult result)
    {
        Audioplayer.playResult(owner, item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 record the message in owner.errorText. Every other code is
        // ignored.
        if ((code == -3) || (code == -1))
            owner.errorText = message;
    }
}
