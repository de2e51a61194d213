/*
 * Loads, expands and saves one playlist on the worker thread of an IntentService, and reports each
 * outcome through local broadcasts. onHandleIntent dispatches on the action: LOAD reads a file
 * through a PlaylistLoader, EXPAND builds a larger playlist from string-array resources through a
 * PlaylistExpander, and SAVE writes the shared playlist back to a file. The current playlist is
 * kept in a static field, and every status change is written to private SharedPreferences so the
 * static helpers can read it from any context. CANCEL is handled on the main thread in
 * onStartCommand, which sets a volatile flag, cancels the active loader or expander, and stops the
 * service.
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

public class Audioplayer_1589160119_296ac41518_PlaylistManager extends IntentService {

	/*
	 * Stores the shared playlist
	 */
	private static Playlist sharedPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread; the same value is mirrored to preferences by setStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set to true only by CANCEL and never cleared, so once set it stays set for the life of this
	 * service instance.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	/*
	 * Creates an Intent to load a playlist.
	 * 
	 * @param context the context
	 * 
	 * @param filename the name of the playlist file from which the playlist
	 * should be loaded
	 * 
	 * @return the Intent
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		// A max age of 0 is read by loadPlaylist as no age limit; an intent that lacks this extra
		// gets the 24-hour default in onHandleIntent instead.
		final Intent intent = new Intent(
				"com.britetro.dangdut.koplo.Audioplayer_1589160119_296ac41518.PlaylistManager.action.LOAD", null,
				context, Audioplayer_1589160119_296ac41518_PlaylistManager.class);
		intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/*
	 * Loads a playlist from a file.
	 * 
	 * @param filename the file from which the playlist should be loaded
	 * 
	 * @param maxAge the maximum age the playlist should have
	 * 
	 * @return the playlist or null if the playlist could not be loaded (details
	 * are kept in the status)
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		// The result stays null when the loader is cancelled or reports failure without throwing.
		// A failure sets ERROR_LOADING; a cancel leaves the status unchanged.
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();

		try {
			if (loader != null) {
				// The clock is read before loading starts, so age is measured from the start of
				// the load rather than from its end.
				final long currentMillis = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: with a timestamp 1,000 ms before currentMillis and a max age of
					// 86,400,000, age is 1,000, so the playlist counts as FRESH; a timestamp in
					// the future gives a negative age and is STALE unless maxAge is 0 or less.
					final long age = currentMillis - loader.timestamp;

					// only return a recently loaded playlist, let caller decide
					// about
					// older ones
					if (maxAge <= 0 || age >= 0 && age <= maxAge) {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(playlist);

					} else {
						// No playlist is returned for a stale file, so the caller broadcasts
						// PLAYLIST_NOT_LOADED and passes STALE as the reason.
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}

		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);

		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Reads the value that saveStatus wrote, not the instance field, so it works from any context
	 * even when no service instance exists; valueOf throws if the stored string is not a constant
	 * name.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences pref = context.getSharedPreferences(
				"com.britetro.dangdut.koplo.Audioplayer_1589160119_296ac41518.PlaylistManager",
				Context.MODE_PRIVATE);
		if (pref != null) {
			final String KEY = "STATUS";
			if (pref.contains(KEY)) {
				status = PlaylistStatus.valueOf(pref.getString(KEY,
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Matches the start of the action and broadcast names and the preferences file name used here,
	 * but not the extra keys, which begin with a different prefix.
	 */
	public static String getPrefix() {
		return "com.britetro.dangdut.koplo.Audioplayer_1589160119_296ac41518.PlaylistManager.";
	}

	static void setSharedPlaylist(final Playlist sharedPlaylist) {
		Audioplayer_1589160119_296ac41518_PlaylistManager.sharedPlaylist = sharedPlaylist;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null or empty filename or a null playlist skips straight to the ERROR_SAVING path
		// below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// in order to save the playlist we wrap the parameter
			// playlist into a new loader instance
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader == null) {
				return;
			}

			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);

				// The early return on success keeps control from reaching the error status and
				// error broadcast after the if block.
				return;

			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(final PlaylistStatus status) {
		// The field is updated before the preferences so that broadcastError, which reads the
		// field, reports the newest status.
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(final String filename) {
		final Intent broadcast = new Intent();
		broadcast.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160119_296ac41518.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);

		broadcastManager.sendBroadcast(broadcast);
	}

	private void saveStatus(final String key, final PlaylistStatus value) {
		SharedPreferences pref;
		pref = getSharedPreferences(
				"com.britetro.dangdut.koplo.Audioplayer_1589160119_296ac41518.PlaylistManager",
				Context.MODE_PRIVATE);
		if (pref != null) {
			final SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// already sees the new value.
				editor.commit();
			}
		}
	}

	private void broadcastError(final String filename, final String playlistId) {
		final Intent broadcast = new Intent();
		broadcast.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160119_296ac41518.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so callers must call setStatus before this method to
		// report the right reason.
		broadcast.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", status.name());

		if (filename != null) {
			broadcast.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
		}

		if (playlistId != null) {
			broadcast.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		broadcastManager.sendBroadcast(broadcast);
	}

	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
	}

	public Audioplayer_1589160119_296ac41518_PlaylistManager() {
		// The string only names the worker thread that IntentService creates.
		super("Audioplayer_1589160119_296ac41518_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Created here, before any intent is handled, because every broadcast method uses it
		// without a null check.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// the loader is not cancelled while saving
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.britetro.dangdut.koplo.Audioplayer_1589160119_296ac41518.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is persisted before the filename is checked, so a missing filename moves
				// the status from LOADING straight to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
				final long maxAgeMillis = intent.getLongExtra(
						"com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS",
						60 * 60 * 24 * 1000L); // 24 hours

				if (filename != null && !"".equals(filename)) { // filename is set
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					if (!cancelled) {
						// A cancelled expander left over from an earlier EXPAND in this instance
						// also makes this load count as cancelled.
						if ((loader == null || !loader.isCancelled())
								&& (expander == null || !expander.isCancelled())) {
							if (playlist != null) { // playlist is loaded successfully
								if (playlist != null) {
									final Intent broadcast = new Intent();
									broadcast.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160119_296ac41518.PlaylistManager.broadcast.PLAYLIST_LOADED");
									broadcast.addCategory(Intent.CATEGORY_DEFAULT);
									// The shared playlist is replaced only on success, so a failed
									// or stale load keeps the previous one.
									sharedPlaylist = playlist;
									broadcast.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
									broadcast.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
									broadcastManager.sendBroadcast(broadcast);
								}
							} else { // not loaded successfully
								final Intent broadcast = new Intent();
								broadcast.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160119_296ac41518.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The status extra tells receivers why loading failed, for example
								// STALE, NOT_FOUND or ERROR_LOADING.
								broadcast.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", status.name());
								broadcast.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
								broadcastManager.sendBroadcast(broadcast);
							}
						} else {
							setStatus(PlaylistStatus.CANCELLED_LOADING);
							broadcastError(filename, null);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else { // filename not set
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if ("com.britetro.dangdut.koplo.Audioplayer_1589160119_296ac41518.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A snapshot of the static field, so that a later change to the field does not
				// affect this expansion.
				final Playlist playlist = sharedPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					Playlist expandedPlaylist = null;
					// All four array ids must be supplied; each one falls back to 0 when its extra
					// is missing.
					final int filesResId = intent.getIntExtra(
							"com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra(
							"com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra(
							"com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra(
							"com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty-string test, so with the flag set,
					// savePlaylist receives null and reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(
									"com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else if (playlist != null) {
						final Resources res = getResources();
						if (res != null) {
							// Stored in the field so that a CANCEL arriving on the main thread can
							// reach it while addTracks and build are running.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

							if (expander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res
										.getStringArray(descriptionsResId);
								final String[] trackTypes = res
										.getStringArray(trackTypesResId);

								expander.description = playlist.description;
								expander.category = playlist.category;
								expander.author = playlist.author;
								expander.artwork = playlist.artwork;

								expandedPlaylist = expander.addTracks(files, titles,
										descriptions, trackTypes).build();
							}
						}
					}

					// Cancellation is checked first, so a cancelled expansion is not published
					// even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// The audio service is told about the new playlist before the shared field
						// is replaced and before the broadcast is sent.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							final Intent broadcast = new Intent();
							broadcast.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160119_296ac41518.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							sharedPlaylist = expandedPlaylist;
							broadcast
									.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}

						if (saveAfterExpanding) {
							// Saving overwrites the EXPANDED status with SAVING and then with
							// SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no shared playlist there is nothing to expand, so the error carries
					// neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if ("com.britetro.dangdut.koplo.Audioplayer_1589160119_296ac41518.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is set here as well as in savePlaylist, so it is persisted even when
				// savePlaylist rejects its arguments.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = sharedPlaylist;
				final String filename = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);

			} else if ("com.britetro.dangdut.koplo.Audioplayer_1589160119_296ac41518.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread before the intent is queued, so a cancel takes effect
			// while the worker is still busy; the CANCEL intent itself still reaches
			// onHandleIntent, where it does nothing.
			if ("com.britetro.dangdut.koplo.Audioplayer_1589160119_296ac41518.PlaylistManager.action.CANCEL".equals(action)) {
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
		// The superclass queues the intent for onHandleIntent on the worker thread.
		return super.onStartCommand(intent, flags, startId);
	}
}
