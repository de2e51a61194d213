/*
 * Runs playlist work one request at a time on an IntentService worker thread. LOAD reads a file
 * into a playlist, EXPAND builds a larger playlist from four string-array resources, and SAVE
 * writes the current playlist. CANCEL is caught on the main thread in onStartCommand so it can
 * interrupt work that is already running. Each step records a PlaylistStatus both in a field and
 * in shared preferences, so the static is* helpers can query progress from any context. Results go
 * out as local broadcasts whose actions start with getPrefix(), and the static currentPlaylist
 * carries a loaded or expanded playlist into later EXPAND and SAVE requests.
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

/**
 * Loads, expands and saves playlists on the worker thread of this
 * intent service and reports the results through local broadcasts.
 */
public class Audioplayer_1589160120_0cfd51f536_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance and by callers through the static accessors; it is set after a
	 * successful load or expand, and read as the input of EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Volatile because onStartCommand and onDestroy read or write these fields on the main thread
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set only by a CANCEL request; nothing in this class clears it, so it stays true for the rest
	 * of this service instance.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Held so a cancel can reach the loader that is running right now; each new load or save
	 * replaces it, as each expand replaces the expander.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile Playlist.PlaylistExpander expander;

	public Audioplayer_1589160120_0cfd51f536_PlaylistManager() {
		super("Audioplayer_1589160120_0cfd51f536_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	public static String getPrefix() {
		return "com.britetro.dangdut.koplo"+".Audioplayer_1589160120_0cfd51f536.PlaylistManager"+".";
	}

	/**
	 * Builds a LOAD request; the 0L max age overrides the one-day default read in onHandleIntent,
	 * so a load started this way accepts the file however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
			ACTION_LOAD,
			null,
			context,
			Audioplayer_1589160120_0cfd51f536_PlaylistManager.class
		);
		
		intent.putExtra(EXTRA_FILENAME, filename);	
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}

	/**
	 * Returns the loaded playlist, or null when the file is missing, unreadable, cancelled or too
	 * old; the reason is left in status, except on cancellation, which the caller detects itself.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
				
		if (loader != null) {
			try {
				long start = System.currentTimeMillis();
				
				loader.load(this, filename);
				
				if (!(loader.isCancelled() || loader.hasFailed())) {
					
					long dateLastChanged = loader.timestamp;
					
					// Age of the file when loading began: for example, start 10,000 and timestamp
					// 4,000 give 6,000, which is accepted under the one-day default; a timestamp
					// later than start makes period negative, which counts as stale unless the max
					// age is zero or less.
					long period = start - dateLastChanged;
					
					// A maximum age of zero or less accepts the file regardless of its age
					if (maxAgeMilliSecs <= 0 || (period >= 0 && period <= maxAgeMilliSecs)) {
					
						playlist = loader.createPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService hears of the playlist here, before onHandleIntent checks
						// for cancellation or publishes it as current.
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (loader.hasFailed()) {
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
	 * Null or empty arguments fail at once with ERROR_SAVING and an error broadcast; otherwise
	 * status goes to SAVING, then to SAVED or ERROR_SAVING, and only success sends the saved
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
			
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		
		// Stored in the loader field like a load, so onDestroy sees it, but the SAVING status
		// keeps onDestroy from cancelling it.
		loader = new Playlist.PlaylistLoader(playlist);
		
		if (loader != null) {
			try {
				loader.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * commit() writes synchronously, so a readStatus call made right after setStatus returns sees
	 * the new value.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
	
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reads the value persisted by setStatus rather than a service field, so it works from any
	 * context even when no service instance exists; it returns UNKNOWN until the first status has
	 * been saved.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}

	/**
	 * Every status change goes through here, so the field used in broadcasts and the persisted
	 * value read by readStatus stay the same.
	 */
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;
		
		saveStatus("STATUS", status);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Runs on the main thread before the intent is queued; a CANCEL handled in onHandleIntent
	 * would only run after the current task finished, so the flags are set here to stop work that
	 * is already in progress.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf stops the service, so onDestroy also runs and cancels any pending or
				// running loader or expander.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy() {
		// The SAVING check leaves a save's loader untouched, so only a load is cancelled on
		// destroy.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			String action = intent.getAction();
						
			if (ACTION_LOAD.equals(action)) {
				
				// Set before the filename is checked, so isLoadingOrExpanding reports true for the
				// whole request.
				setStatus(PlaylistStatus.LOADING);
								
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Falls back to one day (24 × 60 × 60 × 1000 = 86,400,000 ms) when the intent has
				// no max age.
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist;
				playlist = loadPlaylist(filename, maxAgeMilliSecs);
				
				// Checked before the result, so a cancelled request reports CANCELLED_LOADING even
				// if loadPlaylist returned a playlist.
				if (cancelled || 
					(loader != null && loader.isCancelled()) || 
					(expander != null && expander.isCancelled())) {
					
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(getPrefix()+ACTION_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(playlist);
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);				
						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
				}
				else {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(getPrefix()+ACTION_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Here status holds why loadPlaylist returned null, such as STALE, NOT_FOUND
					// or ERROR_LOADING.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());					
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);				
					localBroadcastManager.sendBroadcast(broadcastIntent);
				}
			} 
			else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);

				Resources resources;
				Playlist playlist;
				
				// The original is read once here; the expanded copy becomes current and is what
				// AudioService is told about.
				Playlist original = currentPlaylist;
				playlist = original;
				
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					String playlistId = playlist.id;
					// Missing resource IDs default to 0, so all four must be supplied for
					// getStringArray to find the arrays.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty check, so saving then depends on the extra
					// alone, and savePlaylist rejects the null with ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
										
					// Catches a cancel that arrived before building starts; the check after
					// building catches one made while the expander was running.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						playlist = null;
						return;
					}
					else if (playlist != null) {
						resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.artwork = playlist.artwork;
								expander.category = playlist.category;
								playlist = expander.addTracks(
									resources.getStringArray(filesResId), 
									resources.getStringArray(titlesResId), 
									resources.getStringArray(descriptionsResId), 
									resources.getStringArray(trackTypesResId)
								)
								.build();
							}
							else {
								playlist = null;
							}
						}
						else {
							playlist = null;							
						}
					}
						
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);	
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						
						// Status becomes EXPANDED before AudioService and receivers are told; a
						// following save then moves it on to SAVING, and then to SAVED or
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(playlist);
						
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(getPrefix()+ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);					
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
					
						if (saveAfterExpanding) {
							
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} 
			else if (ACTION_SAVE.equals(action)) {
				
				// savePlaylist sets SAVING again, or replaces it with ERROR_SAVING when the
				// current playlist or the filename is missing.
				setStatus(PlaylistStatus.SAVING);
				
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}
		
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getPrefix()+ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Carries the current status so receivers can tell which step failed; the filename and
	 * playlist ID are added only when known.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getPrefix() + ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Like isExpanding, these read the persisted status, so they reflect the last recorded step
	 * even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		
		return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		
		return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	static final int DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	static final String PREFS_NAME = "com.britetro.dangdut.koplo.Audioplayer_1589160120_0cfd51f536"+".PlaylistManager";

	static final String ACTION_LOAD = "com.britetro.dangdut.koplo.Audioplayer_1589160120_0cfd51f536"+".PlaylistManager"+".action.LOAD";
	static final String ACTION_SAVE = "com.britetro.dangdut.koplo.Audioplayer_1589160120_0cfd51f536"+".PlaylistManager"+".action.SAVE";
	static final String ACTION_CANCEL = "com.britetro.dangdut.koplo.Audioplayer_1589160120_0cfd51f536"+".PlaylistManager"+".action.CANCEL";
	static final String ACTION_EXPAND = "com.britetro.dangdut.koplo.Audioplayer_1589160120_0cfd51f536"+".PlaylistManager"+".action.EXPAND";

	/**
	 * These are suffixes: each broadcast action is getPrefix() followed by one of them.
	 */
	static final String ACTION_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
	static final String ACTION_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
	static final String ACTION_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
	static final String ACTION_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
	static final String ACTION_ERROR = "broadcast.ERROR";

	static final String EXTRA_FILENAME = "com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME";
	static final String EXTRA_STATUS = "com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_FILES_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID";
}
