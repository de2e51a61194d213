/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Progress is kept in two places: the volatile
 * status field and a private SharedPreferences entry, which other components query through
 * readStatus, isLoading, isExpanding and isSaving. LOAD reads a file into a Playlist held in the
 * static loadedPlaylist. EXPAND builds a new playlist from string-array resources on top of
 * loadedPlaylist and may then save it, and SAVE writes loadedPlaylist to a file. CANCEL is caught
 * in onStartCommand on the main thread and flags the loader and expander, which the worker checks
 * after loading and after expanding.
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

public class Audioplayer_1589160120_111af00bdf_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.britetro.dangdut.koplo.Audioplayer_1589160120_111af00bdf.PlaylistManager.";
    private static final String PREFERENCES_ID = "com.britetro.dangdut.koplo.Audioplayer_1589160120_111af00bdf.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    private LocalBroadcastManager broadcaster;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent reads and replaces them on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    /**
     * Static, so the last loaded or expanded playlist outlives this service instance, which
     * IntentService stops once its queue is empty; EXPAND and SAVE read it from here.
     */
    private static Playlist loadedPlaylist;

    public Audioplayer_1589160120_111af00bdf_PlaylistManager() {
        super( "Audioplayer_1589160120_111af00bdf_PlaylistManager" );
    }

    /**
     * Builds an explicit LOAD intent for this service. MAX_AGE_MILLISECS is set to 0, and
     * loadPlaylist checks age only when the limit is above 0, so files loaded this way are never
     * reported STALE.
     */
    static Intent createLoadIntent( Context context, String fileName ) {
        Intent loadIntent = new Intent( ACTION_PREFIX + "action.LOAD",  // action
                null, // data
                context, // context
                Audioplayer_1589160120_111af00bdf_PlaylistManager.class ); // class
        loadIntent.putExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", fileName );
        loadIntent.putExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L );
        return loadIntent;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. Only stale,
     * missing, unreadable and failed set a status here; a cancelled open leaves LOADING in
     * place.
     */
    private Playlist loadPlaylist( String fileName, long maxAgeMillisecs ) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if ( playlistFile != null ) {
            PlaylistStatus newStatus = null;

            try {
                // now is taken before load, so the time spent reading the file does not count
                // toward its age.
                long now = System.currentTimeMillis();
                playlistFile.load( this, fileName );

                if ( !( playlistFile.isCancelled() || playlistFile.hasFailed() ) ) {

                    long ageMillisecs = now - playlistFile.timestamp;

                    // Example: with a limit of 86,400,000 ms, a file stamped 90,000,000 ms before
                    // now is STALE; a timestamp later than now gives a negative age and is STALE
                    // too.
                    if ( maxAgeMillisecs > 0L && ( ageMillisecs < 0L || ageMillisecs > maxAgeMillisecs ) ) { // too old
                        setStatus( PlaylistStatus.STALE );
                        return playlist;
                    }
                    playlist = playlistFile.createPlaylist( this );
                    setStatus( PlaylistStatus.FRESH );
                    // AudioService gets the playlist here, before onHandleIntent stores it in
                    // loadedPlaylist and broadcasts it.
                    AudioService.onPlaylistLoaded( playlist );
                }
                else if ( playlistFile.hasFailed() ) {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                }
            }
            catch ( FileNotFoundException e ) {

                newStatus = PlaylistStatus.NOT_FOUND;
            }
            catch ( IOException e ) {

                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
            }

            if ( newStatus != null ) {

                setStatus( newStatus );
            }
        }

        return playlist;
    }

    /**
     * Reads the persisted status, so it works from any Context without a reference to the running
     * service; with no entry it returns UNKNOWN. valueOf throws IllegalArgumentException if the
     * stored string is not an enum constant name.
     */
    static PlaylistStatus readStatus( ContextWrapper context ) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences( PREFERENCES_ID, Context.MODE_PRIVATE );
        if ( prefs != null && prefs.contains( STATUS_KEY ) ) {

            result = PlaylistStatus.valueOf( prefs.getString( STATUS_KEY, PlaylistStatus.UNKNOWN.name() ) );
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Replaces the shared playlist that later EXPAND and SAVE requests act on.
     */
    static void setLoadedPlaylist( Playlist playlist ) {
        loadedPlaylist = playlist;
    }

    /**
     * Needs a playlist and a non-empty file name. If either is missing, or save throws
     * IOException, it ends in ERROR_SAVING and sends an ERROR broadcast with the file name. On
     * success it returns early after setting SAVED and sending PLAYLIST_SAVED.
     */
    private void savePlaylist( Playlist playlist, String fileName ) {
        if (	playlist != null &&
                fileName != null &&
                !"".equals( fileName )
            )
        {
            setStatus( PlaylistStatus.SAVING );
            playlistFile = new Playlist.PlaylistLoader( playlist );
            if ( playlistFile != null ) {
                try {
                    playlistFile.save( this, fileName );
                    setStatus( PlaylistStatus.SAVED );
                    broadcastPlaylistSaved( fileName );
                    return;
                }
                catch ( IOException e ) {

                    e.printStackTrace();
                }
            }
        }
        setStatus( PlaylistStatus.ERROR_SAVING );
        broadcastError( fileName, null );
    }

    /**
     * The field and the preference are updated together; commit writes synchronously, so a
     * readStatus call made after this returns sees the new value.
     */
    private void setStatus( PlaylistStatus status ) {
        this.status = status;
        writeStatusPreference( STATUS_KEY, status );
    }

    private void broadcastPlaylistSaved( String fileName ) {
        Intent intent = new Intent();
        intent.setAction( ACTION_PREFIX + "broadcast.PLAYLIST_SAVED" );
        intent.addCategory( android.content.Intent.CATEGORY_DEFAULT );
        intent.putExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", fileName );
        broadcaster.sendBroadcast( intent );
    }

    private void writeStatusPreference( String key, PlaylistStatus status ) {
        SharedPreferences prefs = getSharedPreferences( PREFERENCES_ID, Context.MODE_PRIVATE );
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putString( key, status.name() );
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so each caller sets the failing status before
     * calling this. The file name and id extras are added only when they are non-null.
     */
    private void broadcastError( String fileName, String playlistId ) {
        Intent intent = new Intent();
        intent.setAction( ACTION_PREFIX + "broadcast.ERROR" );
        intent.addCategory( android.content.Intent.CATEGORY_DEFAULT );
        intent.putExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", status.name() );
        if ( fileName != null ) {
            intent.putExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", fileName );
        }
        if ( playlistId != null ) {
            intent.putExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", playlistId );
        }
        broadcaster.sendBroadcast( intent );
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding( ContextWrapper context ) {
        return readStatus( context ) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading( ContextWrapper context ) {
        PlaylistStatus status = readStatus( context );
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving( ContextWrapper context ) {
        PlaylistStatus status = readStatus( context );
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every outcome is broadcast through this instance, so it must exist before onHandleIntent
        // runs.
        broadcaster = LocalBroadcastManager.getInstance( this );
    }

    @Override
    public void onDestroy() {
        // a running save is left to finish
        if ( status != PlaylistStatus.SAVING && playlistFile != null && ( playlistFile.isPending() || playlistFile.isRunning() ) ) {

            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ( expander != null && ( expander.isPending() || expander.isRunning() ) ) {

            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent( Intent intent ) {
        if ( intent != null ) {
            final String action = intent.getAction();
            if ( ( ACTION_PREFIX + "action.LOAD" ).equals( action ) ) {

                // LOADING is recorded before the file name is checked, so a missing name goes
                // straight from LOADING to ERROR_LOADING.
                setStatus( PlaylistStatus.LOADING );
                final String fileName = intent.getStringExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME" );
                // The 86,400,000 ms default applies only when the extra is absent;
                // createLoadIntent always supplies 0, which turns the age check off.
                long maxAgeMillisecs = intent.getLongExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L );
                if ( fileName != null && !"".equals( fileName ) ) {

                    Playlist playlist = loadPlaylist( fileName, maxAgeMillisecs );

                    // Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
                    // even if loadPlaylist returned a playlist or set another status.
                    if ( cancelled || ( playlistFile != null && playlistFile.isCancelled() ) || ( expander != null && expander.isCancelled() ) ) {

                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError( fileName, null );
                    }
                    else if ( playlist == null ) {
                        // status here is whatever loadPlaylist last set, such as STALE, NOT_FOUND
                        // or ERROR_LOADING, so receivers can tell why nothing was loaded.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction( ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED" );
                        broadcastIntent.addCategory( android.content.Intent.CATEGORY_DEFAULT );
                        broadcastIntent.putExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", status.name() );
                        broadcastIntent.putExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", fileName );
                        broadcaster.sendBroadcast( broadcastIntent );
                    }

                    else {

                        if ( playlist != null ) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction( ACTION_PREFIX + "broadcast.PLAYLIST_LOADED" );
                            broadcastIntent.addCategory( android.content.Intent.CATEGORY_DEFAULT );
                            // loadedPlaylist is stored before the broadcast, so receivers that
                            // call getLoadedPlaylist already get the new playlist.
                            loadedPlaylist = playlist;
                            broadcastIntent.putExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", fileName );
                            broadcastIntent.putExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", playlist.id );
                            broadcaster.sendBroadcast( broadcastIntent );
                        }
                    }
                }
                else {

                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( fileName, null );
                }
            }
            else if ( ( ACTION_PREFIX + "action.EXPAND" ).equals( action ) ) {

                setStatus( PlaylistStatus.EXPANDING );
                // EXPAND works on the playlist from the last LOAD or setLoadedPlaylist; with none
                // it ends in ERROR_EXPANDING, and the error broadcast carries no file name or id.
                Playlist playlist = loadedPlaylist;
                if ( playlist != null ) {
                    Playlist result = null;
                    boolean save = false;
                    String playlistID = playlist.id;
                    // Each of the four IDs must name a string-array resource; the default 0 names
                    // none, and getStringArray throws Resources.NotFoundException for it.
                    int filesResID = intent.getIntExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID", 0 );
                    int titlesResID = intent.getIntExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID", 0 );
                    int descriptionsResID = intent.getIntExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
                    int trackTypesResID = intent.getIntExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
                    String fileName = intent.getStringExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME" );
                    // SAVE_AFTER_EXPANDING is read unless the name is empty. With a null name it
                    // is still read, and savePlaylist then ends in ERROR_SAVING.
                    if ( !"".equals( fileName ) ) {
                        save = intent.getBooleanExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false );
                    }

                    // A CANCEL that arrived before expansion began stops here, before any
                    // resources are read.
                    if ( cancelled ) {

                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlist.id );
                        return;
                    }
                    else if ( playlist != null ) {
                        Resources res = getResources();
                        if ( res != null ) {
                            expander = new Playlist.PlaylistExpander( playlist.id, playlist.title );
                            if ( expander != null ) {
                                String[] files = res.getStringArray( filesResID );
                                String[] titles = res.getStringArray( titlesResID );
                                String[] descriptions = res.getStringArray( descriptionsResID );
                                String[] trackTypes = res.getStringArray( trackTypesResID );
                                expander.description = playlist.description;
                                expander.artwork = playlist.artwork;
                                expander.author = playlist.author;
                                expander.category = playlist.category;
                                result = expander.addTracks( files, titles, descriptions, trackTypes ).build();
                            }
                        }
                    }

                    // An expander cancelled during addTracks or build takes precedence, so its
                    // result is neither stored nor saved.
                    if ( expander != null && ( expander.isCancelled() ) ) {

                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlistID );
                    }
                    else {

                        if ( result != null ) {
                            setStatus( PlaylistStatus.EXPANDED );
                            // AudioService gets the expanded playlist, which replaces
                            // loadedPlaylist just below.
                            AudioService.onPlaylistExpanded( result );
                            if ( result != null ) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction( ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED" );
                                broadcastIntent.addCategory( android.content.Intent.CATEGORY_DEFAULT );
                                loadedPlaylist = result;
                                broadcastIntent.putExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", result.id );
                                broadcaster.sendBroadcast( broadcastIntent );
                            }

                            // Saving runs only after the EXPANDED broadcast, and its SAVING, SAVED
                            // or ERROR_SAVING status then replaces EXPANDED.
                            if ( save ) {

                                savePlaylist( result, fileName );
                            }
                        }

                        else {

                            setStatus( PlaylistStatus.ERROR_EXPANDING );
                            broadcastError( null, playlistID );
                        }
                    }
                }
                else {

                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                }
            }
            else if ( ( ACTION_PREFIX + "action.SAVE" ).equals( action ) ) {

                // SAVE writes whatever loadedPlaylist holds; with none, savePlaylist reports
                // ERROR_SAVING.
                setStatus( PlaylistStatus.SAVING );
                String fileName = intent.getStringExtra( "com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME" );
                savePlaylist( loadedPlaylist, fileName );
            }
            else if ( ( ACTION_PREFIX + "action.CANCEL" ).equals( action ) ) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        // onStartCommand runs on the main thread before the intent is queued, so a CANCEL reaches
        // the loader and expander while onHandleIntent is still busy on the worker thread. The
        // CANCEL intent that is queued afterwards does nothing.
        if ( intent != null && ( ACTION_PREFIX + "action.CANCEL" ).equals( intent.getAction() ) ) {

            cancelled = true;
            if ( playlistFile != null ) {

                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if ( expander != null ) {

                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand( intent, flags, startId );
    }
}
