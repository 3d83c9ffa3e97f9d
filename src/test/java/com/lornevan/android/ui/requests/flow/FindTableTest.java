package com.lornevan.android.ui.requests.flow;

import static com.lornevan.android.ui.startup.ScreenDriver.open;
import static com.lornevan.android.ui.startup.ScreenDriver.tap;
import static com.lornevan.android.ui.startup.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.testing.StandInServer;
import com.lornevan.android.ui.metros.MetroDetails;
import com.lornevan.android.ui.requests.chat.RequestJourneyTest;
import com.lornevan.android.ui.startup.ScreenDriver;
import com.lornevan.android.ui.venues.model.VenueSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The party / date / time picker screen: each wheel moves the choice, the summary line follows,
 * and Search hands the choice back to the screen that opened it; Cancel hands back nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FindTableTest {
    /**
     * Metro 1 as stored after sign-in. Its id goes into the picker's intent, and its time zone is
     * used to build the expected start date.
     */
    private MetroDetails newYork;

    @Before
    public void signedIn() throws Exception {
        StandInServer.ensureRunning();
        ScreenDriver.clearAppData();
        RequestJourneyTest.signIn();
        // Metros arrive after sign-in on the app's own threads, so each poll builds and refreshes
        // a new RealmStore until metro 1 is there. Reading it earlier would leave newYork null.
        waitUntil("the metros", RequestJourneyTest.WAIT, () -> {
            RealmStore store = new RealmStore();
            store.refresh();
            return store.getMetro(1) != null;
        });
        newYork = new RealmStore().getMetro(1);
    }

    private Activity openPicker() throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), FindTableActivity.class).putExtra("metroID", newYork.metroId));
    }

    /**
     * NumberPicker.setValue does not notify the value-change listener, so the listener held by the
     * shadow is called by hand with the old and new values, as a user's scroll would. steps may be
     * negative.
     */
    private static void turn(Activity activity, int pickerId, int steps) {
        NumberPicker picker = (NumberPicker) activity.findViewById(pickerId);
        int old = picker.getValue();
        picker.setValue(old + steps);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, old + steps);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void searchReturnsTheChosenPartyDateAndTime() throws Exception {
        Activity find = openPicker();
        // The expected start is rebuilt from the search's ISO 8601 text in the metro's zone,
        // before any wheel moves. It can then be advanced by the expected amounts and compared.
        Date start = new Date(VenueSearch.getInstance().startDate.getISO8601Format(), newYork.timeZone);
        assertEquals("Party of " + VenueSearch.getInstance().getPageSize(), text(find, R.id.party_of));

        // The steps come from the wheel's current value, so the party ends at 4 whatever the
        // default is. For example, a default of 2 gives a turn of 2.
        turn(find, R.id.numberPickerParty, 4 - ((NumberPicker) find.findViewById(R.id.numberPickerParty)).getValue());
        assertEquals("Party of 4", text(find, R.id.party_of));

        // Half an hour later on whichever time wheel is shown, then two days on.
        int timeWheel = find.findViewById(R.id.numberPickerTime).getVisibility() == View.VISIBLE
                ? R.id.numberPickerTime : R.id.numberPickerTimeToday;
        turn(find, timeWheel, 1);
        turn(find, R.id.numberPickerDate, 2);
        start.addMinutes(30);
        start.addDays(2);
        // One step on the time wheel is half an hour and two steps on the date wheel are two days,
        // which is why the expected start is moved by 30 minutes and 2 days.
        assertEquals(start.getTime(), text(find, R.id.time));
        assertEquals(start.getTodayTomorrowOrDayOfWeekDate(), text(find, R.id.date));

        // Search finishes the picker with RESULT_OK and puts the choice in the "people" and
        // "startTime" extras.
        tap(find, R.id.pdt_search_button);
        assertTrue(find.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        Intent result = shadowOf(find).getResultIntent();
        assertEquals(4, result.getIntExtra("people", -1));
        assertEquals(start.getISO8601Format(), result.getStringExtra("startTime"));
        // The choice is also the search the venue screens read.
        assertEquals(4, VenueSearch.getInstance().getPageSize());
        assertEquals(start.getISO8601Format(), VenueSearch.getInstance().startDate.getISO8601Format());
    }

    @Test
    public void cancelHandsBackNothing() throws Exception {
        Activity find = openPicker();
        // The party is changed first, so there is a choice that Cancel must drop. Only the result
        // code is checked.
        turn(find, R.id.numberPickerParty, 1);
        tap(find, R.id.cancel_button);
        assertTrue(find.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(find).getResultCode());
    }
}
