package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_0fdf45f9c8$18 implements Runnable {
	final Audioplayer_1589160120_0fdf45f9c8 outer;
	final AudioItem item;
	
	Audioplayer_1589160120_0fdf45f9c8$18(Audioplayer_1589160120_0fdf45f9c8 audioplayer_1589160120_0fdf45f9c8, AudioItem item) {
		outer = audioplayer_1589160120_0fdf45f9c8;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog (3);
		Audioplayer_1589160120_0fdf45f9c8.access$5300 (outer);
		Audioplayer_1589160120_0fdf45f9c8.access$5500(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoComment = "";
		outer.trackInfoFile = item.file;
		Audioplayer_1589160120_0fdf45f9c8.access$5100(outer);
		outer.trackInfoReady = true;
		outer.showDialog (2);
	}
}
