package com.britetro.dangdut.koplo;

final class AudioplayerRefreshRunnable implements Runnable
{
    final Audioplayer owner;
    final AudioItem item;

    AudioplayerRefreshRunnable(final Audioplayer owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {

        // Unlike AudioplayerTrackInfoCallback, refreshControls runs before the fields are filled, and
        // artist, album and title are always blank.
        owner.removeDialog(3);
        Audioplayer.stopInfoLookup(owner);
        Audioplayer.refreshControls(owner);

        owner.itemPath = item.path;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoTitle = "";
        owner.infoExtra = "";
        owner.itemName = item.name;
        Audioplayer.updateInfoText(owner);
        owner.infoReady = true;
        owner.showDialog(2);
    }
}
