package com.lornevan.android.network.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.ui.mainactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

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
    public void bookingPushOpensThatBooking() {
        deliver("Your table is confirmed", "{\"section\":\"reservations\",\"id\":42}");

        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals("Your table is confirmed", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(42, opens.getIntExtra("gcmID", -1));
        assertEquals("reservations", opens.getStringExtra("gcmSection"));
    }

    @Test
    public void chatPushForTheOpenChatIsNotShown() {
        // bookingCount holds the offer id of the chat on screen (RequestConversationFragment).
        int openChat = BookingRequestApi.getInstance().bookingCount;
        BookingRequestApi.getInstance().bookingCount = 7;
        try {
            deliver("New message", "{\"section\":\"requests\",\"id\":7,\"target\":\"chat\"}");
            assertNull(shadowOf(notifications()).getNotification(1));

            deliver("New message", "{\"section\":\"requests\",\"id\":8,\"target\":\"chat\"}");
            assertEquals(8, shadowOf(shadowOf(notifications()).getNotification(1).contentIntent).getSavedIntent().getIntExtra("gcmID", -1));
        } finally {
            BookingRequestApi.getInstance().bookingCount = openChat;
        }
    }
}
