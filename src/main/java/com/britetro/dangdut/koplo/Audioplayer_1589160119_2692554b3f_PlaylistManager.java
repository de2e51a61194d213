/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. A load reads a file through
 * Playlist.PlaylistLoader and accepts it only if it is new enough. An expand builds a new playlist
 * from the loaded one plus tracks from four string-array resources, and can then save it. The
 * static loadedPlaylist carries the result from one request to the next. Each step's status is
 * written to shared preferences, so static readers can check progress without a service reference.
 * A cancel request is caught on the main thread in onStartCommand, before it is queued.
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

public class Audioplayer_1589160119_2692554b3f_PlaylistManager extends IntentService {
	/**
	 * Manages loading, expanding, and saving playlists on a separate thread.
	 * 
	 */
	private static final String PLAYLIST_PREFIX =
		"com.britetro.dangdut.koplo.Audioplayer_1589160119_2692554b3f.PlaylistManager.";
	/**
	 * Extras use their own prefix, separate from the action and broadcast prefix.
	 */
	private static final String EXTRA_PREFIX =
		"com.britetro.dangdut.koplo.PlaylistManager.extra.";
	/**
	 * PREFS_NAME names the preferences file; STATUS_PREF is the key that holds a PlaylistStatus
	 * name.
	 */
	private static final String 
		PREFS_NAME = "com.britetro.dangdut.koplo.Audioplayer_1589160119_2692554b3f.PlaylistManager",
		STATUS_PREF = "STATUS"
	;
	private static final String
		ACTION_CANCEL = PLAYLIST_PREFIX + "action.CANCEL",
		ACTION_LOAD = PLAYLIST_PREFIX + "action.LOAD",
		ACTION_EXPAND = PLAYLIST_PREFIX + "action.EXPAND",
		ACTION_SAVE = PLAYLIST_PREFIX + "action.SAVE",
		EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME",
		EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS",
		EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID",
		EXTRA_STATUS = EXTRA_PREFIX + "STATUS",
		EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
		EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
		EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
		EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING"
	;
	/**
	 * Broadcast actions share PLAYLIST_PREFIX, which getActionPrefix exposes so receivers can
	 * match them.
	 */
	public static final String
		BROADCAST_PLAYLIST_LOADED = PLAYLIST_PREFIX + "broadcast.PLAYLIST_LOADED",
		BROADCAST_PLAYLIST_NOT_LOADED = PLAYLIST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
		BROADCAST_PLAYLIST_EXPANDED = PLAYLIST_PREFIX + "broadcast.PLAYLIST_EXPANDED",
		BROADCAST_PLAYLIST_SAVED = PLAYLIST_PREFIX + "broadcast.PLAYLIST_SAVED",
		BROADCAST_ERROR = PLAYLIST_PREFIX + "broadcast.ERROR"
	;

	// the currently loaded or expanded playlist
	private static Playlist loadedPlaylist = null;

	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read or change them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set in onCreate; every broadcast helper assumes it is non-null.
	 */
	private LocalBroadcastManager broadcaster;

	public Audioplayer_1589160119_2692554b3f_PlaylistManager() {
		super("Audioplayer_1589160119_2692554b3f_PlaylistManager");
	}

	/*
	 * Helper methods for creating an Intent to be used with startService
	 */

	static Intent createLoadIntent(Context context, String filename) {
		// Passing 0 here turns off the age check; without the extra, onHandleIntent falls back to
		// one day.
		Intent intent =
			new Intent(ACTION_LOAD, null, context, Audioplayer_1589160119_2692554b3f_PlaylistManager.class)
			.putExtra(EXTRA_FILENAME, filename)
			.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L)	// 0 = no age limit
		;
		return intent;
	}

	/*
	 * Methods called on separate thread (for the most part)
	 */

	@Override
	protected void onHandleIntent(Intent intent) {
		// Called on separate thread whenever a message is sent
		// using startService with an Intent. Processes requests sequentially.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// load playlist
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// For example, a playlist saved two hours ago (age 7,200,000 ms) passes the
				// one-day default of 86,400,000 ms.
				long maxAgeMillisecs =
					intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);	// default: one day
				// A null or empty filename skips loading entirely and reports ERROR_LOADING.
				if (filename != null && ! "".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// A finished load is discarded if any cancel flag is set. AudioService may
					// already have received it inside loadPlaylist; only loadedPlaylist and the
					// success broadcast are skipped.
					if (
						(! cancelled) &&
						(playlistLoader == null || ! playlistLoader.isCancelled()) &&
						(playlistExpander == null || ! playlistExpander.isCancelled())
					) {
						if (playlist != null) {
							// broadcast BROADCAST_PLAYLIST_LOADED to receiving activities
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								loadedPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcaster.sendBroadcast(broadcastIntent);
							}
						} else { // playlist could not be loaded
							// broadcast BROADCAST_PLAYLIST_NOT_LOADED to receiving activities
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status left by loadPlaylist: STALE, NOT_FOUND or
							// ERROR_LOADING, or still LOADING when the loader failed or was
							// cancelled without throwing.
							broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// expand playlist
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;
				// Expanding works on the playlist left by an earlier load or expand; without one
				// it reports ERROR_EXPANDING with no id.
				Playlist playlist = loadedPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					Resources resources = null;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
						titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
						descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
						trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0)
					;
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, but savePlaylist then rejects it and
					// reports ERROR_SAVING.
					boolean saveAfterExpanding = ! "".equals(filename) && intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false
					);
					// Checked before any resources are read, so a cancel that arrived earlier
					// stops the expand with no work done.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else {
						// expand playlist
						if (playlist != null) {
							// The expander is stored in the field before its tracks are added, so
							// a cancel from the main thread can reach it mid-build.
							if (
								(resources = getResources()) != null &&
								(playlistExpander =
									new Playlist.PlaylistExpander(playlist.id, playlist.title)
								) != null
							) {
								String[]
									files = resources.getStringArray(filesResId),
									titles = resources.getStringArray(titlesResId),
									descriptions = resources.getStringArray(descriptionsResId),
									trackTypes = resources.getStringArray(trackTypesResId)
								;
								// The new playlist keeps the id, title, author, artwork,
								// description and category of the loaded one; only the tracks come
								// from the resources.
								playlistExpander.author = playlist.author;
								playlistExpander.artwork = playlist.artwork;
								playlistExpander.description = playlist.description;
								playlistExpander.category = playlist.category;
								newPlaylist = playlistExpander.addTracks(
									files, titles, descriptions, trackTypes
								).build();
							}
						}
					}
					// The expander's own flag is checked here, not cancelled, so a cancel that
					// reaches only the expander during addTracks lands in CANCELLED_EXPANDING.
					if (playlistExpander == null || ! playlistExpander.isCancelled()) {
						// load into AudioService, then broadcast BROADCAST_PLAYLIST_EXPANDED
						if (newPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService gets the playlist before receivers are told, and before
							// the optional save.
							AudioService.onPlaylistExpanded(newPlaylist);
							// broadcast BROADCAST_PLAYLIST_EXPANDED to receiving activities
							if (newPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								loadedPlaylist = newPlaylist;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
								broadcaster.sendBroadcast(broadcastIntent);
							}
							if (saveAfterExpanding) {
								savePlaylist(newPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					} else {	// expanding was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever loadedPlaylist holds now; a null playlist or missing filename
				// ends in ERROR_SAVING.
				savePlaylist(
					loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME)
				);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on main thread whenever a message is sent
		// using startService with an Intent.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// The flag is never reset in this class, so every later request on this instance is
			// treated as cancelled until the service is destroyed.
			cancelled = true;
			if (playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// The cancel intent is still passed to super, which queues it; onHandleIntent ignores
			// it.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		// Called on main thread only once, on creation.
		super.onCreate();
		broadcaster = LocalBroadcastManager
		.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Called on main thread only once, on destruction.
		if (status != PlaylistStatus.SAVING) {
			Playlist.PlaylistLoader loader = playlistLoader;
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		Playlist.PlaylistExpander expander = playlistExpander;
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// load playlist from file
		Playlist playlist = null;
		// Stored in the field so onStartCommand and onDestroy can cancel the load while it runs.
		if ((playlistLoader = new Playlist.PlaylistLoader()) != null) {
			try {
				long currentTimeMillis = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				// A cancelled or failed load that throws nothing returns null and leaves the
				// status at LOADING.
				if (! playlistLoader.isCancelled() && ! playlistLoader.hasFailed()) {
					long ageMillisecs = currentTimeMillis - playlistLoader.timestamp;
					// The age is the current time minus the loader's timestamp. A max age of 0 or
					// less accepts any age. A negative age, meaning a timestamp in the future,
					// counts as STALE.
					if (
						maxAgeMillisecs <= 0 ||
						(ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)
					) {
						// playlist fresh enough; fetch it
						playlist = playlistLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// hand the loaded playlist to AudioService
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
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

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && ! "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the field's loader with one for saving; onDestroy uses the SAVING status to
			// leave it running.
			if ((playlistLoader = new Playlist.PlaylistLoader(playlist)) != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// broadcast playlist saved to using activities
					broadcastSaved(filename);
					// Returning here skips the shared error path below, which also catches null or
					// empty inputs and IOExceptions.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		return;
	}

	/*
	 * Methods generally called on main thread.
	 * Package-private static methods read the status preference without needing to get a
	 * reference to the PlaylistManager service. Non-static methods access both the preferences
	 * and local variables.
	 */

	public static String getActionPrefix() {
		return PLAYLIST_PREFIX;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		// return whether a loading or expanding task is in progress
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		// return whether a saving or expanding task is in progress
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		// return whether an expanding task is in progress
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// read the last-known status of any task in progress
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = 
			contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
		;
		if (prefs != null && prefs.contains(STATUS_PREF)) {
			// A stored name that is not a PlaylistStatus constant makes valueOf throw
			// IllegalArgumentException.
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/*
	 *  Methods generally called on service thread.
	 */

	private void setStatus(PlaylistStatus status) {
		// The field feeds the status extra in broadcasts; the preference feeds the static readers.
		this.status = status;
		saveStatusPref(STATUS_PREF, status);
	}

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status as it is when called, so callers set the failure status first.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void saveStatusPref(String prefKey, PlaylistStatus prefValue) {
		SharedPreferences prefs =
			getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
		;
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(prefKey, prefValue.name());
				// commit writes synchronously, blocking the worker thread until the status is
				// stored.
				editor.commit();
			}
		}
	}

}
