package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_b5f85f10ef$18 implements Runnable
{
    final /* synthetic */ Audioplayer_1589160119_b5f85f10ef owner;
    final /* synthetic */ AudioItem val$item;
    
    Audioplayer_1589160119_b5f85f10ef$18(final Audioplayer_1589160119_b5f85f10ef owner, final AudioItem val$item) {
        this.owner = owner;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1589160119_b5f85f10ef.access$5300(this.owner);
        Audioplayer_1589160119_b5f85f10ef.access$5500(this.owner);
        this.owner.trackTitle = this.val$item.title;
        this.owner.trackArtist = "";
        this.owner.trackAlbum = "";
        this.owner.trackGenre = "";
        this.owner.trackComment = "";
        this.owner.trackUrl = this.val$item.url;
        Audioplayer_1589160119_b5f85f10ef.access$5100(this.owner);
        this.owner.trackInfoLoaded = true;
        this.owner.showDialog(2);
    }
}
