package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_f93b7c0bab$18 implements Runnable {

  final Audioplayer_1589160120_f93b7c0bab owner;
  final AudioItem ai;

  Audioplayer_1589160120_f93b7c0bab$18(Audioplayer_1589160120_f93b7c0bab owner, AudioItem audioItem) {
    this.owner = owner;
    ai = audioItem;
  }

  @Override
  public final void run() {

    // Fallback path: only the item's title and url are filled in, and every other field is
    // blanked.
    owner.removeDialog(3);
    Audioplayer_1589160120_f93b7c0bab.access$5300(owner);
    Audioplayer_1589160120_f93b7c0bab.access$5500(owner);

    owner.infoTitle = ai.title;
    // Blanked here so values from an earlier track are not shown.
    owner.infoArtist = "";
    owner.infoAlbum = "";
    owner.infoGenre = "";
    owner.infoComment = "";
    owner.infoUrl = ai.url;
    Audioplayer_1589160120_f93b7c0bab.access$5100(owner);
    owner.trackInfoVisible = true;
    owner.showDialog(2);
  }
}
