/*
 * Holds one location row: a display name, an optional Places id and coordinates, plus whether it
 * came from the saved Realm history. It travels between activities as a Parcelable whose fields
 * are packed into a Bundle.
 */
package com.lornevan.android.ui.venues.filters;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lornevan.android.model.Location2;

public class SearchRecentLocation implements Parcelable {

    public final String name;
    public String placeId;
    public double latitude;
    public double longitude;
    /**
     * Set only by the Location2 constructor and not written to the parcel, so copies read back
     * from a parcel have it false.
     */
    boolean fromHistory;

    private SearchRecentLocation(Bundle bundle) {
        this.name = bundle.getString("locationName");
        this.placeId = bundle.getString("googlePlaceID");
        this.latitude = bundle.getDouble("latitude");
        this.longitude = bundle.getDouble("longitude");
    }

    public SearchRecentLocation(String name, String placeId) {
        this(name);
        this.placeId = placeId;
    }

    public SearchRecentLocation(String name, double latitude, double longitude) {
        this(name);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public SearchRecentLocation(Location2 realmLocation) {
        this(realmLocation.getAddress());
        this.placeId = realmLocation.getPlaceName();
        this.latitude = realmLocation.getLatitude();
        this.longitude = realmLocation.getLongitude();
        fromHistory = true;
    }

    private SearchRecentLocation(String name) {
        // Cuts from the last ", United States" onward, so "Austin, TX, United States" becomes
        // "Austin, TX".
        this.name = name.contains(", United States") ? name.substring(0, name.lastIndexOf(", United States")) : name;
    }

    @Override
    public boolean equals(Object o) {
        // Two rows are equal by place id when both have one, otherwise by name, so a row without
        // an id matches any row of the same name.
        SearchRecentLocation location = (SearchRecentLocation) o;
        return (this.placeId != null && location.placeId != null) ? this.placeId.equals(location.placeId)
                : this.name.equals(location.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // These Bundle keys must match the ones the Bundle constructor reads back.
        Bundle args = new Bundle();
        args.putString("locationName", this.name);
        args.putString("googlePlaceID", this.placeId);
        args.putDouble("latitude", this.latitude);
        args.putDouble("longitude", this.longitude);
        out.writeBundle(args);
    }

    public static final Parcelable.Creator<SearchRecentLocation> CREATOR = new Parcelable.Creator() {
        public SearchRecentLocation createFromParcel(Parcel in) {
            return new SearchRecentLocation(in.readBundle());
        }

        public SearchRecentLocation[] newArray(int size) {
            return new SearchRecentLocation[size];
        }
    };
}
