/*
 * Saves a two-track playlist whose URLs point at a local HTTP server, starts the player on it, and
 * touches the grid. The server answers only /found.wav, with an empty 200, so the second track is
 * not found. Taps play through AudioService. A hold opens an action list whose item 0 asks for
 * info and whose item 1 downloads. The tests read the results from the service's MediaPlayer, the
 * now-playing text, toasts, and dialogs 2 and 3.
 */
package com.britetro.dangdut.koplo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;

/** Playing a track and showing its info, from a touch on the player's grid. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private HttpServer server;
	private String found, missing;
	private Host host;
	private Audioplayer player;
	private RecyclerView tracks;

	@Before
	public void startWithTwoTracks() throws Exception {
		// Port 0 lets the system choose a free port, which is read back to build the URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/found.wav", exchange -> {
			// A length of -1 sends the headers with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		found = base + "/found.wav";
		missing = base + "/missing.wav";

		host = new Host(AudioCacheService.class);
		Playlist playlist = new Playlist("test", "Test");
		playlist.tracks.add(new AudioItem("Found", found, "", "audio"));
		playlist.tracks.add(new AudioItem("Missing", missing, "", "audio"));
		// The file is in place before the activity starts, so the grid shows these two tracks.
		new Playlist.PlaylistLoader(playlist).save(host.app, Audioplayer.PLAYLIST_FILE);
		player = Robolectric.buildActivity(Audioplayer.class).setup().get();
		tracks = player.findViewById(R.id.tracks);
		// Waits for both rows; the tests touch them by index as the grid's first and second child.
		host.runUntil(() -> tracks.getChildCount() == 2);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String nowPlaying() {
		return ((TextView) player.findViewById(R.id.now_playing)).getText().toString();
	}

	@Test
	public void aTapPlaysTheTrackAndASecondTapStopsIt() {
		// Robolectric's MediaPlayer plays only sources it has info for: here 1000 ms long, ready
		// with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(found), new ShadowMediaPlayer.MediaInfo(1000, 0));
		tracks.getChildAt(0).performClick();
		// AudioService exists only once Host has delivered its start intent, and its player can be
		// null, so each check guards the next.
		host.runUntil(() -> host.services.containsKey(AudioService.class)
				&& ((AudioService) host.services.get(AudioService.class)).player != null
				&& ((AudioService) host.services.get(AudioService.class)).player.isPlaying());
		AudioService service = (AudioService) host.services.get(AudioService.class);
		assertEquals(DataSource.toDataSource(found), shadowOf(service.player).getDataSource());
		assertEquals("Playing: Found", nowPlaying());

		tracks.getChildAt(0).performClick();
		// The same service instance is watched; the second tap ends with its player cleared.
		host.runUntil(() -> service.player == null);
		assertEquals("", nowPlaying());
	}

	@Test
	public void aTrackTheServerDoesNotHaveShowsTheErrorAndPlaysNothing() {
		tracks.getChildAt(1).performClick();
		host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unable to play " + missing, ShadowToast.getTextOfLatestToast());
		// No AudioService was ever created in this process.
		assertFalse(host.services.containsKey(AudioService.class));
	}

	@Test
	public void aDownloadChosenAmongTheActionsIsToldAndThenPlayedFromTheCache() {
		tracks.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Downloaded " + found, ShadowToast.getTextOfLatestToast());
		AudioCacheService cache = (AudioCacheService) host.services.get(AudioCacheService.class);
		// The player is expected to use the cached copy, not the URL, so the copy's path gets
		// media info of its own.
		String copy = cache.getCachePath(found);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy), new ShadowMediaPlayer.MediaInfo(1000, 0));
		tracks.getChildAt(0).performClick();
		host.runUntil(() -> "Playing: Found".equals(nowPlaying()));
		host.runUntil(() -> ((AudioService) host.services.get(AudioService.class)).player.isPlaying());
		assertEquals(DataSource.toDataSource(copy), shadowOf(((AudioService) host.services.get(AudioService.class)).player).getDataSource());
	}

	/** Chooses Info among the first track's actions. */
	private void askForInfo() {
		tracks.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	/** Waits for dialog 2 in place of dialog 3; returns what it says. */
	private String infoShown() {
		host.runUntil(() -> shadowOf(player).getDialogById(2) != null);
		assertNull(shadowOf(player).getDialogById(3));
		AlertDialog info = (AlertDialog) shadowOf(player).getDialogById(2);
		assertTrue(info.isShowing());
		return shadowOf(info).getMessage().toString();
	}

	@Test
	public void infoShowsTheTagsReadFromTheTrack() {
		// Tags are keyed by the URL itself, the same string the track plays from.
		ShadowMediaMetadataRetriever.addMetadata(found, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Orkes");
		ShadowMediaMetadataRetriever.addMetadata(found, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Koplo");
		ShadowMediaMetadataRetriever.addMetadata(found, MediaMetadataRetriever.METADATA_KEY_TITLE, "Pagi");
		askForInfo();
		// Expected layout: the track's name, one line a tag in artist, album, title order, a blank
		// line, then its URL.
		assertEquals("Found\nArtist: Orkes\nAlbum: Koplo\nTitle: Pagi\n\n" + found, infoShown());
	}

	@Test
	public void infoWithNoNetworkShowsOnlyTheTracksNameAndPath() {
		// With no active network, each tag line is expected empty.
		shadowOf((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		askForInfo();
		assertEquals("Found\nArtist: \nAlbum: \nTitle: \n\n" + found, infoShown());
	}

	@Test
	public void aFailedLookupToastsAndShowsNoInfo() {
		// The retriever throws for this source, so no tags can be read.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(found), new IllegalArgumentException());
		askForInfo();
		host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
		// Neither dialog is created when the lookup fails.
		assertNull(shadowOf(player).getDialogById(3));
		assertNull(shadowOf(player).getDialogById(2));
	}
}
