package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_e4d2dd3332$18 implements Runnable {
    final Audioplayer_1589160120_e4d2dd3332 owner;
    final AudioItem val$audioItem;

    Audioplayer_1589160120_e4d2dd3332$18(Audioplayer_1589160120_e4d2dd3332 owner, AudioItem audioItem) {
        this.owner = owner;
        this.val$audioItem = audioItem;
    }

    /**
     * Same result as the track info callback with no track info: only the title and description
     * come from the audio item.
     */
    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1589160120_e4d2dd3332.access$5300(owner);
        Audioplayer_1589160120_e4d2dd3332.access$5500(owner);
        owner.infoTitle = val$audioItem.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = val$audioItem.description;
        Audioplayer_1589160120_e4d2dd3332.access$5100(owner);
        owner.infoDialogShown = true;
        owner.showDialog(2);
    }
}
