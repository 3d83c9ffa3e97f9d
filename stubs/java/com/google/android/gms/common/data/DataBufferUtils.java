// Stand-in for Google Play services' DataBufferUtils (no Play services under Robolectric).
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {
    private DataBufferUtils() {
    }

    /** Copies each item out of the buffer, then releases it. */
    public static <T, E extends Freezable<T>> ArrayList<T> freezeAndClose(DataBuffer<E> buffer) {
        ArrayList<T> list = new ArrayList<>(buffer.getCount());
        try {
            for (E item : buffer) {
                list.add(item.freeze());
            }
        } finally {
            buffer.release();
        }
        return list;
    }
}
