/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread, one intent at a
 * time, and reports each outcome as a local broadcast. Each status change goes both to a volatile
 * field and to a private SharedPreferences file, so the static helpers can read the current status
 * from any ContextWrapper, even after the service has stopped. The last loaded or expanded
 * playlist is kept in a static field, and the expand and save actions work on that field, so a
 * load has to succeed before either of them has anything to work on. Cancel intents are
 * intercepted in onStartCommand on the main thread, while work may still be running on the worker
 * thread.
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

public class Audioplayer_1589160119_7cad2af615_PlaylistManager extends IntentService {
    /**
     * Every ACTION_ constant below starts with this string, and getActionPrefix hands it out.
     */
    private static final String ACTION_PREFIX = "com.britetro.dangdut.koplo.Audioplayer_1589160119_7cad2af615.PlaylistManager.";
    private static final String ACTION_LOAD = "com.britetro.dangdut.koplo.Audioplayer_1589160119_7cad2af615.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.britetro.dangdut.koplo.Audioplayer_1589160119_7cad2af615.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.britetro.dangdut.koplo.Audioplayer_1589160119_7cad2af615.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.britetro.dangdut.koplo.Audioplayer_1589160119_7cad2af615.PlaylistManager.action.CANCEL";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.britetro.dangdut.koplo.Audioplayer_1589160119_7cad2af615.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.britetro.dangdut.koplo.Audioplayer_1589160119_7cad2af615.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.britetro.dangdut.koplo.Audioplayer_1589160119_7cad2af615.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.britetro.dangdut.koplo.Audioplayer_1589160119_7cad2af615.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = "com.britetro.dangdut.koplo.Audioplayer_1589160119_7cad2af615.PlaylistManager.broadcast.ERROR";
    /**
     * The extra keys use a shorter namespace than the actions, and apart from this one they are
     * written inline as literals wherever they are used.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Name of the private preferences file that holds the persisted status under the key "STATUS".
     */
    private static final String PLAYLIST_MANAGER_PREFERENCES_NAME = "com.britetro.dangdut.koplo.Audioplayer_1589160119_7cad2af615.PlaylistManager";

    /**
     * These three fields are volatile because onStartCommand and onDestroy run on the main thread
     * while onHandleIntent runs on the IntentService worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * This flag is only ever set to true in this class, so once a cancel arrives, every later LOAD
     * and EXPAND handled by this instance reports a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * This field is static, so it outlives the service instance and can be read through
     * getLoadedPlaylist after the service stops. It is written from the worker thread.
     */
    private static Playlist loadedPlaylist;

    /**
     * Mirrors the last value written by setStatus, and fills the STATUS extra of error and
     * not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public Audioplayer_1589160119_7cad2af615_PlaylistManager() {
        super("Audioplayer_1589160119_7cad2af615_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, which only applies when
     * maxAgeMillis > 0. A LOAD intent that lacks this extra falls back to 86400000 ms, which is 24
     * hours.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589160119_7cad2af615_PlaylistManager.class);
        intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * The status comes from preferences rather than the instance field, so these checks reflect
     * the last status written by any instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.EXPANDING) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns UNKNOWN when the key is absent. valueOf throws IllegalArgumentException if the
     * stored string is not an enum constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs == null || !prefs.contains("STATUS")) {
            return playlistStatus;
        }
        return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, so broadcasts go only to receivers registered
        // in this process.
        this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs before the intent is queued, so a cancel here can reach work already
        // running on the worker thread. The cancel intent is still passed to super and queued, and
        // onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;

            if (this.loader != null) {
                // A loader is cancelled by setting its state field, while an expander has its own
                // cancel method.
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf leads to onDestroy, which checks the loader and the expander once more.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, this.loader is the save loader, so it is left alone and a
        // write in progress is not marked cancelled.
        if (this.status != PlaylistStatus.SAVING && this.loader != null) {
            if (this.loader.isRunning() || this.loader.isPending()) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (this.expander != null) {
            if (this.expander.isRunning() || this.expander.isPending()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * The current time is taken before load runs, so the age is measured from the start of
     * loading. For example, with maxAgeMillis 86400000 and a timestamp 90000000 ms earlier, the
     * age exceeds the limit, so the status becomes STALE and null is returned. A timestamp in the
     * future gives a negative age and is also treated as stale.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader == null) {
            return null;
        }
        try {
            long currentTimeMillis = System.currentTimeMillis();
            this.loader.load(this, fileName);
            // These returns do not set a status, so the caller's not-loaded broadcast carries
            // whatever status was set last.
            if (this.loader.isCancelled() || this.loader.hasFailed()) {
                return null;
            }
            long age = currentTimeMillis - this.loader.timestamp;
            if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            playlist = this.loader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told about the playlist here, before onHandleIntent checks for
            // cancellation or broadcasts anything.
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // An empty name is rejected the same way as null. The error broadcast then carries
        // ERROR_SAVING and the name, if there is one.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        // Setting SAVING here also covers the save that follows an expand, so onDestroy leaves the
        // save loader alone in that path too.
        setStatus(PlaylistStatus.SAVING);
        // This replaces this.loader, so a later cancel through onStartCommand targets the save
        // loader.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader != null) {
            try {
                this.loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding returns true while the load
                // runs.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
                long maxAgeMillis = intent.getLongExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                // Cancellation is checked after loadPlaylist returns, so it overrides even a
                // successful load that already set FRESH.
                if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // loadedPlaylist is assigned before the broadcast, so receivers that call
                        // getLoadedPlaylist see the new playlist.
                        loadedPlaylist = playlist;
                        loadedIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", fileName);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status name lets receivers tell STALE, NOT_FOUND, ERROR_LOADING and
                    // other outcomes apart.
                    notLoadedIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", this.status.name());
                    notLoadedIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", fileName);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion starts from the static loadedPlaylist. If nothing has been loaded, the
                // else branch at the end reports ERROR_EXPANDING with neither a file name nor an
                // id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = loadedPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // The four ids default to 0, which is not a valid resource id, and
                    // getStringArray throws Resources.NotFoundException for ids it cannot resolve.
                    int filesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding;
                    // Only an empty name turns saving off. A null name keeps the flag from the
                    // intent, and savePlaylist then rejects that null with ERROR_SAVING.
                    if ("".equals(fileName)) {
                        saveAfterExpanding = false;
                    } else {
                        saveAfterExpanding = intent.getBooleanExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist expandedPlaylist = null;
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        expandedPlaylist = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                    }
                    // The expander is null only when expandPlaylist returned before creating one,
                    // and then expandedPlaylist is null as well, so this leads to ERROR_EXPANDING.
                    if (this.expander == null || !this.expander.isCancelled()) {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the expanded playlist, which also goes to
                            // loadedPlaylist and the broadcast.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces loadedPlaylist, so a later SAVE
                                // or EXPAND works on it.
                                loadedPlaylist = expandedPlaylist;
                                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                this.broadcastManager.sendBroadcast(expandedIntent);
                            }
                            // The save runs in the same onHandleIntent call, so the status goes
                            // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, fileName);
                                return;
                            }
                            return;
                        }
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    // Reached only when the expander reports it was cancelled. The original
                    // playlist id is sent, because the expansion was not finished.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whichever playlist was loaded or expanded last, under the file name from
                // the intent.
                savePlaylist(loadedPlaylist, intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME"));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Builds a new playlist with the same id, title, description, artwork, author and category, plus
     * tracks from the four string arrays. The expander is kept in a field so onStartCommand and
     * onDestroy can cancel it. Returns null if there are no resources or no playlist.
     */
    private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        Playlist expandedPlaylist = null;
        Resources resources = getResources();
        if (playlist != null && resources != null) {
            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
            if (this.expander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                this.expander.description = playlist.description;
                this.expander.artwork = playlist.artwork;
                this.expander.author = playlist.author;
                this.expander.category = playlist.category;
                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
            }
        }
        return expandedPlaylist;
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * The STATUS extra is read from the field when this runs, so callers set the status first. A
     * null file name or id is left out of the extras.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Both the field and the preferences are updated, so this instance and the static readers
     * agree.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns.
                editor.commit();
            }
        }
    }
}
