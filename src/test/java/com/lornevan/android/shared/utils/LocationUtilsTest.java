/*
 * Checks that LocationUtils.distanceInMiles returns miles for a one-degree step north and zero for
 * identical points.
 */
package com.lornevan.android.shared.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    @Test
    public void distanceIsInMiles() {
        // One degree of latitude is about 69 miles.
        assertEquals(69.0, LocationUtils.distanceInMiles(40.0, -74.0, 41.0, -74.0), 0.5);
        assertEquals(0.0, LocationUtils.distanceInMiles(40.0, -74.0, 40.0, -74.0), 1e-9);
    }
}
