/*
 * Immutable key and count pair; VenueSearch.parseAggregations builds one for each aggregation
 * entry.
 */
package com.lornevan.android.ui.venues.model;

public final class FacetCount {
    public final int count;
    public final String key;

    public FacetCount(String key, int count) {
        this.count = count;
        this.key = key;
    }
}
