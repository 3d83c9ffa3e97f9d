/*
 * Lets the user widen a single chosen booking slot into an earliest-to-latest window in half-hour
 * steps, then passes that window to ConfirmRequestActivity. start() packs the venue, diner count,
 * slot time and flow mode into the Intent, and onCreate() reads them back, builds the initial
 * window and wires the buttons. Each button press goes through adjustTime(), which enforces the
 * bounds and keeps earliestTime no later than latestTime. buildItems() re-applies the "not in the
 * past" floor on resume and before continuing.
 */
package com.lornevan.android.ui.requests.flow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.DebouncedClickListener;
import com.lornevan.android.ui.mainactivity.DrawerActivity;
import com.lornevan.android.ui.requests.slots.SlotItem;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.venues.model.Venue;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.Calendar;

public class AdjustRequestTimeActivity extends DrawerActivity {

    private TextView earlyTimeText;
    private TextView earlyAmPmText;
    private TextView lateTimeText;
    private TextView lateAmPmText;
    private Venue venue;

    /**
     * Both ends are built from requestedTime in the venue's time zone and are changed in place by
     * adjustTime().
     */
    private Date earliestTime;
    private Date latestTime;
    private Date requestedTime;

    /**
     * Set only when the Intent's requestType is Waitlist; it picks the analytics event names and
     * the subtitle.
     */
    private boolean isWaitlist = false;

    /**
     * The slot's date is sent as an ISO 8601 string and read back in onCreate() as "startTime";
     * restaurantId is added only when wobject is non-null.
     */
    public static void start(Activity fromActivity, int venueID, Restaurant wobject, int numberOfDiners, SlotItem selectedTimeSlot) {
        Intent i = new Intent(fromActivity, AdjustRequestTimeActivity.class);
        i.putExtra("venueID", venueID);
        if(wobject != null) {
            i.putExtra("restaurantId", wobject);
        }
        i.putExtra("people", numberOfDiners);
        i.putExtra("startTime", selectedTimeSlot.getDate().getISO8601Format());
        if(selectedTimeSlot.type == SlotItem.SlotType.Waitlist) {
            i.putExtra("requestType", RequestFlow.FlowMode.Waitlist);
        } else {
            i.putExtra("requestType", RequestFlow.FlowMode.Normal);
        }
        fromActivity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent             = getIntent();
        // Without a venue id, or when the repository has no such venue, the screen closes before
        // any layout or fields are set up, so earliestTime stays null.
        if(!intent.hasExtra("venueID")) {
            goToHome();
            return;
        }
        int venueID = intent.getIntExtra("venueID",-1);

        venue = getBookingRepository().getVenue(venueID);
        if (venue == null) {
            goToHome();
            return;
        }

        setContentView(R.layout.activity_adjust_request_time);
        Analytics.with(this).screen("", "Request Settings");

        earlyTimeText = (TextView) findViewById(R.id.early_time_text);
        earlyAmPmText = (TextView) findViewById(R.id.early_time_text2);
        lateTimeText = (TextView) findViewById(R.id.late_time_text);
        lateAmPmText = (TextView) findViewById(R.id.late_time_text2);
        ImageButton earlyTimeUpButton = (ImageButton) findViewById(R.id.early_time_up_button);
        ImageButton earlyTimeDownButton = (ImageButton) findViewById(R.id.early_time_down_button);
        ImageButton lateTimeUpButton = (ImageButton) findViewById(R.id.late_time_up_button);
        ImageButton lateTimeDownButton = (ImageButton) findViewById(R.id.late_time_down_button);
        Button continueButton = (Button)findViewById(R.id.continue_button);
        ImageView venueImage = (ImageView) findViewById(R.id.venue_image);
        TextView venueName = (TextView)findViewById(R.id.venue_name);
        TextView label = (TextView)findViewById(R.id.are_you_willing_label);
        TextView singleTimeButton = (TextView) findViewById(R.id.single_time_button);

        requestedTime = new Date(intent.getStringExtra("startTime"),venue.timeZone);

        if(intent.getSerializableExtra("requestType") == RequestFlow.FlowMode.Waitlist) {
            this.isWaitlist = true;
            TextView subtitle = (TextView) findViewById(R.id.subtitle);
            subtitle.setText("Join the Waitlist");
        }

        label.setText(getString(R.string.are_you_willing_msg, requestedTime.getTime(), venue.name));

        Image.loadIntoImageView(this, venueImage, venue.getDisplayImage(), R.drawable.venue_filler_normal);

        // Name
        venueName.setText(venue.name);

        singleTimeButton.setText(getString(R.string.no_thank_you_msg, requestedTime.getTime()));
        singleTimeButton.setPaintFlags(singleTimeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        singleTimeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                Properties props = new Properties();
                props.putValue("venue_id", venue.id);
                if (isWaitlist) {
                    AnalyticsUtils.trackEventWithCategory("waitlist_request_demand_details_single_time_tapped", "waitlist_request_demand_details", props);
                } else {
                    AnalyticsUtils.trackEventWithCategory("request_demand_details_single_time_tapped", "request_demand_details", props);
                }
                // Passing requestedTime as both ends asks for exactly the original slot with no
                // window.
                ConfirmRequestActivity.startWithTimes(AdjustRequestTimeActivity.this, getIntent().getExtras(), requestedTime, requestedTime);
            }
        });

        // The "down" buttons add 30 minutes and the "up" buttons subtract 30, for both ends.
        earlyTimeDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                adjustTime(earliestTime, 30);
            }
        });

        earlyTimeUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                adjustTime(earliestTime, -30);
            }
        });

        lateTimeDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                adjustTime(latestTime, 30);
            }
        });

        lateTimeUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                adjustTime(latestTime, -30);
            }
        });

        continueButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Re-checks the past-time floor so a window that went stale while the screen was
                // open is moved forward before it is sent.
                buildItems();
                ConfirmRequestActivity.startWithTimes(AdjustRequestTimeActivity.this, getIntent().getExtras(), earliestTime, latestTime);
            }
        });

        earliestTime        = new Date(Calendar.getInstance(venue.timeZone));
        latestTime          = new Date(Calendar.getInstance(venue.timeZone));

        // Copies the requested slot into both ends and then opens a window of 30 minutes either
        // side of it.
        earliestTime.setCalendarDate(requestedTime.getCalendar());
        latestTime.setCalendarDate(requestedTime.getCalendar());
        earliestTime.addMinutes(-30);
        latestTime.addMinutes(30);

        // Keeps both ends on one date. For example, a 23:30 request gives a latest of 00:00 the
        // next day, which is midnight, so latest moves back to 23:30. A 00:00 request gives 23:30
        // the day before and 00:30, so earliest moves forward to 00:00.
        if(!earliestTime.isSameDateAs(latestTime)) {
            if(latestTime.isMidnight())
                latestTime.addMinutes(-30);
            else
                earliestTime.addMinutes(30);
        }

        // Adjust the earliest time if it is earlier than current time rounded to the nearest half hour
        if(earliestTime.isToday()) {
            // The floor is the current venue time rounded to a half hour plus 30 minutes. Earliest
            // is pushed forward by only one step, not clamped to the floor.
            Date dateCheck = new Date(Calendar.getInstance(venue.timeZone));
            dateCheck.setDateRoundedToHalfHour();
            dateCheck.addMinutes(30);
            if(earliestTime.isEarlierThan(dateCheck)) earliestTime.addMinutes(30);
        }

        // A zero step changes no time here; it only runs the ordering check and fills the four
        // text views.
        adjustTime(earliestTime, 0);
    }

    @Override
    protected final int getHomeIconResource() {
        // Clears the action bar title as a side effect of supplying the white arrow icon.
        getSupportActionBar().setTitle("");
        return R.drawable.action_bar_icon_arrow_white;
    }

    /**
     * date must be earliestTime or latestTime itself, since the ordering check compares those
     * fields after the change. A step of i minutes is refused when it would pass 23:30 going up or
     * 00:00 going down.
     */
    private void adjustTime(Date date, int i) {
        // Can't go above midnight or below midnight
        if(date.getHour() >= 23 && date.getMinute() == 30 && i > 0) return;
        if(date.getHour() <= 0 && date.getMinute() == 0 && i < 0) return;

        // Don't allow moving a time today to before the next half hour from now
        if(date.isToday() && i != 0) {
            // For today, the step is refused unless the result would still be at or after the
            // floor, which is the rounded current time plus 30. With rounded time R, a -30 step
            // needs date at least R+60, so the result is at least R+30.
            Date dateCheck = new Date(Calendar.getInstance(venue.timeZone));
            dateCheck.setDateRoundedToHalfHour();
            dateCheck.addMinutes(30);
            dateCheck.addMinutes(i * -1);
            if(date.isEarlierThan(dateCheck)) return;
        }

        date.addMinutes(i);

        // If the ends cross, a positive step drags latestTime up to earliestTime. A zero or
        // negative step pulls earliestTime down to latestTime. Only hour and minute are copied.
        if(latestTime.isEarlierThan(earliestTime))
            if(i > 1) latestTime.setTime(earliestTime.getHour(), earliestTime.getMinute());
            else earliestTime.setTime(latestTime.getHour(), latestTime.getMinute());

        // Every call redraws both ends, whichever one changed.
        earlyTimeText.setText(earliestTime.getClockFormat());
        earlyAmPmText.setText(earliestTime.getAMPM());
        lateTimeText.setText(latestTime.getClockFormat());
        lateAmPmText.setText(latestTime.getAMPM());
    }

    private void buildItems() {
        // onResume() also runs after onCreate() has left early, when neither field has been set.
        if(earliestTime == null || venue == null) return;

        // If the clock has moved past earliestTime while the screen was open, earliestTime is
        // snapped to the floor, and adjustTime() with zero then restores ordering and the display.
        if(earliestTime.isToday()) {
            Date dateCheck = new Date(Calendar.getInstance(venue.timeZone));
            dateCheck.setDateRoundedToHalfHour();
            dateCheck.addMinutes(30);
            if(earliestTime.isEarlierThan(dateCheck)) {
                earliestTime.setTime(dateCheck.getHour(), dateCheck.getMinute());
                adjustTime(earliestTime, 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        buildItems();
    }
}
