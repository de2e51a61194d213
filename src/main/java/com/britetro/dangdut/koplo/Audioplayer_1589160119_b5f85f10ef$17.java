package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_b5f85f10ef$17 implements TrackInfoCallback
{
    final /* synthetic */ Audioplayer_1589160119_b5f85f10ef owner;
    final /* synthetic */ AudioItem val$item;
    
    Audioplayer_1589160119_b5f85f10ef$17(final Audioplayer_1589160119_b5f85f10ef owner, final AudioItem val$item) {
        this.owner = owner;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer_1589160119_b5f85f10ef.access$5300(this.owner);
        this.owner.trackTitle = this.val$item.title;
        // With no track info, artist, album and genre become empty strings rather than keeping the
        // previous track's values.
        if (trackInfo != null) {
            this.owner.trackArtist = trackInfo.artist;
            this.owner.trackAlbum = trackInfo.album;
            this.owner.trackGenre = trackInfo.genre;
        }
        else {
            this.owner.trackArtist = "";
            this.owner.trackAlbum = "";
            this.owner.trackGenre = "";
        }
        this.owner.trackComment = "";
        this.owner.trackUrl = this.val$item.url;
        Audioplayer_1589160119_b5f85f10ef.access$5100(this.owner);
        // Here the flag is set before access$5500 runs, whereas the fallback runnable calls
        // access$5500 first.
        this.owner.trackInfoLoaded = true;
        Audioplayer_1589160119_b5f85f10ef.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
