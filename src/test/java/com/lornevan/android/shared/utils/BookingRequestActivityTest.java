/*
 * Starts CancellationPolicyActivity with or without a bookingRequestContainerID extra and inspects
 * the intents it starts. The first started intent is the resync for a result, which each test
 * reads or discards. The next is a plain startActivity to MainActivity, which shows whether the
 * container id was copied onto an intent that lacked it.
 */
package com.lornevan.android.shared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.venues.details.CancellationPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens inside a booking-request flow pass their request container on to every screen they start. */
@RunWith(RobolectricTestRunner.class)
public class BookingRequestActivityTest {

    @Test
    public void theContainerIdGoesWithEveryStartedScreen() {
        CancellationPolicyActivity policy = start(7);
        // Without a socket the screen first resyncs through the splash screen (for a result).
        assertEquals(7, shadowOf(policy).getNextStartedActivityForResult().intent.getIntExtra("bookingRequestContainerID", -1));

        // The intent is built without the extra, so any container id on it was added by the
        // activity.
        policy.startActivity(new Intent(policy, MainActivity.class));
        assertEquals(7, shadowOf(policy).getNextStartedActivity().getIntExtra("bookingRequestContainerID", -1));
    }

    @Test
    public void withoutAContainerNothingIsAdded() {
        CancellationPolicyActivity policy = start(-1);
        // Discards the resync intent so the next read returns the MainActivity intent.
        shadowOf(policy).getNextStartedActivityForResult();
        policy.startActivity(new Intent(policy, MainActivity.class));
        // -1 was never put into the starting intent, so the activity has no container to pass on.
        assertFalse(shadowOf(policy).getNextStartedActivity().hasExtra("bookingRequestContainerID"));
    }

    private static CancellationPolicyActivity start(int containerId) {
        // The policy text extra is set on every start. The container extra is added only for
        // positive ids, so start(-1) leaves it out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CancellationPolicyActivity.class)
                .putExtra("cancellationPolicy", "Cancel up to 24 hours ahead.");
        if (containerId > 0) {
            intent.putExtra("bookingRequestContainerID", containerId);
        }
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(CancellationPolicyActivity.class, intent).setup().get();
    }
}
