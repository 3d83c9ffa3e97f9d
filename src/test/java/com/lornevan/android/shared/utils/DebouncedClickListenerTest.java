/*
 * Counts the clicks that reach onDebouncedClick while the Robolectric system clock is moved
 * forward by hand, to check the one-second window: a click is accepted only once at least a second
 * has passed since the last accepted click.
 */
package com.lornevan.android.shared.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DebouncedClickListenerTest {

    /**
     * Incremented by the listener. It starts at zero in each test because JUnit creates a new
     * instance for every test method.
     */
    private int clicks;

    @Test
    public void dropsClicksWithinOneSecondOfTheLastAcceptedOne() {
        View button = new View(RuntimeEnvironment.getApplication());
        button.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clicks++;
            }
        });
        // Moving the clock 5 s forward first keeps the first click clear of the one-second window
        // counted from the start of uptime.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));

        button.performClick();
        // The first click, at 5 s, is accepted.
        assertEquals(1, clicks);
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        button.performClick();
        assertEquals("a click 600 ms later is dropped", 1, clicks);
        // The dropped click does not move the timer: 1100 ms after the accepted one counts.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        button.performClick();
        assertEquals(2, clicks);
    }
}
