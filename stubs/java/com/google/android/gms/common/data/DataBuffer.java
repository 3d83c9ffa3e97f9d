// Stand-in for Google Play services' DataBuffer (no Play services under Robolectric): a list of
// results that is released after use.
package com.google.android.gms.common.data;

public interface DataBuffer<T> extends Iterable<T> {
    int getCount();

    T get(int position);

    void release();

    boolean isClosed();
}
