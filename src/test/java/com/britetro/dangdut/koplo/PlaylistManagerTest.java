/*
 * Runs AudioplayerPlaylistManager as a started service in a Host with no bound service. Each
 * request is checked by the next local broadcast the manager sends, paired with the status stored
 * when it arrives. The tests cover saving, the errors of save and expand without a playlist or
 * file name, and loads that end without a playlist. They also cover cancelling a load or an
 * expansion that is held in place, and the status helpers.
 */
package com.britetro.dangdut.koplo;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * The prefix ends with one separator character, which the status test drops to get the
	 * preferences name.
	 */
	private static final String PREFIX = AudioplayerPlaylistManager.getPrefsName();
	private static final String EXTRA = "com.britetro.dangdut.koplo.PlaylistManager.extra.";
	private Host host;
	/** Each broadcast of the manager, with the status stored when it came: "ERROR ERROR_SAVING". */
	private final List<String> heard = new ArrayList<>();
	/**
	 * Strips the broadcast prefix and reads the status at once, recording for example
	 * "PLAYLIST_SAVED SAVED".
	 */
	private final BroadcastReceiver ear = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			heard.add(intent.getAction().substring((PREFIX + "broadcast.").length()) + " "
					+ AudioplayerPlaylistManager.readStatus(host.app));
		}
	};

	@Before
	public void freshProcess() {
		// No service is bound: the manager is only started, and Host.step delivers its intents.
		host = new Host(null);
		IntentFilter filter = new IntentFilter();
		for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED",
				"PLAYLIST_NOT_LOADED", "ERROR"}) {
			filter.addAction(PREFIX + "broadcast." + name);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(host.app).registerReceiver(ear, filter);
	}

	@After
	public void stopListening() {
		LocalBroadcastManager.getInstance(host.app).unregisterReceiver(ear);
	}

	private Intent intent(String action, String filename) {
		// The explicit component makes Host.step create the manager and pass it this intent.
		Intent intent = new Intent(PREFIX + "action." + action, null, host.app, AudioplayerPlaylistManager.class);
		if (filename != null) {
			intent.putExtra(EXTRA + "FILENAME", filename);
		}
		return intent;
	}

	/** Runs the app until the manager's next broadcast, and returns it. */
	private String nextBroadcast() {
		// Returns the first broadcast after the call, not the latest; others heard in the same
		// step stay for the next call.
		int before = heard.size();
		host.runUntil(() -> heard.size() > before);
		return heard.get(before);
	}

	private String send(Intent intent) {
		host.app.startService(intent);
		return nextBroadcast();
	}

	private static Playlist playlist(int tracks) {
		Playlist playlist = new Playlist("mix", "Mix");
		for (int i = 0; i < tracks; i++) {
			playlist.tracks.add(new AudioItem("Track " + i, "http://localhost/" + i, "", "audio"));
		}
		return playlist;
	}

	/** Waits until some thread in the given state has all the frames on its stack. */
	private static void awaitWorker(Thread.State state, String... frames) throws InterruptedException {
		// Scans every thread's stack each 5 ms for up to ten seconds; frames match as substrings
		// of the printed stack.
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(5)) {
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				String stack = Arrays.toString(thread.getValue());
				if (thread.getKey().getState() == state && Arrays.stream(frames).allMatch(stack::contains)) {
					return;
				}
			}
		}
		throw new AssertionError("the worker did not get there in time");
	}

	@Test
	public void saveWritesTheCurrentPlaylist() throws Exception {
		// SAVE writes the current playlist, which each new Host clears, so it is set here.
		AudioplayerPlaylistManager.setCurrentPlaylist(playlist(2));
		assertEquals("PLAYLIST_SAVED SAVED", send(intent("SAVE", "mix.playlist")));

		Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
		loader.load(host.app, "mix.playlist");
		Playlist saved = loader.createPlaylist(host.app);
		// Reloaded from the file: playlist(2) named its second track "Track 1".
		assertEquals("mix Track 1", saved.id + " " + saved.tracks.get(1).name);
	}

	@Test
	public void saveAndExpandFailWithoutAPlaylistOrAFileName() {
		// A fresh Host leaves no current playlist, so save and expand both fail; with a playlist
		// but no file name, save still fails.
		assertEquals("ERROR ERROR_SAVING", send(intent("SAVE", "mix.playlist")));
		assertEquals("ERROR ERROR_EXPANDING", send(intent("EXPAND", null)));
		AudioplayerPlaylistManager.setCurrentPlaylist(playlist(1));
		assertEquals("ERROR ERROR_SAVING", send(intent("SAVE", null)));
	}

	@Test
	public void loadsThatGiveNoPlaylistSayWhy() throws Exception {
		new Playlist.PlaylistLoader(playlist(1)).save(host.app, "old.playlist");
		// Five milliseconds make the file older than the one-millisecond maximum age set below.
		Thread.sleep(5);
		Intent stale = intent("LOAD", "old.playlist");
		stale.putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L);
		assertEquals("PLAYLIST_NOT_LOADED STALE", send(stale));

		assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND",
				send(AudioplayerPlaylistManager.createLoadIntent(host.app, "none.playlist")));
		Files.write(host.app.getFileStreamPath("bad.playlist").toPath(), new byte[] {1, 2, 3});
		assertEquals("PLAYLIST_NOT_LOADED ERROR_LOADING",
				send(AudioplayerPlaylistManager.createLoadIntent(host.app, "bad.playlist")));
		// An empty file name gives an ERROR broadcast, not a PLAYLIST_NOT_LOADED one.
		assertEquals("ERROR ERROR_LOADING", send(AudioplayerPlaylistManager.createLoadIntent(host.app, "")));
	}

	@Test
	public void cancelStopsARunningLoad() throws Exception {
		// The playlist file is a pipe: the load waits in it until the test writes, after the cancel.
		File pipe = host.app.getFileStreamPath("slow.playlist");
		// Opening a named pipe for reading blocks until a writer opens it, which holds the load
		// inside FileInputStream.open; mkfifo must exit 0.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		new Playlist.PlaylistLoader(playlist(20)).save(host.app, "mix.playlist");
		host.app.startService(AudioplayerPlaylistManager.createLoadIntent(host.app, "slow.playlist"));
		host.step();
		// A thread blocked in native open still reports RUNNABLE, so that state is awaited with
		// both frames.
		awaitWorker(Thread.State.RUNNABLE, "PlaylistLoader.load", "FileInputStream.open");

		host.app.startService(intent("CANCEL", null));
		host.step();
		// Writing opens the pipe and lets the load go on, after the cancel has been delivered.
		Files.write(pipe.toPath(), Files.readAllBytes(host.app.getFileStreamPath("mix.playlist").toPath()));
		assertEquals("ERROR CANCELLED_LOADING", nextBroadcast());
	}

	@Test
	public void cancelStopsARunningExpansion() throws Exception {
		AudioplayerPlaylistManager.setCurrentPlaylist(playlist(1));
		Intent expand = intent("EXPAND", null);
		expand.putExtra(EXTRA + "FILES_RES_ID", R.array.sample_files);
		expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.sample_titles);
		expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.sample_descriptions);
		expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.sample_track_types);
		// The expansion reads its arrays under the assets' lock, so holding it stops the worker there.
		AssetManager assets = host.service(AudioplayerPlaylistManager.class, expand).getResources().getAssets();
		synchronized (assets) {
			host.app.startService(expand);
			host.step();
			// BLOCKED means the worker waits for the lock held here, inside
			// getResourceStringArray.
			awaitWorker(Thread.State.BLOCKED, "getResourceStringArray");
			host.app.startService(intent("CANCEL", null));
			host.step();
		}
		assertEquals("ERROR CANCELLED_EXPANDING", nextBroadcast());
	}

	@Test
	public void aCancelBeforeTheExpanderExistsIsReportedOnceAsCancelled() {
		AudioplayerPlaylistManager.setCurrentPlaylist(playlist(1));
		host.app.startService(intent("CANCEL", null));
		host.step();
		assertEquals("ERROR CANCELLED_EXPANDING", send(intent("EXPAND", null)));
		// The cancel is not carried into the next request: this save gets ERROR_SAVING, as a save
		// without a file name does, not a cancel.
		assertEquals("ERROR ERROR_SAVING", send(intent("SAVE", null)));
	}

	@Test
	public void statusCallsAnswerFromTheStoredStatus() {
		assertEquals(PlaylistStatus.UNKNOWN, AudioplayerPlaylistManager.readStatus(host.app));
		SharedPreferences prefs = host.app.getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1),
				Context.MODE_PRIVATE);
		for (PlaylistStatus status : PlaylistStatus.values()) {
			prefs.edit().putString("STATUS", status.name()).commit();
			boolean expanding = status == PlaylistStatus.EXPANDING;
			assertEquals(status, AudioplayerPlaylistManager.readStatus(host.app));
			assertEquals(expanding, AudioplayerPlaylistManager.isExpanding(host.app));
			assertEquals(expanding || status == PlaylistStatus.LOADING,
					AudioplayerPlaylistManager.isLoadingOrExpanding(host.app));
			assertEquals(expanding || status == PlaylistStatus.SAVING,
					AudioplayerPlaylistManager.isSavingOrExpanding(host.app));
		}
	}
}
