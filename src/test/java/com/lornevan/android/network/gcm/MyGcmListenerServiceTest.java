/*
 * Feeds messaging-event intents to MyGcmListenerService through Robolectric and checks the
 * notification it posts under id 1 and where its content intent leads.
 * chatPushForTheOpenChatIsNotShown marks a chat as open by setting BookingRequestApi.bookingCount,
 * then restores it. The other two tests build a signed-in user through ServerPushTest's helpers.
 * They then start the notification's saved intent with ServerPushTest.open, so @After can close
 * those screens, disconnect and log out.
 */
package com.lornevan.android.network.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import android.support.v4.app.Fragment;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.network.ServerPushTest;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.testing.StandInServer;
import com.lornevan.android.ui.bookings.open.YoureConfirmedFragment;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.requests.chat.RequestViewFragment;
import com.lornevan.android.ui.startup.ScreenDriver;
import com.lornevan.android.ui.startup.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    /**
     * Each call builds and starts a new service instance with the push, so the service handles the
     * message in startCommand. reserve-action carries JSON naming a section, an id and sometimes a
     * target.
     */
    private static void deliver(String message, String action) {
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        push.putExtra("from", "1234");
        push.putExtra("message", message);
        push.putExtra("reserve-action", action);
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) ReserveApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void chatPushForTheOpenChatIsNotShown() {
        // bookingCount holds the offer id of the chat on screen (RequestConversationFragment).
        int openChat = BookingRequestApi.getInstance().bookingCount;
        // Setting it to 7 makes the first push below, with id 7, match the open chat.
        BookingRequestApi.getInstance().bookingCount = 7;
        try {
            deliver("New message", "{\"section\":\"requests\",\"id\":7,\"target\":\"chat\"}");
            // A push for the chat on screen must post no notification.
            assertNull(shadowOf(notifications()).getNotification(1));

            deliver("New message", "{\"section\":\"requests\",\"id\":8,\"target\":\"chat\"}");
            // A push for another chat posts notification 1, whose intent carries that chat's id
            // (8) as gcmID.
            assertEquals(8, shadowOf(shadowOf(notifications()).getNotification(1).contentIntent).getSavedIntent().getIntExtra("gcmID", -1));
        } finally {
            // BookingRequestApi is a shared singleton, so the old value is restored even when an
            // assertion fails.
            BookingRequestApi.getInstance().bookingCount = openChat;
        }
    }

    @After
    public void closeSocket() {
        ServerPushTest.closeScreens();
        BookingSocketManager.getInstance().disconnect();
        AuthManager.getInstance().logout(true);
    }

    /** Taps the notification: its pending intent starts the screen it holds, as the status bar does. */
    private static MainActivity tapNotification() throws Exception {
        // Reads the intent the pending intent wraps and starts it directly through
        // ServerPushTest.open, so the screen is tracked and closed in @After.
        Intent opens = shadowOf(shadowOf(notifications()).getNotification(1).contentIntent).getSavedIntent();
        return ServerPushTest.open(opens);
    }

    /** The next activity a screen started, waiting up to 30 s for it. */
    private static Intent startedActivity(Class<?> type) throws Exception {
        // Fails if the next started activity is not the expected class.
        Intent next = ScreenDriver.waitForStartedActivity(ServerPushTest.WAIT);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("fragmentTag");
    }

    /** A signed-in user with a request the service answered; the request push opens its chat page. */
    @Test
    public void requestNotificationOpensThatRequest() throws Exception {
        // ServerPushTest's @BeforeClass does not run for this class, so the server is started
        // here.
        StandInServer.ensureRunning();
        ServerPushTest user = new ServerPushTest();
        // Calling the @Before method directly fills requestId and containerId; ServerPushTest's
        // @After does not run, which is why this class repeats that cleanup.
        user.userWithAnsweredRequest();

        // No target is given, so the push leads to the request page rather than a chat.
        deliver("Two tables for you", "{\"section\":\"requests\",\"id\":" + user.requestId + "}");
        MainActivity main = tapNotification();
        assertTrue(page(main) instanceof RequestViewFragment);
        // The push carries the request id, yet the page opens with the request's container id.
        assertEquals(user.containerId, page(main).getArguments().getInt("bookingRequestContainerID"));
    }

    /**
     * The same user after taking an offer, tapping the reservation push while the app has no
     * connection (as after a restart): MainActivity hands the push to the start screen, which
     * connects and hands it back, and the booking opens.
     */
    @Test
    public void bookingNotificationOpensThatBooking() throws Exception {
        StandInServer.ensureRunning();
        ServerPushTest user = new ServerPushTest();
        user.userWithAnsweredRequest();
        int bookingId = user.acceptFirstOffer();

        deliver("Your table is confirmed", "{\"section\":\"reservations\",\"id\":" + bookingId + "}");
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals("Your table is confirmed", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Disconnecting before the tap puts MainActivity in the no-connection case, so it must
        // route through SplashActivity.
        BookingSocketManager.getInstance().disconnect();
        // MainActivity finishes in onCreate once it has handed the push on.
        assertTrue(tapNotification().isFinishing());
        ServerPushTest.open(startedActivity(SplashActivity.class));
        // The start screen reconnects and starts MainActivity again, which must now show the
        // booking.
        MainActivity main = ServerPushTest.open(startedActivity(MainActivity.class));
        assertTrue(page(main) instanceof YoureConfirmedFragment);
        assertEquals(bookingId, page(main).getArguments().getInt("bookingId"));
        assertNotNull("the booking is shown", page(main).getView());
    }
}
