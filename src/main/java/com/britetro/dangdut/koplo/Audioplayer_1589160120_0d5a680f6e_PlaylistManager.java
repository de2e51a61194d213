/*
 * Runs playlist work on an IntentService worker thread: it loads a saved playlist file, expands
 * the current playlist with tracks from string-array resources, and saves playlists to a file.
 * LOAD, EXPAND and SAVE intents are handled one at a time in onHandleIntent, while CANCEL is acted
 * on at once in onStartCommand by setting a flag and cancelling the active loader or expander.
 * Each step records its PlaylistStatus both in a field and in private SharedPreferences, so other
 * components can poll it through readStatus. Results go out as local broadcasts, and the last
 * loaded or expanded playlist is kept in a static field shared with AudioService.
 */
package com.britetro.dangdut.koplo;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists in the background.
 */
public class Audioplayer_1589160120_0d5a680f6e_PlaylistManager extends IntentService {
	
	////////// Constants
	// Preferences file name
	static final String PREFS_NAME = "com.britetro.dangdut.koplo.Audioplayer_1589160120_0d5a680f6e.PlaylistManager";
	/**
	 * Broadcast and action names are built on this prefix, but extras use the separate
	 * EXTRA_PREFIX, so receivers must read extras with that key.
	 */
	static final String NAME_PREFIX = PREFS_NAME + ".";
	// Local broadcasts
	static final String BROADCAST_PREFIX = NAME_PREFIX + "broadcast.";
	// Broadcast actions
	static final String PLAYLIST_SAVED = "PLAYLIST_SAVED";
	// Intent actions
	static final String ACTION_PREFIX = NAME_PREFIX + "action.";
	// Intent extras
	static final String EXTRA_PREFIX = "com.britetro.dangdut.koplo.PlaylistManager.extra.";
	// Preferences
	static final String STATUS_PREF = "STATUS";
	
	
	// Expanders
	private volatile Playlist.PlaylistExpander expander;
	// Loaders
	private volatile Playlist.PlaylistLoader loader;
	// Results
	private static Playlist currentPlaylist;
	// Status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// Set when a cancel request arrives
	private volatile boolean cancelled;
	// Broadcast manager
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	

	// Action helpers
	static Intent createLoadIntent (Context context, String filename) {
		// Builds the LOAD request that onHandleIntent matches against ACTION_PREFIX + "LOAD".
		Intent intent = new Intent(
			ACTION_PREFIX + "LOAD",
			null,
			context,
			Audioplayer_1589160120_0d5a680f6e_PlaylistManager.class
		);
		intent.putExtra (
			EXTRA_PREFIX + "FILENAME",
			filename
		);
		// A max age of 0 makes loadPlaylist accept the file whatever its timestamp, overriding the
		// one-day default in onHandleIntent.
		intent.putExtra (
			EXTRA_PREFIX + "MAX_AGE_MILLISECS",
			0L
		);
		return intent;
	}
	
	/**
	 * Returns the shared name prefix, which both broadcast and action names start with.
	 */
	public static String getActionPrefix () {
		return NAME_PREFIX;
	}

	
		
	/**
	 * The playlist is static, so it outlives a service instance and is seen by every caller in the
	 * process.
	 */
	static Playlist getCurrentPlaylist () {
		return currentPlaylist;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus readStatus (ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences (
			PREFS_NAME,
			Context.MODE_PRIVATE
		);
		if (preferences != null) {
			if (preferences.contains (STATUS_PREF)) {
				// valueOf throws IllegalArgumentException if the stored string is not a
				// PlaylistStatus constant name.
				playlistStatus = PlaylistStatus.valueOf (
					preferences.getString (STATUS_PREF, PlaylistStatus.UNKNOWN.name())
				);
			}
		}
		return playlistStatus;
	}

	
	static boolean isExpanding (ContextWrapper contextWrapper) {
		return readStatus (contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Counts EXPANDING as loading too, so callers treat expansion as part of getting a playlist
	 * ready.
	 */
	static boolean isLoading (ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus (contextWrapper);
		return playlistStatus == PlaylistStatus.LOADING ||
		       playlistStatus == PlaylistStatus.EXPANDING;
	}

	
	static boolean isSavingOrExpanding (ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus (contextWrapper);
		return playlistStatus == PlaylistStatus.SAVING ||
		       playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	
	static void setCurrentPlaylist (Playlist currentPlaylist) {
		Audioplayer_1589160120_0d5a680f6e_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	
	public Audioplayer_1589160120_0d5a680f6e_PlaylistManager() {
		super (Audioplayer_1589160120_0d5a680f6e_PlaylistManager.class.getSimpleName());
	}

	
	/**
	 * Every failure path sends this broadcast, carrying the status already set by setStatus, so
	 * callers must set the status first.
	 */
	private void broadcastError (String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction (
			BROADCAST_PREFIX + "ERROR" 
		);
		intent.addCategory
			(Intent.CATEGORY_DEFAULT);
		intent.putExtra (
			EXTRA_PREFIX + "STATUS",
			status.name()		
		);
		if (filename != null) {
			intent.putExtra (
				EXTRA_PREFIX + "FILENAME",
				filename
			);
		}
		if (playlistId != null) {
			intent.putExtra (
				EXTRA_PREFIX + "PLAYLIST_ID",
				playlistId
			);
		}
		broadcastManager.sendBroadcast (intent);
	}
	
	
	private void broadcastPlaylistSaved (String filename) {
		Intent intent = new Intent();
		intent.setAction (
			BROADCAST_PREFIX + PLAYLIST_SAVED
		);
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra (
			EXTRA_PREFIX + "FILENAME", filename
		);
		broadcastManager.sendBroadcast (intent);
	}

	
	/**
	 * Returns null on cancel, failure, a stale file or an I/O error; only a FRESH load yields a
	 * playlist.
	 */
	private Playlist loadPlaylist (String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Holds the current time for now; subtracting the file's save timestamp below
				// turns it into the file's age.
				long elapsedTimeSinceLastSave = System.currentTimeMillis();
				loader.load (this, filename);
				if (loader.isCancelled() || loader.hasFailed()) {
					return playlist;
				}
				elapsedTimeSinceLastSave -= loader.timestamp;
				// Example: with the one-day default of 86400000 ms and a file saved 3600000 ms
				// ago, the age is in range and the playlist is FRESH. A negative age (timestamp in
				// the future) is STALE unless the max age is 0 or less.
				if (maxAgeMillisecs <= 0L || elapsedTimeSinceLastSave >= 0L && elapsedTimeSinceLastSave <= maxAgeMillisecs) {
                    playlist = loader.createPlaylist (this);
                    setStatus (PlaylistStatus.FRESH);
                    // AudioService is told before the PLAYLIST_LOADED broadcast goes out in
                    // onHandleIntent.
                    AudioService.onPlaylistLoaded (playlist);
				} else {
					setStatus (PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				setStatus (PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus (PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance (
			this
		);
	}
	
	
	@Override
	public void onDestroy() {
		// A save also uses the loader field, so the loader is left alone while SAVING to let the
		// write finish.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null &&	(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	
 	@Override
	protected void onHandleIntent (Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
		 	if ((ACTION_PREFIX + "LOAD").equals (action)) {
				setStatus (PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra (EXTRA_PREFIX + "FILENAME");
				// Defaults to one day
				long maxAgeMillisecs = 86400000L;
				// The extra overrides the one-day default when present.
				maxAgeMillisecs = intent.getLongExtra (EXTRA_PREFIX + "MAX_AGE_MILLISECS", maxAgeMillisecs);
				// A missing or empty filename fails at once, without touching the loader.
				if (filename == null || "".equals (filename)) {
					setStatus (PlaylistStatus.ERROR_LOADING);
					broadcastError (filename, null);
				} else {
					Playlist playlist = loadPlaylist (filename, maxAgeMillisecs);
					// Cancellation can arrive from onStartCommand on another thread while loading,
					// so the flag and both workers are checked before any result is reported.
					if (!cancelled &&
						(loader == null || !loader.isCancelled()) &&
						(expander == null || !expander.isCancelled()) 
					) {
						if (playlist != null) {
							if (playlist != null) {
								Intent resultIntent = new Intent();
								resultIntent.setAction (
									BROADCAST_PREFIX + "PLAYLIST_LOADED"
								);
								resultIntent.addCategory (Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced only after a successful,
								// uncancelled load.
								currentPlaylist = playlist;
								resultIntent.putExtra (EXTRA_PREFIX + "FILENAME", filename);
								resultIntent.putExtra (EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
								broadcastManager.sendBroadcast (resultIntent);
							}
						} else {
							Intent resultIntent = new Intent();
							resultIntent.setAction (
								BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED"
							);
							resultIntent.addCategory (Intent.CATEGORY_DEFAULT);
							// The status tells the receiver why nothing was loaded, e.g. STALE or
							// NOT_FOUND.
							resultIntent.putExtra (EXTRA_PREFIX + "STATUS", status.name());
							resultIntent.putExtra (EXTRA_PREFIX + "FILENAME", filename);
							broadcastManager.sendBroadcast (resultIntent);
						}
					} else {
						setStatus (PlaylistStatus.CANCELLED_LOADING);
						broadcastError (filename, null);
					}
				}
			} else if ((ACTION_PREFIX + "EXPAND").equals (action)) {
				setStatus (PlaylistStatus.EXPANDING);
				// Expansion works on the playlist left by a previous load or expansion; with none,
				// it fails with ERROR_EXPANDING.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					boolean saveAfterExpanding = false;
					Playlist expandedPlaylist = null;
					// A missing resource id extra reads as 0, which getStringArray cannot resolve
					// and answers with Resources.NotFoundException.
					final int filesResId = intent.getIntExtra (
						EXTRA_PREFIX + "FILES_RES_ID", 0
					);
					final int titlesResId = intent.getIntExtra (
						EXTRA_PREFIX + "TITLES_RES_ID", 0
					);
					final int descriptionsResId = intent.getIntExtra (
						EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0
					);
					final int trackTypesResId = intent.getIntExtra (
						EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0
					);
					String filename = intent.getStringExtra (EXTRA_PREFIX + "FILENAME");
					// A null filename passes this test, so saving is still requested, and
					// savePlaylist then rejects it with ERROR_SAVING.
					if (!"".equals (filename)) {
						saveAfterExpanding = intent.getBooleanExtra (
							EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false
						);
					}
					// Once set, the cancelled flag is not cleared by any code here, so later
					// EXPAND or LOAD intents on this instance also end as cancelled.
					if (cancelled) {
						setStatus (PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError (null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander (playlist.id, playlist.title);
							if (expander != null) {
								final String[] filesArray = resources.getStringArray (filesResId);
								final String[] titlesArray = resources.getStringArray (titlesResId);
								final String[] descriptionsArray = resources.getStringArray (descriptionsResId);
								final String[] trackTypesArray = resources.getStringArray (trackTypesResId);
								// Metadata is copied from the current playlist so the expanded one
								// keeps it alongside the added tracks.
								expander.description = playlist.description;
								expander.artwork = playlist.artwork;
								expander.author = playlist.author;
								expander.category = playlist.category;
								expandedPlaylist = expander.addTracks (
									filesArray,
									titlesArray,
									descriptionsArray,
									trackTypesArray
								).build();
							}
						}
					}
					// The EXPANDED broadcast goes out before the optional save, so receivers may
					// see the expanded playlist before the SAVED or ERROR broadcast.
					if (expander == null || !expander.isCancelled()) {
						if (expandedPlaylist != null) {
							setStatus (PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded (expandedPlaylist);
							if (expandedPlaylist != null) {
								Intent resultIntent = new Intent();
								resultIntent.setAction (
									BROADCAST_PREFIX + "PLAYLIST_EXPANDED"
								);
								resultIntent.addCategory (Intent.CATEGORY_DEFAULT);
								currentPlaylist = expandedPlaylist;
								resultIntent.putExtra (EXTRA_PREFIX + "PLAYLIST_ID", expandedPlaylist.id);
								broadcastManager.sendBroadcast (resultIntent);
							}
							if (saveAfterExpanding) {
								savePlaylist (expandedPlaylist, filename);
							}
						} else {
							setStatus (PlaylistStatus.ERROR_EXPANDING);
							broadcastError (null, playlistId);
						}
					} else {
						setStatus (PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError (null, playlistId);
					}
				} else {
					setStatus (PlaylistStatus.ERROR_EXPANDING);
					broadcastError (null, null);
				}
		 	} else if ((ACTION_PREFIX + "SAVE").equals (action)) {
				setStatus (PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra (EXTRA_PREFIX + "FILENAME");
				// Saves whatever playlist is current at the moment this intent is handled.
				final Playlist playlist = currentPlaylist;
				savePlaylist (playlist, filename);
		 	} else if ((ACTION_PREFIX + "CANCEL").equals (action)) {
		 		// Cancelling is handled in onStartCommand
		 	}
		}
	}

 	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so CANCEL can stop a job that
		// onHandleIntent is still running.
		if (intent != null) {
			final String action = intent.getAction();
		 	if ((ACTION_PREFIX + "CANCEL").equals (action)) {
		 		cancelled = true;
		 		if (loader != null) {
		 			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		 		}
		 		if (expander != null) {
		 			expander.cancel();
		 		}
		 		// The cancel intent is still passed to super and queued; onHandleIntent does
		 		// nothing for it.
		 		stopSelf();
		 	}
		}
		return super.onStartCommand (intent, flags, startId);
	}
	

	private void savePlaylist (Playlist playlist, String filename) {
		// Both a null playlist and a null or empty filename fall through to ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals (filename)) {
			setStatus (PlaylistStatus.SAVING);
			// Replaces the loader field, so onDestroy and CANCEL act on this save loader from now
			// on.
			loader = new Playlist.PlaylistLoader (playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save (this, filename);
				setStatus (PlaylistStatus.SAVED);
				broadcastPlaylistSaved (filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached both on bad input and after an IOException from the write.
		setStatus (PlaylistStatus.ERROR_SAVING);
		broadcastError (filename, null);
	}

	
	/**
	 * The field is used for broadcasts within this instance, while the preference serves
	 * readStatus callers elsewhere.
	 */
	private void setStatus (PlaylistStatus status) {
		this.status = status;
		saveStatusPref (STATUS_PREF, status);
	}

	
	private void saveStatusPref (String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences (
			PREFS_NAME,
			Context.MODE_PRIVATE
		);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString (key, status.name());
				// commit writes synchronously, so the new status is on disk before the next
				// broadcast is sent.
				editor.commit();
			}
		}
	}
}
