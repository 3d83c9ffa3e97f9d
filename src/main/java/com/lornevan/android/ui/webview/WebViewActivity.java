/*
 * Shows a web page inside the app. start and launch build the intent with "title" and "url"
 * extras, and launch also adds "trackingName" for the FAQ. onCreate loads that URL in a WebView
 * with a progress wheel that runs until the page finishes, and back steps through the page history
 * before leaving.
 */
package com.lornevan.android.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lornevan.android.R;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * In-app browser: shows the page of the "url" extra under the "title" extra; "trackingName", when
 * given, is the screen name sent to analytics.
 */
public class WebViewActivity extends ReserveActivity {

    /**
     * Kept as a field so onBackPressed can reach it; it stays null when onCreate finished early
     * for a missing URL, which is why that method checks for null.
     */
    WebView webView;

    public static void start(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Resolves both string resources on the calling activity before delegating, so the "url" extra
     * holds the resolved text rather than a resource id.
     */
    public static void start(Activity activity, int titleRes, int urlRes) {
        start(activity, activity.getString(titleRes), activity.getString(urlRes));
    }

    /**
     * Opens the FAQ.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", activity.getString(R.string.web_view_faq_title));
        intent.putExtra("url", activity.getString(R.string.web_view_faq_url));
        intent.putExtra("trackingName", "About - FAQ");
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        // A null or empty URL closes the screen before any layout is set or anything is tracked.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_web_view);
        setTitle(intent.getStringExtra("title"));

        if (intent.hasExtra("trackingName")) {
            AnalyticsUtils.trackScreen(intent.getStringExtra("trackingName"));
        }

        final ProgressWheel progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        // The wheel shows from before loadUrl until the client's onPageFinished hides it.
        showProgress(progressWheel);

        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript is turned on for every page shown here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                hideProgress();
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, then leaves the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
