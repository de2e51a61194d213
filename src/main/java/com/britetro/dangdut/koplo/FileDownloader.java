package com.britetro.dangdut.koplo;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads EXTRA_FROM_URI over HTTP to EXTRA_TO_PATH, one request at a time. The file appears only
 * when the whole body has come, so an error or a cancel leaves none. Each step is told with a
 * local broadcast that carries the request's extras: DOWNLOADING, PROGRESS (PROGRESS_BYTES,
 * TOTAL_BYTES), then DOWNLOADED, CANCELLED or ERROR (EXTRA_ERROR_MESSAGE).
 */
public class FileDownloader extends IntentService {
    static final String ACTION_CANCEL = "com.britetro.dangdut.koplo.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.britetro.dangdut.koplo.FileDownloader.broadcast.";
    private static final String EXTRA = "com.britetro.dangdut.koplo.extra.";

    /**
     * Uris to cancel. A CANCEL is added here on the main thread, so the running download sees it,
     * and removed when its turn in the queue comes, so later downloads of the uri run.
     */
    private final Set<String> cancelled = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        if (ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.remove(uri);
            return;
        }
        final File file = new File(intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        final File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA + "ACCEPT_HEADER"));
            final int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            final String type = String.valueOf(connection.getContentType()).split(";")[0].trim();
            final ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (unacceptable != null && unacceptable.contains(type)) {
                throw new IOException("unacceptable content type " + type);
            }
            send("DOWNLOADING", intent);
            if (copy(connection.getInputStream(), part, connection.getContentLength(), uri, intent)) {
                if (!part.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
                send("DOWNLOADED", intent);
            } else {
                part.delete();
                send("CANCELLED", intent);
            }
        } catch (IOException e) {
            part.delete();
            send("ERROR", new Intent(intent).putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, uri + ": " + e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Copies the body into the file, with a PROGRESS at most every half second; false when cancelled. */
    private boolean copy(final InputStream body, final File part, final long total, final String uri, final Intent intent) throws IOException {
        try (InputStream in = body; OutputStream out = new FileOutputStream(part)) {
            final byte[] buffer = new byte[8192];
            long done = 0;
            long shown = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                if (cancelled.contains(uri)) {
                    return false;
                }
                out.write(buffer, 0, n);
                done += n;
                if (System.currentTimeMillis() - shown >= 500) {
                    shown = System.currentTimeMillis();
                    send("PROGRESS", new Intent(intent).putExtra(EXTRA + "PROGRESS_BYTES", done)
                        .putExtra(EXTRA + "TOTAL_BYTES", Math.max(total, 0)));
                }
            }
            return true;
        }
    }

    private void send(final String name, final Intent request) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            new Intent(BROADCAST + name).addCategory(Intent.CATEGORY_DEFAULT).putExtras(request));
    }
}
