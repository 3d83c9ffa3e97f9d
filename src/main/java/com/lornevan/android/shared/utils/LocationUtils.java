package com.lornevan.android.shared.utils;

import android.location.Location;

public final class LocationUtils {

    /**
     * calculates the distance between two geolocations given by latitude and longitude
     * @return results in miles
     */
    public static double distanceInMiles(final double latitude1, final double longitude1,
                                         final double latitude2, final double longitude2){
        // The provider names "one" and "two" are only labels. distanceTo returns meters, and
        // 0.000621371 converts meters to miles, e.g. 1609.34 m gives about 1.0 mile.
        final Location pointCurrent = new Location("one");
        pointCurrent.setLatitude(latitude1);
        pointCurrent.setLongitude(longitude1);
        final Location pointVenue = new Location("two");
        pointVenue.setLatitude(latitude2);
        pointVenue.setLongitude(longitude2);
        return pointCurrent.distanceTo(pointVenue) * 0.000621371;
    }
}
