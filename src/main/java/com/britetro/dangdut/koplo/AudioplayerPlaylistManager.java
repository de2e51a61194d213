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

/** Manages the playlists, including loading, expanding & saving them. */
public class AudioplayerPlaylistManager extends IntentService {
	/**
	 * This name is the shared preferences file and also the prefix of every action and broadcast,
	 * so changing it renames all of them and loses the stored status.
	 */
	private static final String PREFS_NAME = "com.britetro.dangdut.koplo.Audioplayer_1589160119_9b2e02f09c.PlaylistManager";
	/** The intent extras use a shorter prefix than the actions and broadcasts. */
	private static final String EXTRA_PREFIX = "com.britetro.dangdut.koplo.PlaylistManager";

	private static final String PLAYLIST_LOADED_ACTION =
			PREFS_NAME + ".broadcast.PLAYLIST_LOADED",
			PLAYLIST_EXPANDED_ACTION =
					PREFS_NAME + ".broadcast.PLAYLIST_EXPANDED",
			PLAYLIST_SAVED_ACTION =
					PREFS_NAME + ".broadcast.PLAYLIST_SAVED",
			PLAYLIST_NOT_LOADED_ACTION =
					PREFS_NAME + ".broadcast.PLAYLIST_NOT_LOADED",
			PLAYLIST_ERROR_ACTION =
					PREFS_NAME + ".broadcast.ERROR",
			// Actions, i.e., commands
			ACTION_LOAD =
					PREFS_NAME + ".action.LOAD",
			ACTION_EXPAND =
					PREFS_NAME + ".action.EXPAND",
			ACTION_SAVE = PREFS_NAME + ".action.SAVE",
			ACTION_CANCEL = PREFS_NAME + ".action.CANCEL";

	/**
	 * 24 * 60 * 60 * 1000 = 86400000; the maximum age used when a load intent carries no max-age
	 * extra.
	 */
	private static final long MILLISECS_IN_A_DAY = 86400000L;

	// Intent extras
	private static final String MAX_AGE_MILLISECS_EXTRA =
			EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS",
			FILENAME_EXTRA = EXTRA_PREFIX + ".extra.FILENAME",
			STATUS_EXTRA = EXTRA_PREFIX + ".extra.STATUS";
	private static final String PLAYLIST_ID_EXTRA =
			EXTRA_PREFIX + ".extra.PLAYLIST_ID",
			FILES_RES_ID_EXTRA =
					EXTRA_PREFIX + ".extra.FILES_RES_ID",
			TITLES_RES_ID_EXTRA =
					EXTRA_PREFIX + ".extra.TITLES_RES_ID",
			DESCRIPTIONS_RES_ID_EXTRA =
					EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID",
			TRACK_TYPES_RES_ID_EXTRA =
					EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID",
			SAVE_AFTER_EXPANDING_EXTRA =
					EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

	/**
	 * Written on the worker thread and read on the main thread in onStartCommand and onDestroy,
	 * hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelRequested;
	/**
	 * Static so the loaded playlist outlives this service instance, which stops once its queue is
	 * empty.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager localBroadcast;
	/**
	 * Set on the worker thread but cancelled from onStartCommand on the main thread while a load
	 * or save runs.
	 */
	private volatile Playlist.PlaylistLoader activeLoader;
	private volatile Playlist.PlaylistExpander activeExpander;

	/**
	 * Create an intent to load a playlist that can be processed by this service.
	 * @param ctx The current context.
	 * @param playlistFilename The name of the playlist file to load.
	 * @return Returns the load intent.
	 */
	static Intent createLoadIntent(Context ctx, String playlistFilename) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx, AudioplayerPlaylistManager.class);
		intent.putExtra(FILENAME_EXTRA, playlistFilename);
		// 0 disables the age check in loadPlaylist, so this intent accepts a playlist file of any
		// age.
		intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
		return intent;
	}

	/**
	 * Reads the current status of this manager.
	 * @param ctx The current context.
	 * @return Returns the current manager status.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus playlistMgrStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS")) {
			String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// The stored string must be a PlaylistStatus name; valueOf throws
			// IllegalArgumentException for any other value.
			playlistMgrStatus = PlaylistStatus.valueOf(statusStr);
		}
		return playlistMgrStatus;
	}

	/**
	 * Returns true if the playlist manager is expanding a playlist.
	 * @return Returns true if expanding.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus playlistMgrStatus = readStatus(ctx);
		return playlistMgrStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if the playlist manager is loading.
	 * @return Returns true if loading.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus playlistMgrStatus = readStatus(ctx);
		return playlistMgrStatus == PlaylistStatus.LOADING ||
				playlistMgrStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if the playlist manager is saving.
	 * @return Returns true if saving.
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus playlistMgrStatus = readStatus(ctx);
		return playlistMgrStatus == PlaylistStatus.SAVING ||
				playlistMgrStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns the name of the shared preferences for the playlist manager, followed by a dot.
	 * @return Returns the name.
	 */
	public static String getPrefsName() {
		// The trailing dot lets callers append a key straight onto the name.
		return PREFS_NAME + ".";
	}

	public AudioplayerPlaylistManager() {
		super("Audioplayer_1589160119_9b2e02f09c_PlaylistManager"); // required by parent
	}

	@Override
	public void onCreate () {
		super.onCreate();

		// Get a handle to the local broadcast manager
		localBroadcast = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)	return;

		final String action = intent.getAction();
		Intent broadcastIntent;
		Playlist playlist = null;
		String filename = null;
		String playlistId = null;

		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			filename = intent.getStringExtra(FILENAME_EXTRA);
			// Without the extra a file older than one day is rejected as STALE; createLoadIntent
			// always sends 0.
			long maxAgeMillisecs =
					intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, MILLISECS_IN_A_DAY);

			// Bail out if no file was specified
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			// Load the playlist. This sets the playlist in AudioService.
			boolean hasCanceledLoading;
			playlist = loadPlaylist(filename, maxAgeMillisecs);

			// A cancel can arrive on the main thread mid-load; any of the three flags counts as
			// cancelled.
			hasCanceledLoading = cancelRequested ||
					(activeLoader != null && activeLoader.isCancelled()) ||
					(activeExpander != null && activeExpander.isCancelled());

			if (hasCanceledLoading) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			// If the playlist was loaded ok, broadcast it
			if (playlist != null) {
				// Broadcast an intent to tell the Audioplayer that the playlist is loaded
				broadcastIntent = new Intent();
				broadcastIntent.setAction(PLAYLIST_LOADED_ACTION);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// currentPlaylist is replaced only after a successful load, never by a failed one.
				currentPlaylist = playlist;
				broadcastIntent.putExtra(FILENAME_EXTRA, filename);
				broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
				localBroadcast.sendBroadcast(broadcastIntent);
			} else {
				// Broadcast an intent to say the playlist wasn't loaded
				broadcastIntent = new Intent();
				broadcastIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Carries whatever status loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
				// still LOADING if the loader did not finish.
				broadcastIntent.putExtra(STATUS_EXTRA, status.name());
				broadcastIntent.putExtra(FILENAME_EXTRA, filename);
				localBroadcast.sendBroadcast(broadcastIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// Expands the playlist last loaded here or set through setCurrentPlaylist; with
			// neither, this fails with ERROR_EXPANDING.
			playlist = currentPlaylist;

			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			playlistId = playlist.id;
			// Every resource id defaults to 0, so callers must supply all four; getStringArray
			// throws Resources.NotFoundException for an id that does not exist.
			int fileResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
			int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
			int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
			int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
			filename = intent.getStringExtra(FILENAME_EXTRA);
			// Saving needs the flag set and a non-empty filename; a null filename passes here but
			// savePlaylist then reports ERROR_SAVING.
			boolean savePlaylist = !("".equals(filename)) &&
					intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
			Resources res;
			String[] files = null, descriptions = null, titles = null, types = null;

			// Expand the playlist
			if (cancelRequested) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				playlist = null;
				return;
			} else if (playlist != null) {
				res = this.getResources();

				if (res != null) {
					this.activeExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

					if (activeExpander != null) {
						files = res.getStringArray(fileResId);
						titles = res.getStringArray(titlesResId);
						descriptions = res.getStringArray(descriptionsResId);
						types = res.getStringArray(trackTypesResId);

						// The expander is given the current playlist's details before the
						// resource arrays are passed to addTracks.
						activeExpander.description = playlist.description;
						activeExpander.author = playlist.author;
						activeExpander.artwork = playlist.artwork;
						activeExpander.category = playlist.category;
						playlist = activeExpander.addTracks(files, titles, descriptions, types).build();
					} else {
						playlist = null;
					}
				} else {
					playlist = null;
				}
			} else {
				playlist = null;
			}

			// A cancel that lands during expansion returns without publishing, broadcasting or
			// saving.
			if (activeExpander != null && activeExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			} else if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			} else {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(playlist);

				if (playlist != null) {
					// Broadcast an intent to tell the Audioplayer that the playlist is expanded
					broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_EXPANDED_ACTION);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// From here a later ACTION_SAVE writes the expanded playlist, not the loaded
					// one.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
					localBroadcast.sendBroadcast(broadcastIntent);
				}

				if (savePlaylist) {
					savePlaylist(playlist, filename);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);

			// Retrieve the filename to which the playlist is saved
			filename = intent.getStringExtra(FILENAME_EXTRA);
			// A null currentPlaylist or filename ends in ERROR_SAVING inside savePlaylist.
			savePlaylist(currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand()
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handle the case of the user cancelling loading before it completes
		if (intent != null) {
			final String action = intent.getAction();

			// onStartCommand runs on the main thread before the intent is queued, so the cancel
			// reaches a running load or expansion at once; the queued cancel intent later does
			// nothing in onHandleIntent.
			if (ACTION_CANCEL.equals(action)) {
				// Never cleared in this class, so once set it holds for the rest of this
				// instance's life.
				cancelRequested = true;

				if (activeLoader != null) {
					activeLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (activeExpander != null) {
					activeExpander.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not cancelled on destroy, so a stopSelf from a cancel does not
		// interrupt a write.
		if (status != PlaylistStatus.SAVING && activeLoader != null && (activeLoader.isPending() || activeLoader.isRunning())) {
			activeLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// A running or pending expander is cancelled, so the cancelled check in onHandleIntent fires
		// for it as well.
		if (activeExpander != null && (activeExpander.isRunning() || activeExpander.isPending())) {
			activeExpander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Set the current play list.
	 * @param audioPlaylist The playlist to make the current Audioplayer playlist.
	 */
	static void setCurrentPlaylist(Playlist audioPlaylist) {
		currentPlaylist = audioPlaylist;
	}

	/**
	 * Load a playlist from a file.
	 * @param fileName The name of the playlist to load.
	 * @param maxAgeMillisecs The maximum age of the playlist, or 0 for no limit.
	 * @return Returns the playlist or null if it couldn't be loaded.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist playlist = null;
		activeLoader = new Playlist.PlaylistLoader();

		if (activeLoader != null) {
			// Load the playlist
			try {
				// Taken before loading, so the age is measured from when the load started.
				long now = System.currentTimeMillis();
				activeLoader.load(this, fileName);

				// If this task has been canceled, don't create a playlist from the data we have
				if (!activeLoader.isCancelled() && !activeLoader.hasFailed()) {
					long age = now - activeLoader.timestamp;

					// Example: maxAgeMillisecs 86400000 and a timestamp 90000000 ms old gives
					// STALE; a timestamp in the future (age < 0) is also STALE.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}

					playlist = activeLoader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);

					// Published to AudioService before onHandleIntent broadcasts PLAYLIST_LOADED.
					AudioService.onPlaylistLoaded(playlist);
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
	 * Save a playlist to a file within private app storage.
	 * @param playlist The playlist to save.
	 * @param fileName The name of the file.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// Stored in activeLoader so a cancel or onDestroy can reach the writer.
		activeLoader = new Playlist.PlaylistLoader(playlist);

		if (activeLoader == null) {
			return;
		}

		// Save the playlist
		try {
			activeLoader.save(this, fileName);
			// Status is stored before the broadcast so receivers calling readStatus already see
			// SAVED.
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * Sets the status of this manager.
	 * @param newStatus The new status.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// Mirrored into shared preferences so other components can read it through readStatus.
		putStatus("STATUS", newStatus);
	}

	/**
	 * Return the current playlist.
	 * @return Returns the current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Broadcasts the save completed intent.
	 * @param filename The filename of the file to be saved.
	 */
	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_SAVED_ACTION);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(FILENAME_EXTRA, filename);
		localBroadcast.sendBroadcast(broadcastIntent);
	}

	/**
	 * Broadcasts the error intent.
	 * @param filename The filename of the playlist file, or null.
	 * @param playlistId The playlist ID of the playlist, or null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(PLAYLIST_ERROR_ACTION);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers must set the status before calling this, as it is sent as the status extra.
		broadcastIntent.putExtra(STATUS_EXTRA, status.name());

		if (filename != null) {
			broadcastIntent.putExtra(FILENAME_EXTRA, filename);
		}

		if (playlistId != null) {
			broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}

		localBroadcast.sendBroadcast(broadcastIntent);
	}

	/**
	 * Update the manager status shared preference.
	 * @param key The key of the shared preference whose value is updated, i.e., 'STATUS'.
	 * @param newStatus The new status value.
	 */
	private void putStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences prefs =
				this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs == null) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		if (editor == null) {
			return;
		}

		editor.putString(key, newStatus.name());
		// commit() writes synchronously, so the status is stored before any broadcast that
		// follows; this runs on the worker thread.
		editor.commit();
	}

}
