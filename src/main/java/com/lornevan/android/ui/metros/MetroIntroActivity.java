/*
 * Shows a metro's info page in a WebView before the user enters that metro, then hands the metro
 * back to the caller as an activity result. It expects a "metroID" extra. If the extra is missing,
 * or no metro with that ID exists in the booking repository, the user is sent home instead.
 * MetroSwitcherClickListener starts this activity for result with request code 10.
 */
package com.lornevan.android.ui.metros;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.segment.analytics.Analytics;

public class MetroIntroActivity extends ReserveActivity {
    private ProgressWheel progressWheel;
    private boolean fromNotification;
    private int metroId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (!intent.hasExtra("metroID")) {
            goToHome();
        } else {
            setContentView(R.layout.activity_metro_intro);

            Analytics.with(this).screen("", "Browse Venues - Metro Intro Web View");

            progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

            metroId = intent.getIntExtra("metroID", -1);
            fromNotification = intent.getBooleanExtra("notification", false);

            MetroDetails metro = getBookingRepository().getMetro(metroId);

            if (metro == null) {
                goToHome();
            } else {
                String url = metro.infoUrl;

                WebView webView = (WebView) findViewById(R.id.web_view);
                webView.getSettings().setJavaScriptEnabled(true);

                // The wheel keeps spinning from here until the WebViewClient's onPageFinished
                // stops it.
                progressWheel.spin();

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        progressWheel.stopSpinning();
                    }
                });

                webView.loadUrl(url);

                Button continueButton = (Button) findViewById(R.id.continue_button);
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result echoes the incoming "metroID" and "notification" values, so
                        // the caller learns which metro was confirmed and how the flow began.
                        Intent intent = new Intent();
                        intent.putExtra("metroID", metroId);
                        intent.putExtra("notification", fromNotification);

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }
    }
}
