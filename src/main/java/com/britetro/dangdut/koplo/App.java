package com.britetro.dangdut.koplo;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its context for the helpers that are called without one:
 * NetworkUtils and the cache directory of AudioCacheMap.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    static Context context() {
        return context;
    }
}
