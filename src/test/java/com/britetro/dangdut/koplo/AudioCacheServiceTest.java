/*
 * Tests AudioCacheService under Robolectric against a local HTTP server that sends the same
 * 50,000-byte body for every path, labeled audio/mpeg except for page.mp3, which is labeled HTML.
 * Each test binds a service through newProcess, waits with host.runUntil or host.step until a
 * condition holds, and then checks the cache's answers, the files on disk and the local broadcasts
 * that the recorder captured. slow.mp3 stalls after its first 1,000 bytes until the release latch
 * opens, so a test can act while that download is still DOWNLOADING. newProcess can be called
 * again partway through a test to check what a new service reads back from saved cache files.
 */
package com.britetro.dangdut.koplo;

import static com.britetro.dangdut.koplo.AudioCacheService.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Full action name of the FILE_NOT_FOUND broadcast that the recorder listens for, under the
     * AudioCacheLoader prefix.
     */
    private static final String FILE_NOT_FOUND = "com.britetro.dangdut.koplo.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    /**
     * Body sent for every path; downloaded files are compared with it byte for byte.
     */
    private static final byte[] AUDIO = new byte[50_000];
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> heard = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            heard.add(intent);
        }
    };
    /** The server holds "slow.mp3" after its first bytes until this opens. */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counts the HTTP exchanges the server handled, so a test can show that a repeated download
     * made no new request.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private Host host;
    private AudioCacheService cache;

    @Before
    public void start() throws IOException {
        newProcess();
        // Port 0 lets the system pick a free port; url() reads it back from the server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool, so one slow.mp3 exchange held on the latch does not hold up other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            final String path = exchange.getRequestURI().getPath();
            // page.mp3 is labeled text/html so that its download is refused as an unacceptable
            // type.
            exchange.getResponseHeaders().set("Content-Type", path.equals("/page.mp3") ? "text/html; charset=utf-8" : "audio/mpeg");
            // The full length is announced before any body bytes are written, including for the
            // held slow.mp3.
            exchange.sendResponseHeaders(200, AUDIO.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // The first 1,000 bytes are flushed, so the client already has the headers and
                // part of the body while slow.mp3 waits on release.
                out.write(AUDIO, 0, 1000);
                out.flush();
                if (path.equals("/slow.mp3")) {
                    release.await();
                }
                out.write(AUDIO, 1000, AUDIO.length - 1000);
            } catch (InterruptedException e) {
                // An HttpHandler may only throw IOException, so an interrupted wait is wrapped in
                // one.
                throw new IOException(e);
            }
        });
        server.start();
        // A filter matches an intent only if it lists every category the intent carries, so
        // CATEGORY_DEFAULT is added for broadcasts that carry it.
        final IntentFilter filter = new IntentFilter(FILE_NOT_FOUND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only these actions and FILE_NOT_FOUND are recorded; progress and status broadcasts are
        // not.
        for (String action : new String[] {BROADCAST_ALREADY_IN_CACHE, BROADCAST_DOWNLOADED, BROADCAST_SAVED,
                BROADCAST_LOADED, BROADCAST_DELETED}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
    }

    @After
    public void stop() {
        // The latch is opened first, so a slow.mp3 handler that is still waiting can finish before
        // the server stops.
        release.countDown();
        // cache is the most recently bound service, including one bound again by newProcess.
        cache.onDestroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        server.stop(0);
    }

    /** Ends the running service and what its process kept in memory, then binds a new one. */
    private void newProcess() {
        // On the first call, from start, cache is still null; on a later call the earlier service
        // is destroyed before a new one is bound.
        if (cache != null) {
            cache.onDestroy();
        }
        host = new Host(AudioCacheService.class);
        final List<AudioCacheService> bound = new ArrayList<>();
        // BIND_AUTO_CREATE creates the service on bind; the connection only collects the service
        // from the LocalBinder.
        app.bindService(new Intent(app, AudioCacheService.class), new ServiceConnection() {
            @Override
            @SuppressWarnings("unchecked")
            public void onServiceConnected(final ComponentName name, final IBinder binder) {
                bound.add(((LocalBinder<AudioCacheService>) binder).getService());
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is not called inside bindService, so this waits until the service has
        // been collected.
        host.runUntil(() -> !bound.isEmpty());
        cache = bound.get(0);
    }

    private String url(final String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** How many broadcasts of the action named the uri or the cache file. */
    private long heard(final String action, final String name) {
        // Either extra may match, so a uri and a cache file name are looked up in the same way.
        return heard.stream().filter(i -> i.getAction().equals(action)
            && (name.equals(i.getStringExtra(EXTRA_FROM_URI)) || name.equals(i.getStringExtra(EXTRA_FILENAME)))).count();
    }

    private String download(final String name) {
        final String uri = url(name);
        // Precondition: the uri has not already been downloaded in this test, since the wait is
        // for exactly one DOWNLOADED broadcast.
        assertTrue(cache.downloadFile(uri));
        host.runUntil(() -> heard(BROADCAST_DOWNLOADED, uri) == 1);
        return uri;
    }

    private void runUntilStatus(final String uri, final CacheItem.Status status) {
        // Waits until the item the service keeps for the uri reaches the given status.
        host.runUntil(() -> cache.getCacheItem(uri).status == status);
    }

    private String[] cacheDirectory() {
        // Names in the cache directory; tests use its length to check that neither a partial file
        // nor a finished file was left.
        return new File(cache.getCacheDirectory()).list();
    }

    @Test
    public void aDownloadEndsCachedOnDiskUnderTheForegroundNotification() throws IOException {
        final String uri = download("song.mp3");
        final String path = cache.getCachePath(uri);
        // The file holds the whole body, and the DOWNLOADED broadcast names it as EXTRA_TO_PATH.
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
        assertTrue(cache.hasCachedFile(uri));
        assertEquals(CacheItem.Status.DOWNLOADED, cache.getCacheItem(uri).status);
        assertEquals(path, heard.stream().filter(i -> i.getAction().equals(BROADCAST_DOWNLOADED)).findFirst().get()
            .getStringExtra(EXTRA_TO_PATH));
        // The download ran under the foreground notification with id audio_download_notification,
        // and that notification was taken down afterwards.
        assertEquals(R.id.audio_download_notification, shadowOf(cache).getLastForegroundNotificationId());
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void aSecondDownloadAnswersAlreadyInCacheAndLeavesNoNotification() {
        final String uri = download("song.mp3");
        // The second request is answered from the cache: ALREADY_IN_CACHE is broadcast, and the
        // server has still seen only one request.
        assertTrue(cache.downloadFile(uri));
        host.runUntil(() -> heard(BROADCAST_ALREADY_IN_CACHE, uri) == 1);
        assertEquals(1, requests.get());
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void anHtmlPageInPlaceOfTheAudioEndsInErrorWithNoFile() {
        // The download ends in ERROR, with no file left in the cache directory, not even a partial
        // one.
        final String uri = url("page.mp3");
        assertTrue(cache.downloadFile(uri));
        runUntilStatus(uri, CacheItem.Status.ERROR);
        assertFalse(cache.hasCachedFile(uri));
        assertEquals(0, cacheDirectory().length);
    }

    @Test
    public void withNoNetworkNothingIsDownloaded() {
        // With no active network, downloadFile returns false and starts no service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(cache.downloadFile(url("song.mp3")));
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void cancellingARunningDownloadEndsInCancelledWithNoFile() {
        final String uri = url("slow.mp3");
        cache.downloadFile(uri);
        runUntilStatus(uri, CacheItem.Status.DOWNLOADING);
        cache.cancelDownload(uri);
        // One step is taken before the release, so the cancel is handled before the rest of the
        // body arrives and the copy loop finds the uri cancelled.
        host.step();
        release.countDown();
        runUntilStatus(uri, CacheItem.Status.CANCELLED);
        assertFalse(cache.hasCachedFile(uri));
        assertEquals(0, cacheDirectory().length);
    }

    @Test
    public void deletingACachedFileRemovesItAndTellsDeleted() {
        final String uri = download("song.mp3");
        final String path = cache.getCachePath(uri);
        // deleteCache returns true at once; the file is checked only after DELETED has been heard.
        assertTrue(cache.deleteCache(uri));
        host.runUntil(() -> heard(BROADCAST_DELETED, uri) == 1);
        assertFalse(new File(path).exists());
        assertFalse(cache.hasCachedFile(uri));
    }

    @Test
    public void theAutoplayIntentIsSentWhenTheDownloadEnds() {
        // A PendingIntent broadcast does not go through LocalBroadcastManager, so the recorder is
        // also registered with the application for the action play.
        final PendingIntent play = PendingIntent.getBroadcast(app, 0, new Intent("play"), PendingIntent.FLAG_IMMUTABLE);
        app.registerReceiver(recorder, new IntentFilter("play"));
        // A download with no overwrite and with autoplay on; the test passes once the play
        // broadcast is heard.
        assertTrue(cache.download(url("song.mp3"), false, true, play));
        host.runUntil(() -> heard.stream().anyMatch(i -> "play".equals(i.getAction())));
    }

    @Test
    public void savedDownloadsAreLoadedAgainInANewProcess() {
        // Downloading while a.cache is current leads to a SAVED broadcast for a.cache, so the file
        // exists before the service is replaced.
        cache.setCurrentFile("a.cache");
        final String uri = download("song.mp3");
        host.runUntil(() -> heard(BROADCAST_SAVED, "a.cache") == 1);
        newProcess();
        // As the player starts: it asks for the cache file, then makes it current.
        app.startService(new Intent(ACTION_LOAD_CACHE, null, app, AudioCacheService.class).putExtra(EXTRA_FILENAME, "a.cache"));
        // One step lets the load request be handled before a.cache is made current.
        host.step();
        cache.setCurrentFile("a.cache");
        host.runUntil(() -> cache.hasCachedFile(uri));
        assertEquals(CacheItem.Status.DOWNLOADED, cache.getCacheItem(uri).status);
    }

    @Test
    public void saveOnlyIfChangedSkipsAnUnchangedCache() {
        cache.setCurrentFile("a.cache");
        final String uri = download("song.mp3");
        host.runUntil(() -> heard(BROADCAST_SAVED, "a.cache") == 1);
        // ONLY_IF_CHANGED asks the service to skip the save when nothing has changed since the
        // last one.
        final Intent save = new Intent(ACTION_SAVE_CACHE, null, app, AudioCacheService.class)
            .putExtra("com.britetro.dangdut.koplo.extra.ONLY_IF_CHANGED", true);
        // Right after the save that followed the download, nothing has changed, so no service is
        // started.
        cache.onStartCommand(save, 0, 1);
        assertNull(shadowOf(app).peekNextStartedService());
        cache.deleteCache(uri);
        host.runUntil(() -> heard(BROADCAST_DELETED, uri) == 1);
        // The delete has changed the cache, so the same request now saves again and gives the
        // second SAVED.
        cache.onStartCommand(save, 0, 1);
        host.runUntil(() -> heard(BROADCAST_SAVED, "a.cache") == 2);
    }

    @Test
    public void switchingFilesKeepsEachFilesOwnItems() {
        cache.setCurrentFile("a.cache");
        final String song = download("song.mp3");
        cache.setCurrentFile("b.cache");
        final String other = download("other.mp3");
        // song belongs only to a.cache, so it is absent while b.cache is current; once a.cache is
        // current again, song is cached and other is absent.
        assertFalse(cache.isPresent(song));
        cache.setCurrentFile("a.cache");
        assertTrue(cache.hasCachedFile(song));
        assertFalse(cache.isPresent(other));
    }

    @Test
    public void mergingAnotherFileBringsItsItemsInDeletesItAndIsNotRepeated() {
        cache.setCurrentFile("b.cache");
        final String other = download("other.mp3");
        cache.setCurrentFile("a.cache");
        // The service follows one save at a time: a save of a.cache started before b.cache's result
        // comes back would make it drop that result, and SAVED for b.cache would never be told.
        host.runUntil(() -> heard(BROADCAST_SAVED, "b.cache") >= 1);
        final String song = download("song.mp3");
        cache.loadCacheFile("b.cache");
        host.runUntil(() -> heard(BROADCAST_LOADED, "b.cache") == 1);
        assertTrue(cache.hasCachedFile(other));
        assertTrue(cache.hasCachedFile(song));
        // After the merge the service deletes b.cache, and merging it a second time starts no
        // service.
        host.runUntil(() -> !app.getFileStreamPath("b.cache").exists());
        cache.loadCacheFile("b.cache");
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void aMissingFileAnswersFileNotFoundAndWhenMergedIsNotAskedForAgain() {
        cache.setCurrentFile("a.cache");
        // a.cache has never been saved, so making it current leads to FILE_NOT_FOUND for it.
        host.runUntil(() -> heard(FILE_NOT_FOUND, "a.cache") == 1);
        cache.loadCacheFile("b.cache");
        host.runUntil(() -> heard(FILE_NOT_FOUND, "b.cache") == 1);
        // A second merge of the missing b.cache starts nothing.
        cache.loadCacheFile("b.cache");
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void aDownloadEndingAfterItsFileWasSwitchedIsWrittenIntoThatFile() {
        cache.setCurrentFile("a.cache");
        final String uri = url("slow.mp3");
        cache.downloadFile(uri);
        runUntilStatus(uri, CacheItem.Status.DOWNLOADING);
        // The file is switched while slow.mp3 is still held, so when the download ends it is not
        // among b.cache's items.
        cache.setCurrentFile("b.cache");
        release.countDown();
        host.runUntil(() -> heard(BROADCAST_DOWNLOADED, uri) == 1);
        assertFalse(cache.isPresent(uri));
        assertTrue(shadowOf(cache).isForegroundStopped());
        // A new service that makes a.cache current finds the download there, so it was saved into
        // the file that was current when the download started.
        newProcess();
        cache.setCurrentFile("a.cache");
        host.runUntil(() -> cache.hasCachedFile(uri));
    }
}
