package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_b5f85f10ef_ResultListener implements TrackListeners.TrackListener
{
    final /* synthetic */ Audioplayer owner;
    final /* synthetic */ AudioItem val$item;
    
    Audioplayer_1589160119_b5f85f10ef_ResultListener(final Audioplayer owner, final AudioItem val$item) {
        this.owner = owner;
        this.val$item = val$item;
    }
    
    @Override
    public final void onError(final String s, final int n) {
        // The message is kept only for codes -3 and -1; any other code is ignored.
        if (n == -3 || n == -1) {
            this.owner.errorText = s;
        }
    }
    
    @Override
    public final void onTrackResult(final TrackResult trackResult) {
        // The result goes to the owner together with the item this listener was created for.
        Audioplayer.playResult(this.owner, this.val$item, trackResult);
    }
}
