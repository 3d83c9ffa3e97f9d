/*
 * Dialog listing a venue's opening hours for each day of the week. Its arguments supply the venue
 * ID and the current day. The venue is fetched from the hosting activity's booking repository, and
 * each day's hours text fills a HoursAdapter, which bolds the current day.
 */
package com.lornevan.android.ui.venues.details;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lornevan.android.R;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.lornevan.android.ui.venues.model.Venue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HoursListDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NO_TITLE;

        setStyle(style, R.style.BidDialog);

        setCancelable(true);

        AnalyticsUtils.trackScreen("Venue Details - Hours");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hoursdialog, container, false);

        ListView listView = (ListView) view.findViewById(R.id.list_view);

        // Arguments must be set before the dialog is shown, and the activity must be a
        // ReserveActivity because of the cast below.
        Bundle args = this.getArguments();
        // Read as a day-of-week number and passed to HoursAdapter as the day to bold; the -1
        // default bolds nothing.
        int currentDay = args.getInt("date", -1);
        int venueID = args.getInt("venueID", -1);

        // If no venue matches, the loop adds nothing and the list shows no rows.
        Venue venue = ((ReserveActivity) getActivity()).getBookingRepository().getVenue(venueID);

        List<String> hours = new ArrayList<String>();

        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). If the venue exists, this
        // gives seven entries in that order, and HoursAdapter relies on position p meaning day p + 1.
        for (int day = 1; venue != null && day < 8; day++) {

            // Each day is set on a fresh Calendar for the current moment, so every date falls in
            // the current week.
            Calendar c = Calendar.getInstance();
            c.set(Calendar .DAY_OF_WEEK, day);
            Date date = new Date(c);
            hours.add(venue.hoursOn(date, "Closed All Day"));
        }

        final ArrayAdapter<String> adapter = new HoursAdapter(getActivity(), hours, currentDay);

        listView.setAdapter(adapter);

        return view;
    }

}
