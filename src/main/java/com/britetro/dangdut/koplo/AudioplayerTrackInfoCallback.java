package com.britetro.dangdut.koplo;

final class AudioplayerTrackInfoCallback implements TrackInfoCallback
{
    final Audioplayer_1589160120_5d22df3153 owner;
    final AudioItem item;

    AudioplayerTrackInfoCallback(final Audioplayer_1589160120_5d22df3153 owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        // Dialog 3 is removed first, and dialog 2 opens only after every track field and
        // showTrackInfo are set.
        owner.removeDialog(3);
        Audioplayer_1589160120_5d22df3153.access$5300(owner);

        owner.trackUrl = item.url;
        // When trackInfo is null, artist, album and genre become empty strings rather than null.
        if (trackInfo != null)
        {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackGenre = trackInfo.genre;
        }
        else
        {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        owner.trackNotes = "";
        owner.trackTitle = item.title;
        Audioplayer_1589160120_5d22df3153.access$5100(owner);
        owner.showTrackInfo = true;
        Audioplayer_1589160120_5d22df3153.access$5500(owner);
        owner.showDialog(2);
    }
}
