package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_f93b7c0bab$17 implements TrackInfoCallback {

  final Audioplayer_1589160120_f93b7c0bab owner;
  final AudioItem ai;

  Audioplayer_1589160120_f93b7c0bab$17(Audioplayer_1589160120_f93b7c0bab owner, AudioItem audioItem) {
    this.owner = owner;
    ai = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {

    // Dialog 3 is removed before dialog 2 is shown.
    owner.removeDialog(3);
    Audioplayer_1589160120_f93b7c0bab.access$5300(owner);

    owner.infoTitle = ai.title;

    if (trackInfo != null) {
      owner.infoArtist = trackInfo.artist;
      owner.infoAlbum = trackInfo.album;
      owner.infoGenre = trackInfo.genre;
    }
    else {
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoGenre = "";
    }

    // Comment is always cleared; only the title and url come from the item.
    owner.infoComment = "";
    owner.infoUrl = ai.url;
    Audioplayer_1589160120_f93b7c0bab.access$5100(owner);
    owner.trackInfoVisible = true;
    Audioplayer_1589160120_f93b7c0bab.access$5500(owner);
    owner.showDialog(2);
  }
}
