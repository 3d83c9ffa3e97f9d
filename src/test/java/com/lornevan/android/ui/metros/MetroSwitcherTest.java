package com.lornevan.android.ui.metros;

import static com.lornevan.android.ui.startup.ScreenDriver.open;
import static com.lornevan.android.ui.startup.ScreenDriver.tap;
import static com.lornevan.android.ui.startup.ScreenDriver.waitForStartedActivity;
import static com.lornevan.android.ui.startup.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.ui.authentication.signup.TutorialViewPagerActivity;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.startup.ScreenDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The metro switcher of the venue list, against the stand-in backend's metros: the dropdown lists
 * the event metro first, then the regular ones with the current one highlighted; picking another
 * metro shows its intro page, and Continue switches the venue list to it.
 */
@RunWith(RobolectricTestRunner.class)
public class MetroSwitcherTest {
    private static final long WAIT = ScreenDriver.WAIT;

    @Before
    public void guestOnTheVenueList() throws Exception {
        // Clearing app data each time makes the launcher route a fresh guest through the tutorial.
        ScreenDriver.ensureServer();
        ScreenDriver.clearAppData();
    }

    private static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.header_view_title)).getText().toString();
    }

    /**
     * Depth-first search for the first ListView under the popup's content view, which wraps the
     * list in other views; returns null if none is found.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = find(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void pickingAMetroShowsItsIntroThenSwitchesTheList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Opening the launch intent starts the startup flow, which is expected to start the
        // tutorial next.
        open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Activity start = open(waitForStartedActivity(WAIT));
        assertTrue(start instanceof TutorialViewPagerActivity);
        tap(start, R.id.tutorial_create_account_later);
        final MainActivity main = (MainActivity) open(waitForStartedActivity(WAIT));
        waitUntil("the metro title", WAIT, () -> "New York".equals(title(main)));

        tap(main, R.id.metro_change_dropdown);
        // The popup is not part of the activity's view tree, so it is taken from the application
        // shadow's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = find(popup.getContentView());
        MetroListAdapter adapter = (MetroListAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Row texts are read from the adapter rather than from row views, so rows that are not
            // laid out are included too.
            rows.add(adapter.getItemText(i));
        }
        // The event metro, a divider, then the regular metros by name.
        assertEquals("Miami Art Week", rows.get(0));
        // The divider row has empty text and is disabled, so it cannot be picked.
        assertEquals("", rows.get(1));
        assertFalse(adapter.isEnabled(1));
        assertTrue(rows.containsAll(java.util.Arrays.asList("Los Angeles", "New York")));
        // The current metro's row is expected to have adapter item type 2.
        assertEquals(2, adapter.getItemType(rows.indexOf("New York")));

        int losAngeles = rows.indexOf("Los Angeles");
        list.performItemClick(list.getChildAt(losAngeles), losAngeles, losAngeles);
        Intent introIntent = waitForStartedActivity(WAIT);
        assertEquals(MetroIntroActivity.class.getName(), introIntent.getComponent().getClassName());
        // The picked metro's id is taken from the intent and used to build the intro page address
        // expected below.
        int metroId = introIntent.getIntExtra("metroID", -1);

        MetroIntroActivity intro = open(introIntent);
        assertEquals("http://127.0.0.1:1337/metros/" + metroId + "/info",
                shadowOf((WebView) intro.findViewById(R.id.web_view)).getLastLoadedUrl());
        tap(intro, R.id.continue_button);
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());

        // Robolectric does not pass results between these activities, so the intro's result is
        // delivered to MainActivity by hand, as onActivityResult would receive it.
        shadowOf(main).receiveResult(introIntent, Activity.RESULT_OK, shadowOf(intro).getResultIntent());
        // The venue list switches asynchronously after the result, so the header title is polled.
        waitUntil("the new metro title", WAIT, () -> "Los Angeles".equals(title(main)));
    }
}
