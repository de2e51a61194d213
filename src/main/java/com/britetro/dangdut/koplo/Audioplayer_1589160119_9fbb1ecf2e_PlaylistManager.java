/*
 * Loads, expands and saves playlists on an IntentService worker thread, and reports each outcome
 * to the app through local broadcasts. Every status change is kept in a volatile field and also
 * written to private shared preferences, so other components can query it through the static
 * readStatus, isLoading, isSaving and isExpanding helpers. A static shared playlist carries data
 * between requests: a successful load or expand replaces it, and SAVE and EXPAND work on whatever
 * it holds at that moment. Cancellation arrives through onStartCommand, which sets a flag and
 * cancels the current loader or expander so that a job already running can see it.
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

public class Audioplayer_1589160119_9fbb1ecf2e_PlaylistManager extends IntentService {
	/**
	 * Prefixes the action names, the broadcast names and the preferences file name, so they are
	 * unique to this player.
	 */
	private static final String PKG = "com.britetro.dangdut.koplo.Audioplayer_1589160119_9fbb1ecf2e";
	// extras are keyed without the player part of the prefix
	private static final String EXTRA_PKG = "com.britetro.dangdut.koplo";
	static final String LOAD_ACTION = PKG + ".PlaylistManager.action.LOAD";
	static final String CANCEL_ACTION = PKG + ".PlaylistManager.action.CANCEL";
	static final String SAVE_ACTION = PKG + ".PlaylistManager.action.SAVE";
	static final String EXPAND_ACTION = PKG + ".PlaylistManager.action.EXPAND";
	private static final String SHARED_PREFS_FILE = ".PlaylistManager";
	private static final String STATUS = "STATUS";
	static final String LOADED_BROADCAST = PKG + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String NOT_LOADED_BROADCAST = PKG + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String SAVED_BROADCAST = PKG + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String EXPANDED_BROADCAST = PKG + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String ERROR_BROADCAST = PKG + ".PlaylistManager.broadcast.ERROR";
	static final String STATUS_EXTRA = EXTRA_PKG + ".PlaylistManager.extra.STATUS";
	static final String PLAYLIST_ID_EXTRA = EXTRA_PKG + ".PlaylistManager.extra.PLAYLIST_ID";
	static final String FILES_RES_ID_EXTRA = EXTRA_PKG + ".PlaylistManager.extra.FILES_RES_ID";
	static final String TITLES_RES_ID_EXTRA = EXTRA_PKG + ".PlaylistManager.extra.TITLES_RES_ID";
	static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_PKG + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA_PKG + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String FILENAME_EXTRA = EXTRA_PKG + ".PlaylistManager.extra.FILENAME";
	static final String MAX_AGE_MS_EXTRA = EXTRA_PKG + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String SAVE_AFTER_EXPANDING_EXTRA = EXTRA_PKG + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day and fits in an int. It is the default
	 * age limit when a LOAD intent has no max-age extra.
	 */
	static final long PLAYLIST_MAX_AGE_MS = 24 * 60 * 60 * 1000;
	/**
	 * Static and not synchronized. The worker thread writes it in the broadcast helpers, and other
	 * code writes it through setSharedPlaylist.
	 */
	private static Playlist sharedPlaylist = null;

	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Written on the main thread in onStartCommand and read on the worker thread, which is why it
	 * is volatile.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status;

	public Audioplayer_1589160119_9fbb1ecf2e_PlaylistManager() {
		super("Audioplayer_1589160119_9fbb1ecf2e_PlaylistManager");
		// The starting status is only held in memory until the first setStatus call writes it to
		// preferences.
		status= PlaylistStatus.UNKNOWN;
	}
	
	/*
	 * static access
	 */
	
	public static String getActionPrefix() { return PKG + ".PlaylistManager."; }
	
	static Playlist getSharedPlaylist() { return sharedPlaylist; }
	
	static void setSharedPlaylist(Playlist playlist) { sharedPlaylist = playlist; }

	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1589160119_9fbb1ecf2e_PlaylistManager.class);
		intent.putExtra(FILENAME_EXTRA, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, because that check needs
		// maxAge > 0. A file of any age is then loaded.
		intent.putExtra(MAX_AGE_MS_EXTRA, 0L );
		return intent;
	}
	
	/*
	 * Status
	 */
	
	static PlaylistStatus readStatus(final ContextWrapper cw) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = cw.getSharedPreferences(PKG + SHARED_PREFS_FILE, MODE_PRIVATE);
		// When the key is absent the result stays UNKNOWN. A stored string that is not a
		// PlaylistStatus name makes valueOf throw IllegalArgumentException.
		if (sharedPrefs != null && sharedPrefs.contains(STATUS)) { playlistStatus = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));  }
		return playlistStatus;
	}

	static boolean isLoading(final ContextWrapper cw) {
		final PlaylistStatus status = readStatus(cw);
		// EXPANDING counts as loading here and also as saving in isSaving, because an expand
		// request may save its result afterwards.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(final ContextWrapper cw) {
		final PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(final ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	private void setStatus(final PlaylistStatus playlistStatus) {
		status = playlistStatus;
		// The preference write uses commit, which is synchronous, so a readStatus call made after
		// setStatus returns sees the new value.
		putStatusPref( STATUS, status);
	}

	/*
	 * lifecycle
	 */
	
	@Override
	public void onCreate() {
		super.onCreate();
		// onHandleIntent runs only after onCreate, so the broadcast helpers can rely on this being
		// set.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While a save is in progress the loader is not marked cancelled, so destroying the
		// service does not flag the save that way.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	/*
	 * Load, save
	 */

	private Playlist loadPlaylist(final String filename, final long maxAge ) {
		playlistLoader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (playlistLoader != null) {
			try {
				// The time is read before loading, so the age measures file age at the moment of
				// the request and leaves out the time spent loading.
				long now = System.currentTimeMillis();
				playlistLoader.load( this, filename);
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed() ) {
					// nothing to build
				} else {
					// timestamp in the future gives a negative age, which counts as stale.
					// Example: maxAge 86,400,000 and a file written 25 h ago gives age 90,000,000,
					// so the status is STALE and null is returned.
					long age = now - playlistLoader.timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is notified here, before onHandleIntent sends the loaded
						// broadcast.
						AudioService.onPlaylistLoaded(playlist);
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

	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null playlist, a null filename or an empty filename falls through to ERROR_SAVING. In
		// that case broadcastError leaves out a null filename.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning here skips the error status and the error broadcast below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/*
	 * receiving calls
	 */

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (LOAD_ACTION.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(FILENAME_EXTRA);
				// If the extra is missing, the one-day default applies.
				final long playlistMaxAge = intent.getLongExtra(MAX_AGE_MS_EXTRA, PLAYLIST_MAX_AGE_MS);
				if (filename != null && !"".equals(filename)) {
					
					Playlist playlist = loadPlaylist( filename, playlistMaxAge);
					
					// A cancel overrides whatever loadPlaylist returned, even a playlist that
					// loaded fully. The status becomes CANCELLED_LOADING and the playlist is not
					// shared.
					if (cancelled || 
							(playlistLoader != null && playlistLoader.isCancelled()) || 
							(playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						// A null playlist here can mean STALE, NOT_FOUND or ERROR_LOADING. If the
						// loader reported failure without throwing, the status is still LOADING.
						// Receivers tell these cases apart by the status extra.
						broadcastNotLoaded(filename);
					} else {
						broadcastPlaylistLoaded(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (EXPAND_ACTION.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Takes a snapshot so that a concurrent setSharedPlaylist cannot change the source
				// partway through the expand.
				final Playlist playlist = sharedPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;

					Playlist expandedPlaylist = null;

					final Resources resources = getResources();
					// All four ids default to 0, and getStringArray(0) throws
					// Resources.NotFoundException. Callers must supply every resource id.
					final int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0); 
					final int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
					final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
					final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
					final String filename = intent.getStringExtra(FILENAME_EXTRA);
					// A null filename passes the empty test. With the flag set, the save then runs
					// and ends with ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) &&intent.getBooleanExtra( SAVE_AFTER_EXPANDING_EXTRA, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null && resources != null ) {
						playlistExpander = new Playlist.PlaylistExpander( playlist.id, playlist.title );
						if (playlistExpander != null) {
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							// The expander starts from the shared playlist's own metadata before
							// addTracks is applied.
							playlistExpander.description = playlist.description;
							playlistExpander.author = playlist.author;
							playlistExpander.artwork = playlist.artwork;
							playlistExpander.category = playlist.category;
							expandedPlaylist = playlistExpander
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
						}
					}
					
					// After the build, only the expander's own cancel state is checked here, not
					// the cancelled flag.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);
						// The save starts after the expanded broadcast. Listeners therefore get
						// EXPANDED first, then either SAVED or an error.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (SAVE_ACTION.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist sets SAVING again itself, and reports any failure on its own.
				savePlaylist( sharedPlaylist, intent.getStringExtra(FILENAME_EXTRA));
			} else if (CANCEL_ACTION.equals(action)) {
				// handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches a job that
		// is already running. The CANCEL intent is still queued by super and does nothing in
		// onHandleIntent.
		if (intent != null && CANCEL_ACTION.equals(intent.getAction())) {
			cancelled = true;
			if (playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * helper methods
	 */

	private void broadcastPlaylistLoaded( final Playlist playlist, final String filename ) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(LOADED_BROADCAST);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist is made shared before the broadcast is sent, so receivers that call
			// getSharedPlaylist get this playlist.
			sharedPlaylist = playlist;
			intent.putExtra(FILENAME_EXTRA, filename);
			intent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastNotLoaded( final String filename ) {
		final Intent intent = new Intent();
		intent.setAction(NOT_LOADED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell a stale file from a missing or unreadable one.
		intent.putExtra(STATUS_EXTRA, status.name());
		intent.putExtra(FILENAME_EXTRA, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded( Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(EXPANDED_BROADCAST);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The expanded playlist replaces the shared one, so a later SAVE request writes the
			// expanded tracks.
			sharedPlaylist = playlist;
			intent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved( final String filename ) {
		final Intent intent = new Intent();
		intent.setAction(SAVED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FILENAME_EXTRA, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError( final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// status is never null here, because the constructor sets it to UNKNOWN before any
		// broadcast.
		intent.putExtra(STATUS_EXTRA, status.name());
		if (filename != null) { intent.putExtra(FILENAME_EXTRA, filename); }
		if (playlistId != null) { intent.putExtra(PLAYLIST_ID_EXTRA, playlistId); }
		broadcastManager.sendBroadcast(intent);
	}

	private void putStatusPref( String key, PlaylistStatus status) {
		SharedPreferences sharedPreferences = getSharedPreferences( PKG + SHARED_PREFS_FILE, MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor sharedPrefsEditor = sharedPreferences.edit();
			if (sharedPrefsEditor != null) {
				sharedPrefsEditor.putString(key, status.name());
				// commit blocks, which is acceptable because this runs on the worker thread, or
				// from onHandleIntent.
				sharedPrefsEditor.commit();
			}
		}
	}

}
