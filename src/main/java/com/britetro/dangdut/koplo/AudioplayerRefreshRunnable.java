package com.britetro.dangdut.koplo;

final class AudioplayerRefreshRunnable implements Runnable
{
    final Audioplayer_1589160120_5d22df3153 owner;
    final AudioItem item;

    AudioplayerRefreshRunnable(final Audioplayer_1589160120_5d22df3153 owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {

        // Unlike AudioplayerTrackInfoCallback, access$5500 runs before the fields are filled, and
        // artist, album and genre are always blank.
        owner.removeDialog(3);
        Audioplayer_1589160120_5d22df3153.access$5300(owner);
        Audioplayer_1589160120_5d22df3153.access$5500(owner);

        owner.trackUrl = item.url;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackNotes = "";
        owner.trackTitle = item.title;
        Audioplayer_1589160120_5d22df3153.access$5100(owner);
        owner.showTrackInfo = true;
        owner.showDialog(2);
    }
}
