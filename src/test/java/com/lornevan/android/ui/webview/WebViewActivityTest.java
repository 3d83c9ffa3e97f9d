/*
 * Starts WebViewActivity through each of its static starters from a plain host activity. The test
 * takes the intent the host recorded as started, then builds the screen from it with Robolectric
 * to check its title, the URL its WebView loaded, or its extras. A bare intent with no URL is
 * checked to finish the screen at once.
 */
package com.lornevan.android.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lornevan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The web page screen: started with a title and a URL, with string resources for both, or as the
 * FAQ; it loads the page under its title, and without a URL it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static Intent startedBy(Activity from) {
        // Robolectric's shadow records the started intent instead of launching it; the result is
        // null if nothing was started.
        return shadowOf(from).getNextStartedActivity();
    }

    private static WebViewActivity show(Intent intent) {
        // setup() runs the screen through create, start and resume, so the page load has happened
        // by the time it returns.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheGivenPageUnderItsTitle() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.start(from, "Osteria Lucia", "http://127.0.0.1:1337/site/11/menu");

        WebViewActivity screen = show(startedBy(from));
        assertEquals("Osteria Lucia", screen.getTitle().toString());
        // The WebView shadow records the last URL passed to it, which must be the given address
        // unchanged.
        assertEquals("http://127.0.0.1:1337/site/11/menu", shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void faqAndResourceStartsNameTheirPage() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.launch(from);
        Intent faq = startedBy(from);
        // launch() takes no page: the url extra comes from the FAQ URL resource and the title from
        // the FAQ title resource.
        assertEquals(from.getString(R.string.web_view_faq_url), faq.getStringExtra("url"));
        assertEquals(from.getString(R.string.web_view_faq_title), show(faq).getTitle().toString());

        // The resource-id starter resolves both ids to strings before putting them in the extras.
        WebViewActivity.start(from, R.string.web_view_faq_title, R.string.web_view_faq_url);
        Intent byResource = startedBy(from);
        assertEquals(from.getString(R.string.web_view_faq_title), byResource.getStringExtra("title"));
        assertEquals(from.getString(R.string.web_view_faq_url), byResource.getStringExtra("url"));
    }

    @Test
    public void withoutAUrlTheScreenCloses() {
        WebViewActivity screen = show(new Intent());
        assertTrue(screen.isFinishing());
    }
}
