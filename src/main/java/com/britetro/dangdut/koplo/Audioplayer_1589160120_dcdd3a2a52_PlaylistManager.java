/*
 * Loads, expands and saves audio playlists on the IntentService worker thread. Each phase is
 * recorded as a PlaylistStatus in SharedPreferences, and each outcome is announced as a local
 * broadcast. onHandleIntent picks a branch from the action suffix after getActionPrefix(): LOAD
 * reads a file through PlaylistLoader and checks its age, EXPAND builds a new playlist from four
 * string-array resources through PlaylistExpander, and SAVE writes the current playlist. The
 * static currentPlaylist is the shared state: LOAD and EXPAND replace it, and EXPAND and SAVE read
 * it, so one of them or setCurrentPlaylist must run first. CANCEL is caught in onStartCommand,
 * which flags the running loader or expander.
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

public class Audioplayer_1589160120_dcdd3a2a52_PlaylistManager extends IntentService {
	/**
	 * Static, so it survives the service instance being destroyed when its queue empties and is
	 * visible to the static accessors.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread assigns loader and expander while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by a CANCEL intent and read by the worker between steps.
	 */
	private volatile boolean cancelled;

	/**
	 * Returns null when the playlist is stale, not found, unreadable, cancelled or failed. A
	 * cancelled read leaves the status at LOADING; a failed one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// now is taken before the read. Example: a one-day limit of 86400000 and a
				// timestamp two hours before now give age 7200000, so the playlist is accepted; a
				// timestamp after now gives a negative age and is STALE unless the limit is
				// non-positive.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!(loader.isCancelled() || loader.hasFailed())) {
					long age = now - loader.timestamp;
					// a non-positive maximum age accepts a playlist of any age
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist before onHandleIntent stores it in
						// currentPlaylist and broadcasts PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING with
	 * an error broadcast, as does an IOException from save.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// SAVING is set before the loader is replaced so that onDestroy, which skips
			// cancelling while the status is SAVING, leaves the write alone.
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field feeds the STATUS extra of broadcasts, and the preference lets readStatus report
	 * progress to callers outside the service.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				"com.britetro.dangdut.koplo.Audioplayer_1589160120_dcdd3a2a52.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + "broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers set the status just before calling, so this extra names the failure that caused
		// the broadcast.
		broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * An IntentService must always have a constructor that calls the super
	 * constructor. The string supplied to the super constructor is used to
	 * give a name to the IntentService's background thread.
	 */
	public Audioplayer_1589160120_dcdd3a2a52_PlaylistManager() {
		super("Audioplayer_1589160120_dcdd3a2a52_PlaylistManager");
	}

	public static String getActionPrefix() {
		return "com.britetro.dangdut.koplo.Audioplayer_1589160120_dcdd3a2a52.PlaylistManager.";
	}

	/**
	 * Returns UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if
	 * the stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(
				"com.britetro.dangdut.koplo.Audioplayer_1589160120_dcdd3a2a52.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1589160120_dcdd3a2a52_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return Audioplayer_1589160120_dcdd3a2a52_PlaylistManager.currentPlaylist;
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null,
				context, Audioplayer_1589160120_dcdd3a2a52_PlaylistManager.class);
		intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
		// A maximum age of 0 makes loadPlaylist accept a file of any age, unlike an intent without
		// this extra, which gets the one-day default in onHandleIntent.
		intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		// EXPANDING counts as loading here.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		// EXPANDING also counts as saving, since an EXPAND with the save flag ends in
		// savePlaylist.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is not cancelled during SAVING, so a write in progress is allowed to finish.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns,
	 * IntentService stops the service.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String prefix = getActionPrefix();
			final String action = intent.getAction();
			if ((prefix + "action.LOAD").equals(action)) {
				// LOADING is stored before the filename is checked, so isLoading is true for the
				// whole read.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
				final long maxAgeMillis = intent.getLongExtra(
						"com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked before the result, so a playlist read before the
					// CANCEL arrived is still discarded. A cancelled expander left by an earlier
					// EXPAND on this instance also counts.
					if (cancelled
							|| ((loader != null && loader.isCancelled()) || (expander != null && expander
									.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(prefix
									+ "broadcast.PLAYLIST_LOADED");
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is assigned before the broadcast is sent, so
							// receivers calling getCurrentPlaylist see the new playlist.
							currentPlaylist = playlist;
							broadcastIntent
									.putExtra(
											"com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME",
											filename);
							broadcastIntent
									.putExtra(
											"com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID",
											playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						// The status extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(prefix + "broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(
						        "com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS",
								status.name());
						broadcastIntent.putExtra(
								"com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME",
								filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if ((prefix + "action.EXPAND")
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Reads the shared playlist once, so a concurrent setCurrentPlaylist does not
				// change which playlist is expanded.
				final Playlist playlist = currentPlaylist;
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.id;
					Playlist expanded = null;
					// Each of the four resource ids defaults to 0, which is never a valid resource
					// id, so getStringArray throws Resources.NotFoundException unless the intent
					// supplies all four.
					final int filesResId = intent
							.getIntExtra(
									"com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID",
									0);
					final int titlesResId = intent
							.getIntExtra(
									"com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID",
									0);
					final int descriptionsResId = intent
							.getIntExtra(
									"com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					final int trackTypesResId = intent
							.getIntExtra(
									"com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					final String filename = intent.getStringExtra(
							"com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
					// A missing filename is null, so !"".equals(null) is true and save can still
					// be requested; savePlaylist then rejects the null name with ERROR_SAVING.
					final boolean save = !"".equals(filename)
							&& intent
									.getBooleanExtra(
											"com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
											false);
					// Cancellation is checked only once here, before the arrays are read; a later
					// cancel is seen through expander.isCancelled below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(
									playlist.id, playlist.title);
							if (expander != null) {
								String[] files = res
										.getStringArray(filesResId);
								String[] titles = res
										.getStringArray(titlesResId);
								String[] descriptions = res
										.getStringArray(descriptionsResId);
								String[] trackTypes = res
										.getStringArray(trackTypesResId);
								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.category = playlist.category;
								expander.artwork = playlist.artwork;
								expanded = expander.addTracks(files,
										titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancelled expander wins even when build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Receives the expanded playlist, not the one from before expansion.
						AudioService.onPlaylistExpanded(expanded);
						if (expanded != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(prefix
									+ "broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces currentPlaylist before the broadcast,
							// and it is also the playlist saved below.
							currentPlaylist = expanded;
							broadcastIntent
									.putExtra(
											"com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID",
											expanded.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// The save runs after PLAYLIST_EXPANDED is sent, so the status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(expanded, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if ((prefix + "action.SAVE").equals(action)) {
				// With no current playlist, savePlaylist reports ERROR_SAVING and includes the
				// requested filename in the error broadcast.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
						currentPlaylist,
						intent.getStringExtra(
								"com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME"));
			} else {
				if ((prefix + "action.CANCEL").equals(action)) {
					// Cancelling is handled in onStartCommand.
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a CANCEL reaches a LOAD or
		// EXPAND that is still running. The CANCEL intent is still passed to super and queued,
		// where onHandleIntent ignores it. stopSelf leads to onDestroy, which cancels again.
		if (intent != null
				&& (getActionPrefix() + "action.CANCEL")
						.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
