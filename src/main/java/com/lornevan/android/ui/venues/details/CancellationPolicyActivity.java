/*
 * Shows a venue's cancellation policy, passed in as the "cancellationPolicy" intent extra, in a
 * single text view and records a screen view. Without that extra, it sends the user home before
 * any layout is set.
 */
package com.lornevan.android.ui.venues.details;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.shared.utils.BookingRequestActivity;
import com.segment.analytics.Analytics;

public class CancellationPolicyActivity extends BookingRequestActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent data = getIntent();

        if (!data.hasExtra("cancellationPolicy")) {
            goToHome();
            return;
        }

        setContentView(R.layout.activity_cancellation_policy);

        Analytics.with(this).screen("", "Venue Details - Cancellation Policy");

        TextView textView = (TextView) findViewById(R.id.text_view);
        textView.setText(getIntent().getStringExtra("cancellationPolicy"));
    }
}
