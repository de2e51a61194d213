package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_b5f85f10ef_InfoCallback implements TrackInfoCallback
{
    final Audioplayer owner;
    final AudioItem item;
    
    Audioplayer_1589160119_b5f85f10ef_InfoCallback(final Audioplayer owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer.stopInfoLookup(this.owner);
        this.owner.itemName = this.item.name;
        // With no track info, artist, album and title become empty strings rather than keeping the
        // previous track's values.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoTitle = trackInfo.title;
        }
        else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoTitle = "";
        }
        this.owner.infoExtra = "";
        this.owner.itemPath = this.item.path;
        Audioplayer.updateInfoText(this.owner);
        // Here the flag is set before refreshControls runs, whereas the fallback runnable calls
        // refreshControls first.
        this.owner.infoReady = true;
        Audioplayer.refreshControls(this.owner);
        this.owner.showDialog(2);
    }
}
