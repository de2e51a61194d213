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
 * An IntentService for the asynchronous loading, expanding or saving of a
 * {@link Playlist}. Once an operation is complete the service broadcasts an
 * action to indicate the result.
 * 
 * @see IntentService
 * @see Playlist
 */
public class Audioplayer_1589160120_f93b7c0bab_PlaylistManager extends IntentService {

	/** Action to load a Playlist in a background thread. */
	private static final String ACTION_LOAD = "com.britetro.dangdut.koplo.Audioplayer_1589160120_f93b7c0bab."
			+ "PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.britetro.dangdut.koplo.Audioplayer_1589160120_f93b7c0bab."
			+ "PlaylistManager.action.SAVE";
	/**
	 * This action is acted on in onStartCommand rather than on the worker thread, so it can
	 * interrupt work in progress.
	 */
	private static final String ACTION_CANCEL = "com.britetro.dangdut.koplo.Audioplayer_1589160120_f93b7c0bab."
			+ "PlaylistManager.action.CANCEL";
	private static final String ACTION_EXPAND = "com.britetro.dangdut.koplo.Audioplayer_1589160120_f93b7c0bab."
			+ "PlaylistManager.action.EXPAND";

	/**
	 * Broadcasted when a playlist has been loaded.
	 * 
	 * @see #EXTRA_PLAYLIST_ID
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.britetro.dangdut.koplo.Audioplayer_1589160120_f93b7c0bab"
			+ ".PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	/**
	 * Broadcasted when a playlist has been expanded.
	 * 
	 * @see #EXTRA_PLAYLIST_ID
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.britetro.dangdut.koplo.Audioplayer_1589160120_f93b7c0bab"
			+ ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * Broadcasted when a playlist has been saved.
	 * 
	 * @see #EXTRA_FILE
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.britetro.dangdut.koplo.Audioplayer_1589160120_f93b7c0bab"
			+ ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/** Broadcasted when a file could not be loaded without error.
	 * 
	 * @see #EXTRA_FILE
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			"com.britetro.dangdut.koplo.Audioplayer_1589160120_f93b7c0bab"
			+ ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Carries EXTRA_STATUS, and carries EXTRA_FILE or EXTRA_PLAYLIST_ID only when the failing call
	 * knew it.
	 */
	public static final String BROADCAST_ERROR = 
			"com.britetro.dangdut.koplo.Audioplayer_1589160120_f93b7c0bab"
			+ ".PlaylistManager.broadcast.ERROR";
	/** The name of the Playlist file. */
	private static final String EXTRA_FILE = "com.britetro.dangdut.koplo"
			+ ".PlaylistManager.extra.FILENAME";
	
	public static final String EXTRA_PLAYLIST_ID = "com.britetro.dangdut.koplo"
			+ ".PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * The value is a PlaylistStatus name.
	 */
	public static final String EXTRA_STATUS = "com.britetro.dangdut.koplo"
			+ ".PlaylistManager.extra.STATUS";
	
	/** A long representing the maximum age of the cache. */
	private static final String EXTRA_MAX_CACHE_AGE = 
			"com.britetro.dangdut.koplo"
				+ ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	private static final String EXTRA_FILES_RES_ID = "com.britetro.dangdut.koplo"
			+ ".PlaylistManager.extra.FILES_RES_ID";
	
	/** An int representing a {@link R#array} resource_id for the titles. */
	private static final String EXTRA_TITLES_RES_ID = "com.britetro.dangdut.koplo"
			+ ".PlaylistManager.extra.TITLES_RES_ID";
	
	/** An int representing a {@link R#array} resource_id for the descriptions. */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.britetro.dangdut.koplo"
			+ ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.britetro.dangdut.koplo"
			+ ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * A boolean flag expressing whether or not to save the
	 * expanded playlist as a file.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.britetro.dangdut.koplo"
				+ ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String PREF_STATUS = "STATUS";

	/** Name of the SharedPreferences holding the status. */
	private static final String LOAD_SERVICE_PREFS =
			"com.britetro.dangdut.koplo.Audioplayer_1589160120_f93b7c0bab.PlaylistManager";

	/** Playlist that is loading or saving. */
	private static Playlist loadedPlaylist;

	/** The PlaylistLoader used to load the Playlist. */
	private volatile Playlist.PlaylistLoader playlistFile;

	/** The PlaylistExpander used to expand the Playlist. */
	private volatile Playlist.PlaylistExpander expander;

	/** Status of the loaded Playlist -- needed if the status field needs
	 * to be shared between threads, e.g. the UI and background threads.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private android.support.v4.content.LocalBroadcastManager mBroadcaster;
	
	/**
	 * This is written on the main thread in onStartCommand and read on the worker thread, hence
	 * volatile. Nothing in this class resets it to false.
	 */
	private volatile boolean cancelled;
	
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audioplayer_1589160120_f93b7c0bab_PlaylistManager() {
		super("Audioplayer_1589160120_f93b7c0bab_PlaylistManager");
	}

	/**
	 * Creates an Intent that starts this service to load the Playlist
	 * with the given parameters.
	 * 
	 * @param context	The application context, e.g. an Activity.
	 * @param filename	The name of a Playlist which is located in the 
	 * 					application's private storage area.
	 * @see Context#openFileInput(String)
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, 
				Audioplayer_1589160120_f93b7c0bab_PlaylistManager.class);
		intent.putExtra(EXTRA_FILE, filename);
		// Force reload.
		intent.putExtra(EXTRA_MAX_CACHE_AGE, 0L);
		return intent;
	}

	/**
	 * Loads a Playlist from a file in the application's private storage area.
	 * 
	 * @param filename			The name of a Playlist file to load.
	 * @param maxCacheAge		A long representing the maximum age
	 *                          of the cached Playlist that is
	 *                          acceptable. If the cached Playlist is
	 *                          older than the given value, then it
	 *                          will be considered stale. Setting to
	 *                          zero will force the file to reload and
	 *                          reparse.
	 * @return					The Playlist loaded from the given file.
	 */
	private Playlist loadPlaylist(String filename, long maxCacheAge) {
		Playlist playlist = null;

		playlistFile = new Playlist.PlaylistLoader();

		if (playlistFile == null) {
			return playlist;
		}

		try {
			// The time is taken before load(), so time spent loading never adds to the cache age.
			long currentTime = System.currentTimeMillis();
			playlistFile.load(this, filename);

			if (playlistFile.isCancelled()) {
				// Loading was cancelled.
				return playlist;
			} else if (playlistFile.hasFailed()) {
				// Loading has failed.
				setStatus(PlaylistStatus.ERROR_LOADING);
				return playlist;
			}

			long cacheAge = currentTime - playlistFile.timestamp;

			// Staleness is only checked when maxCacheAge is above zero, so the 0 from
			// createLoadIntent always reparses. A negative age (timestamp after currentTime)
			// also counts as stale. Example: with the one-day default of 86400000 ms, a file
			// modified 90000000 ms ago is stale, and the caller gets null with STALE.
			if (maxCacheAge > 0 && (cacheAge < 0 || cacheAge > maxCacheAge)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}			

			playlist = playlistFile.createPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException ex) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ex) {
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * Reads the last stored PlaylistStatus.
	 * 
	 * @return		The stored status, or UNKNOWN if none is stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = 
				context.getSharedPreferences(LOAD_SERVICE_PREFS, 
						Context.MODE_PRIVATE);

		// A stored value must be a PlaylistStatus constant name, as putStatus writes it, or
		// valueOf throws IllegalArgumentException.
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(
					prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * Every ACTION_ and BROADCAST_ string starts with this prefix. The EXTRA_ keys do not.
	 */
	public static String getActionPrefix() {
		return "com.britetro.dangdut.koplo.Audioplayer_1589160120_f93b7c0bab.PlaylistManager.";
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	/**
	 * Saves a playlist to an internal file.
	 * 
	 * @param playlist	The Playlist to save.
	 * @param filename	The filename without path that we want to save the
	 * 					Playlist to.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty filename, or no playlist, is reported as an error without touching any
		// file.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new Playlist.PlaylistLoader(playlist);
		
		if (playlistFile == null) {
			return;
		}
		
		try {
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}	
	}
	
	/**
	 * Sets the PlaylistStatus of the Playlist.
	 * 
	 * @param newStatus
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// The volatile field serves this instance's threads. The preference serves other
		// components through readStatus(). commit() writes synchronously, so the new value is
		// stored before the next step runs.
		status = newStatus;
		putStatus(PREF_STATUS, newStatus);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, filename);
		mBroadcaster.sendBroadcast(intent);
	}
	
	private void putStatus(String key, PlaylistStatus status) {

		final SharedPreferences prefs = 
				getSharedPreferences(LOAD_SERVICE_PREFS, 
						Context.MODE_PRIVATE);

		if (prefs != null) {

			final SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}	
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Every caller sets the status first, and the broadcast reports whatever status holds at
		// this point.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILE, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		mBroadcaster.sendBroadcast(intent);
	}

	/**
	 * Retrieves a Playlist instances.  
	 * 
	 * @return		Playlists that are currently loaded.
	 * @see Playlist
	 */
	static Playlist getLoadedPlaylist(){
		return loadedPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * This reads the persisted status, so any component can ask without binding to the service.
	 */
	static boolean isBusy(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING 
				|| status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as saving because an expand request can end in savePlaylist.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
		
	@Override
	public void onCreate() {
		super.onCreate();
		mBroadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		if ((status != PlaylistStatus.SAVING) && (playlistFile != null) 
				&& (playlistFile.isPending() || playlistFile.isRunning())) {
			// If the PlaylistLoader was started by some other Thread,
			// ask it to stop, unless we're saving the file.  
			playlistFile.state 
			= Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String playlistId = null;
		long maxCacheAge;
		Playlist playlist = null;
		
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILE);
			// Defaults to one day.
			maxCacheAge = 
					intent.getLongExtra(EXTRA_MAX_CACHE_AGE, 
							86400000L);

			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			// A null result covers a stale cache, a missing file, an I/O error and a cancelled or
			// failed open alike. The stored status tells them apart, and the NOT_LOADED broadcast
			// carries it as EXTRA_STATUS.
			playlist = loadPlaylist(filename, maxCacheAge);

			if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) 
					&& (expander == null || !expander.isCancelled())) {

				if (playlist != null) {

					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// This is assigned before the broadcast is sent, so a receiver calling
						// getLoadedPlaylist() gets this playlist.
						loadedPlaylist = playlist;
						// The playlist itself is not broadcast; listeners
						// fetch it through getLoadedPlaylist().
						broadcastIntent.putExtra(EXTRA_FILE, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						mBroadcaster.sendBroadcast(broadcastIntent);

					}

				} else {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILE, filename);
					mBroadcaster.sendBroadcast(broadcastIntent);
				}

			} else {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// This takes one read of the static field. Replacing loadedPlaylist below does not
			// change the playlist being expanded.
			Playlist source = loadedPlaylist;

			if (source != null) {
				playlistId = source.id;
				// All four ids are needed. 0 is never a valid resource id, so getStringArray would
				// throw Resources.NotFoundException for a missing one.
				int filesId = 
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesId = 
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsId = 
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesId =
						intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = 
						intent.getStringExtra(EXTRA_FILE);
				// Only an empty filename turns saving off. A null filename still passes, and
				// savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = 
						!"".equals(filename) && intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
				Resources res;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, source.id);
					return;
				} else if (source != null && (res = getResources()) != null) {
					expander = new Playlist.PlaylistExpander(
							source.id, source.title);

					if (expander != null) {
						String[] filenames = res.getStringArray(filesId);
						String[] titles = res.getStringArray(titlesId);
						String[] descriptions = 
								res.getStringArray(descriptionsId);
						String[] trackTypes = res.getStringArray(trackTypesId);
						// Copy the metadata of the loaded playlist.
						expander.description = source.description;
						expander.author = source.author;
						expander.artwork = source.artwork;
						expander.category = source.category;

						playlist = expander.addTracks(filenames, titles, 
								descriptions, trackTypes).build();
					}
				}

				// This is checked after addTracks() returns, so a cancel() from onStartCommand or
				// onDestroy during expansion discards the result.
				if (expander != null && expander.isCancelled()) {
					// Cancelled expanding.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the loaded one before the broadcast and
						// before any save.
						loadedPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						mBroadcaster.sendBroadcast(broadcastIntent);

					}
					
					// Saving moves the stored status on to SAVING and then SAVED or ERROR_SAVING,
					// so readStatus no longer reports EXPANDED afterwards.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)) { 
			setStatus(PlaylistStatus.SAVING);
			// This saves whatever the static loadedPlaylist holds. If nothing was loaded,
			// savePlaylist reports ERROR_SAVING.
			playlist = loadedPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILE);
			savePlaylist(playlist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand.
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// This runs on the main thread as soon as the intent arrives. onHandleIntent runs one
		// intent at a time on the worker thread, so handling cancel there would wait behind the
		// work it should stop.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			if (playlistFile != null) {
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}
			
			// stopSelf() with no start id stops the service even if other start requests are still
			// pending.
			stopSelf();
		}

		// The cancel intent is still passed on and queued, and onHandleIntent then does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
