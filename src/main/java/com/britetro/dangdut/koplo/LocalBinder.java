package com.britetro.dangdut.koplo;

import android.os.Binder;

/** Hands a bound service of this process to its client. */
public class LocalBinder<T> extends Binder {
    private final T service;

    public LocalBinder(final T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
