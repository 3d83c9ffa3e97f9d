/*
 * Shows a checklist of cuisine or vibe facets and returns the chosen labels to the caller. The
 * "filterChoice" extra picks the list (8 for cuisines, 10 for vibes); without that extra the
 * screen goes home. Position 0 is an "any" entry, and the item click handler clears every other
 * selection when it is chosen. The apply button returns the selected labels and the same
 * filterChoice with RESULT_OK.
 */
package com.lornevan.android.ui.venues.filters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.lornevan.android.ui.venues.model.FacetCount;
import com.lornevan.android.ui.venues.model.VenueSearch;
import com.segment.analytics.Analytics;

import java.util.ArrayList;

public class VenueFilterChoosingActivity extends ReserveActivity {

  @Override
  protected final int getHomeIconResource() {
    return R.drawable.navbargoldclosebutton;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    final Intent intent = getIntent();

    // Without a filterChoice extra, none of the views are set up.
    if (!intent.hasExtra("filterChoice")) {
      goToHome();
    } else {

      setContentView(R.layout.activity_venue_filter_choosing);

      ListView filterList = (ListView) findViewById(R.id.filter_list);
      Button applyButton = (Button) findViewById(R.id.apply_button);
      titleLabel = (TextView) findViewById(R.id.title_label);

      ArrayList<String> previouslyChecked = intent.getStringArrayListExtra("filterPreviouslyChecked");

      // Any value other than 8 or 10 shows a list with no title and no entries added here.
      final int filterChoice = intent.getIntExtra("filterChoice", -1);

      choiceAdapter = new VenueFilterAdapter(this, previouslyChecked);

      switch (filterChoice) {
        case 8:
          titleLabel.setText("Cuisines");
          VenueSearch venueSearch = VenueSearch.getInstance();
          Analytics.with(this).screen("", "Filter Options - Cuisine");
          // The "any" entry goes in first, with count -1, so it sits at position 0 where the click
          // handler expects it.
          choiceAdapter.addChecked(new FacetCount(getString(R.string.any_cuisine), -1));
          for (int x = 0; x < venueSearch.cuisineFacets.size(); x++) {
            choiceAdapter.addPreselected(venueSearch.cuisineFacets.get(x));
          }
          break;
        case 10:
          titleLabel.setText("Vibes");
          venueSearch = VenueSearch.getInstance();
          Analytics.with(this).screen("", "Filter Options - Vibe");
          choiceAdapter.addChecked(new FacetCount(getString(R.string.any_vibe), -1));
          for (int x = 0; x < venueSearch.vibeFacets.size(); x++) {
            choiceAdapter.addPreselected(venueSearch.vibeFacets.get(x));
          }
          break;
      }

      filterList.setAdapter(choiceAdapter);

      filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
          final VenueFilterAdapter venueFilterAdapter = choiceAdapter;
          // View type 0 is treated as an unselected row.
          boolean isUnselected = venueFilterAdapter.getItemViewType(position) == 0;

          if (isUnselected) {
            // Choosing the "any" row clears every other selection and keeps only position 0.
            if (position == 0) {
              venueFilterAdapter.selectedPositions.clear();
              venueFilterAdapter.selectedPositions.add(0);
              venueFilterAdapter.notifyDataSetChanged();
            } else {
              venueFilterAdapter.selectedPositions.add(position);
              venueFilterAdapter.toggleAll();
            }
          } else if (position != 0) {
            venueFilterAdapter.selectedPositions.remove(position);
            venueFilterAdapter.toggleAll();
          }
        }
      });

      applyButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final Intent resultIntent = new Intent();
          // Labels come from the adapter's selection; filterChoice is echoed so the caller knows
          // which list they belong to.
          resultIntent.putExtra("filterPreviouslyChecked", choiceAdapter.getSelectedLabels());
          resultIntent.putExtra("filterChoice", filterChoice);

          setResult(Activity.RESULT_OK, resultIntent);
          finish();
        }
      });

    }

  }

  private VenueFilterAdapter choiceAdapter;
  private TextView titleLabel;
}
