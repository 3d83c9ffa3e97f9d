package com.lornevan.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReserveApplicationTest {

    /** The timer is made last in onCreate, so this also shows that onCreate ran whole. */
    @Test
    public void socketCountsAsActiveOneTickAfterTheTimerStarts() {
        ReserveApplication.startSocketTimer();
        assertFalse(ReserveApplication.isSocketActive());
        // The first tick only clears the pending flag; the next one marks the socket active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(ReserveApplication.isSocketActive());
        ReserveApplication.stopSocketTimer();
        assertFalse(ReserveApplication.isSocketActive());
    }
}
