/*
 * Opens the metro dropdown under the toolbar header. The first click builds the ListPopupWindow
 * and adapter and stores them on the shared MetroSwitcher, and later clicks clear and refill that
 * same adapter. Each click queries Realm for three groups of routes and lists them in order:
 * events, then regular ones, then coming-soon ones, with dividers between groups and the selected
 * metro highlighted. Picking a row either opens MetroIntroActivity or switches metro directly.
 */
package com.lornevan.android.ui.metros;

import android.content.Intent;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lornevan.android.R;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.model.Route;
import com.lornevan.android.shared.utils.ViewUtils;

import io.realm.RealmQuery;

import java.util.ArrayList;

public final class MetroSwitcherClickListener implements View.OnClickListener {

    final MetroSwitcher switcher;

    public MetroSwitcherClickListener(MetroSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public final void onClick(View v) {
        final MetroSwitcher switcher = this.switcher;

        // The item click listener is attached only here, once, and is shared by every later
        // refill.
        if (switcher.popupWindow == null) {
            switcher.popupWindow = new ListPopupWindow(switcher.fragment.getActivity());

            switcher.adapter = new MetroListAdapter(switcher.fragment.getActivity());

            switcher.popupWindow.setAdapter(switcher.adapter);
            switcher.popupWindow.setModal(true);
            switcher.popupWindow.setAnchorView(switcher.headerView);
            switcher.popupWindow.setVerticalOffset((int) switcher.fragment.getResources().getDimension(R.dimen.metro_anchor_y_offset));
            switcher.popupWindow.setHorizontalOffset((int) switcher.fragment.getResources().getDimension(R.dimen.metro_anchor_x_offset));
            switcher.popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    switcher.popupWindow.dismiss();

                    // 0 and 2 are the adapter's normal and highlighted codes. Coming-soon rows (1)
                    // and dividers (3) are ignored.
                    if (switcher.adapter.getItemType(position) == 0 ||
                        switcher.adapter.getItemType(position) == 2) {
                        RealmStore repository = switcher.fragment.getBookingRepository();
                        String metroName = switcher.adapter.getItemText(position);
                        // The route is found by name, so if two routes share a name the first
                        // match is used. A null result ends the click.
                        Route realmRoute = repository.realm.where(Route.class).equalTo("name", metroName).findFirst();
                        MetroDetails metro;
                        if (realmRoute != null) {
                            metro = new MetroDetails(realmRoute);
                        } else {
                            return;
                        }

                        // A metro with a non-empty infoUrl goes through MetroIntroActivity, whose
                        // result returns under request code 10. An empty or null URL switches
                        // immediately.
                        if (!TextUtils.isEmpty(metro.infoUrl)) {
                            Intent intent = new Intent(switcher.fragment.getActivity(), MetroIntroActivity.class);
                            intent.putExtra("metroID", metro.metroId);
                            intent.putExtra("notification", false);
                            switcher.fragment.startActivityForResult(intent, 10);
                        } else {
                            switcher.fragment.switchMetro(metro);
                        }
                    }
                }
            });
        } else {
            // Both structures are cleared together so positions stay aligned when the rows are
            // rebuilt.
            switcher.adapter.items.clear();
            switcher.adapter.itemTypes.clear();
        }

        final MetroListAdapter adapter = switcher.adapter;
        final RealmStore repository = switcher.fragment.getBookingRepository();

        final RealmQuery<Route> eventQuery = repository.realm.where(Route.class);
        // A route flagged both event and comingSoon appears in both the event and coming-soon
        // groups. The regular query requires both flags false, so it never overlaps either group.
        eventQuery.equalTo("event", Boolean.valueOf(true));
        final ArrayList eventMetros = RealmStore.toMetroList(eventQuery);

        final RealmQuery<Route> comingSoonQuery = repository.realm.where(Route.class);
        comingSoonQuery.equalTo("comingSoon", Boolean.valueOf(true));
        final ArrayList comingSoonMetros = RealmStore.toMetroList(comingSoonQuery);

        final RealmQuery<Route> regularQuery = repository.realm.where(Route.class);
        regularQuery.equalTo("event", Boolean.valueOf(false));
        regularQuery.equalTo("comingSoon", Boolean.valueOf(false));
        final ArrayList regularMetros = RealmStore.toMetroList(regularQuery);
        int i;

        // Event metros first, then regular ones, then disabled coming-soon ones
        if (eventMetros.size() > 0) {
            for (i = 0; i < eventMetros.size(); i++) {
                final String metroName = ((MetroDetails) eventMetros.get(i)).name;
                // switcher.selectedMetro must be non-null here. Every name in the event and
                // regular groups is compared against it.
                if (metroName.equals(switcher.selectedMetro.name)) {
                    adapter.addHighlightedItem(metroName);
                } else {
                    adapter.addItem(metroName);
                }
            }

            // This divider is added only when at least one event metro exists, separating events
            // from regular metros.
            adapter.addDivider();
        }

        if (regularMetros.size() > 0) {
            for (i = 0; i < regularMetros.size(); i++) {
                final String metroName = ((MetroDetails) regularMetros.get(i)).name;
                if (metroName.equals(switcher.selectedMetro.name)) {
                    adapter.addHighlightedItem(metroName);
                } else {
                    adapter.addItem(metroName);
                }
            }
        }

        if (comingSoonMetros.size() > 0) {

            // Example: one event "A", regular "B" (selected) and "C", and coming-soon "D". These
            // produce six rows with types 0, 3, 2, 0, 3 and 1.
            adapter.addDivider();

            for (i = 0; i < comingSoonMetros.size(); i++) {
                final String metroName = ((MetroDetails) comingSoonMetros.get(i)).name;
                // Rows are written directly as type 1, which has no add method, so they render
                // gray and are disabled.
                adapter.items.add(metroName);
                adapter.itemTypes.put(adapter.items.size() - 1, 1);
            }
        }

        adapter.notifyDataSetChanged();
        // The width is measured after the refill so the popup fits the longest current name.
        switcher.popupWindow.setContentWidth(ViewUtils.measureMaxItemWidth(switcher.fragment.getActivity(), switcher.adapter));
        switcher.popupWindow.show();
    }
}
