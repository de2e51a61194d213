/*
 * Starts the player in a fresh Host process and checks its playlist. On a first start it shows the
 * three sample titles, gives them to AudioService and saves them to the playlist file. On a start
 * after that process ends, it loads them from the file with status FRESH. startUntilShown waits
 * until the grid has three rows before any check.
 */
package com.britetro.dangdut.koplo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerTest {
	/**
	 * Host.screen joins the shown texts one a line, so the three titles are expected in this
	 * order.
	 */
	private static final String SAMPLE = "Goyang Pagi\nKendang Senja\nSuling Malam\n";
	private Host host;

	@Before
	public void freshProcess() {
		host = new Host(AudioCacheService.class);
	}

	private Audioplayer startUntilShown() {
		Audioplayer player = Robolectric.buildActivity(Audioplayer.class).setup().get();
		RecyclerView tracks = player.findViewById(R.id.tracks);
		host.runUntil(() -> tracks.getChildCount() == 3);
		return player;
	}

	@Test
	public void firstStartExpandsAndSavesTheSamplePlaylist() {
		Audioplayer player = startUntilShown();
		assertTrue(Host.screen(player).contains(SAMPLE));
		assertEquals(3, AudioService.playlist.tracks.size());
		host.runUntil(() -> AudioplayerPlaylistManager.readStatus(player) == PlaylistStatus.SAVED);
		assertTrue(player.getFileStreamPath(Audioplayer.PLAYLIST_FILE).exists());
	}

	@Test
	public void secondStartLoadsTheSavedPlaylist() {
		ActivityController<Audioplayer> first = Robolectric.buildActivity(Audioplayer.class).setup();
		host.runUntil(() -> AudioplayerPlaylistManager.readStatus(first.get()) == PlaylistStatus.SAVED);
		first.destroy();
		// Ends the first process; its saved file stays for the next start.
		host = new Host(AudioCacheService.class);

		Audioplayer player = startUntilShown();
		assertEquals(PlaylistStatus.FRESH, AudioplayerPlaylistManager.readStatus(player));
		assertTrue(Host.screen(player).contains(SAMPLE));
	}
}
