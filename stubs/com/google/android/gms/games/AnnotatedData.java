/*
 * Stand-in for the Play Games client library's loaded data (the Play Games server is not on
 * these machines).
 */
package com.google.android.gms.games;

/**
 * Unlike the library's, this has no isStale flag.
 */
public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
