package com.britetro.dangdut.koplo;

final class AudioplayerTrackInfoCallback implements TrackInfoCallback
{
    final Audioplayer owner;
    final AudioItem item;

    AudioplayerTrackInfoCallback(final Audioplayer owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        // Dialog 3 is removed first, and dialog 2 opens only after every track field and
        // infoReady are set.
        owner.removeDialog(3);
        Audioplayer.stopInfoLookup(owner);

        owner.itemPath = item.path;
        // When trackInfo is null, artist, album and title become empty strings rather than null.
        if (trackInfo != null)
        {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoTitle = trackInfo.title;
        }
        else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoTitle = "";
        }
        owner.infoExtra = "";
        owner.itemName = item.name;
        Audioplayer.updateInfoText(owner);
        owner.infoReady = true;
        Audioplayer.refreshControls(owner);
        owner.showDialog(2);
    }
}
