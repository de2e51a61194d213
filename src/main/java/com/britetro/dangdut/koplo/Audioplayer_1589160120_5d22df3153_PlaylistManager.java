/*
 * IntentService that loads, expands and saves the shared current playlist on its worker thread,
 * one intent at a time, while ACTION_CANCEL also acts at once in onStartCommand on the main
 * thread. Each step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences under "STATUS", so static helpers like isLoadingOrExpanding can read progress
 * from any context. Outcomes are announced by local broadcasts carrying the filename, playlist id
 * or status name, and the loaded and expanded broadcasts also replace the static currentPlaylist.
 * Expanding builds a new playlist from four resource string arrays on top of the current one and
 * can save it afterwards.
 */
package com.britetro.dangdut.koplo;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1589160120_5d22df3153_PlaylistManager extends
		IntentService {

	/**
	 * Static, so it outlives each service instance; ACTION_EXPAND and ACTION_SAVE read it, and
	 * broadcastLoaded, broadcastExpanded and setCurrentPlaylist replace it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Starts as UNKNOWN in every new instance, while the stored preference keeps the last value;
	 * onDestroy and the error broadcasts read this field.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static final String ACTION_LOAD = "com.britetro.dangdut.koplo.Audioplayer_1589160120_5d22df3153.PlaylistManager.action.LOAD";

	static final String EXTRA_MAX_AGE_MILLISECS = "com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS";

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1589160120_5d22df3153_PlaylistManager.class);
		intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
		// A max age of 0 accepts a saved playlist of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private static final String ACTION_SAVE = "com.britetro.dangdut.koplo.Audioplayer_1589160120_5d22df3153.PlaylistManager.action.SAVE";

	private static final String ACTION_EXPAND = "com.britetro.dangdut.koplo.Audioplayer_1589160120_5d22df3153.PlaylistManager.action.EXPAND";

	private static final String ACTION_CANCEL = "com.britetro.dangdut.koplo.Audioplayer_1589160120_5d22df3153.PlaylistManager.action.CANCEL";

	/**
	 * Loader, expander and cancelled are volatile because the worker thread writes them while
	 * onStartCommand and onDestroy read them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set only by ACTION_CANCEL and never reset, so it affects every later intent this instance
	 * handles.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	public static String getPrefix() {
		return "com.britetro.dangdut.koplo.Audioplayer_1589160120_5d22df3153.PlaylistManager.";
	}

	public Audioplayer_1589160120_5d22df3153_PlaylistManager() {
		super("Audioplayer_1589160120_5d22df3153_PlaylistManager");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// While status is SAVING the loader is left alone; otherwise a load that is still pending
		// or running is marked CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			// Cancel the expander.
			expander.cancel();
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onStartCommand(android.content.Intent,
	 * int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Handled here because onHandleIntent is busy with the current intent; the flags let a
			// running load or expand notice the cancel.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued by super, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Loads synchronously and returns a playlist only if the load was neither cancelled nor failed
	 * and its age passes; otherwise returns null with status STALE, NOT_FOUND or ERROR_LOADING, or
	 * still LOADING after a cancel or failure.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before the load, so the time spent loading doesn't count toward the age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// Example: with a max age of 86400000 and a timestamp 90000000 ms before now,
					// age exceeds the limit and the result is STALE; a negative age is rejected
					// too, unless the max age is 0 or less.
					if ((maxAgeMillisecs <= 0L) || ((age >= 0L) && (age <= maxAgeMillisecs))) {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						// It was loaded too long ago ...
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent
						.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
				// Without this extra the default is 86400000 ms, one day; createLoadIntent always
				// sets 0.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation takes precedence over a playlist that loadPlaylist already
					// returned.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastLoaded(filename, playlist);
					} else {
						// Couldn't load the playlist.
						broadcastNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Local copy, so the later uses of the unexpanded playlist don't see a concurrent
				// setCurrentPlaylist.
				Playlist unexpanded = currentPlaylist;
				String playlistId = null;
				if (unexpanded != null) {
					playlistId = unexpanded.id;
					Playlist expanded = null;
					// Each id defaults to 0, which is not a valid resource id, so callers need to
					// supply all four.
					int filesResId = intent.getIntExtra(
							"com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(
							"com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra(
							"com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra(
							"com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent
							.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
					// A null filename passes this test when the flag is set; savePlaylist then
					// reports ERROR_SAVING.
					boolean save = !"".equals(filename)
							&& intent.getBooleanExtra(
									"com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);
					// A cancel that arrived before this point ends the expand with
					// CANCELLED_EXPANDING.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpanded.id);
						return;
					} else if (unexpanded != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(unexpanded.id, unexpanded.title);
							if (expander != null) {
								String[] files = res
										.getStringArray(filesResId);
								String[] titles = res
										.getStringArray(titlesResId);
								String[] descs = res
										.getStringArray(descriptionsResId);
								String[] trackTypes = res
										.getStringArray(typesResId);
								expander.description = unexpanded.description;
								expander.artwork = unexpanded.artwork;
								expander.author = unexpanded.author;
								expander.category = unexpanded.category;

								// The new playlist keeps the original id, title, description,
								// artwork, author and category and takes its tracks from the four
								// arrays.
								expanded = expander.addTracks(files,titles,descs,trackTypes).build();
							}

						}
					}
					// The expander may be cancelled from onStartCommand or onDestroy while
					// addTracks runs, so this is checked before the result is used.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expanded);
						broadcastExpanded(expanded);
						// Saving afterward moves the status on to SAVING, then SAVED or
						// ERROR_SAVING.
						if (save) {
							savePlaylist(expanded, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No current playlist to expand, so the error carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent
						.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
				// Saves whatever currentPlaylist holds now; a null one gives ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// nothing
			}
		}
	}

	/**
	 * Writes the playlist through a PlaylistLoader wrapping it, giving SAVED plus a saved
	 * broadcast, or ERROR_SAVING plus an error broadcast on null input, an empty filename or an
	 * IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so a later cancel or onDestroy sees this saver instead of
			// the earlier load.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					// This is synchronous because it's inside an IntentService
					// thread.
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	private void broadcastLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_5d22df3153.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Swapped before sending, so receivers calling getCurrentPlaylist get the new
			// playlist.
			currentPlaylist = playlist;
			intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
			intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID",
					playlist.id);
			broadcastManager.sendBroadcast(intent);

		}
	}

	private void broadcastExpanded(Playlist expanded) {
		if (expanded != null) {
			Intent intent = new Intent();
			intent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_5d22df3153.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = expanded;
			intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID",
					expanded.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Keeps the field and the stored preference in step; every caller runs on the worker thread,
	 * so the synchronous commit blocks no UI.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}

	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_5d22df3153.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status loadPlaylist left, so receivers can tell STALE, NOT_FOUND and
		// ERROR_LOADING apart.
		intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", status.name());
		intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_5d22df3153.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				"com.britetro.dangdut.koplo.Audioplayer_1589160120_5d22df3153.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_5d22df3153.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);

	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * The status helpers read the stored value, so they also reflect a service instance that has
	 * already stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Returns UNKNOWN when nothing was ever stored; a stored name that matches no PlaylistStatus
	 * constant would make valueOf throw.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.britetro.dangdut.koplo.Audioplayer_1589160120_5d22df3153.PlaylistManager", MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
}
