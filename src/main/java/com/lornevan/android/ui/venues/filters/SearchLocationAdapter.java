/*
 * Backs the location search list with swipe-to-delete rows, showing either saved history entries
 * or autocomplete predictions held in the shared locations list. getView binds each row and wires
 * its delete button. That button removes the matching Location2 record from Realm, then animates
 * the row closed before dropping it from the list. getFilter queries the Places autocomplete API
 * on the filter's worker thread and turns each prediction into a SearchRecentLocation, and
 * publishResults swaps the new list in on the UI thread. Callers set listener and swipeEnabled
 * after construction, and setLocations replaces the list wholesale.
 */
package com.lornevan.android.ui.venues.filters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lornevan.android.R;
import com.lornevan.android.model.Location2;
import com.lornevan.android.shared.utils.AnalyticsUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

class SearchLocationAdapter extends com.daimajia.swipe.adapters.ArraySwipeAdapter<SearchRecentLocation> implements Filterable {

	/**
	 * Shared with the hosting activity; autocomplete queries give no predictions whenever it isn't
	 * connected.
	 */
	private final GoogleApiClient apiClient;
	/**
	 * Area the autocomplete queries are biased towards, kept for the adapter's whole lifetime.
	 */
	private LatLngBounds bounds;
	private final AutocompleteFilter autocompleteFilter;
	/**
	 * Current rows, which may be the caller's history list itself, so removals here change that
	 * list too; getCount assumes it is never null.
	 */
	ArrayList<SearchRecentLocation> locations;
	/**
	 * Read by getView on each bind, so a change shows up only once rows are rebound.
	 */
	boolean swipeEnabled;
	private static final String LOG_TAG = SearchLocationAdapter.class
			.getSimpleName();
	/**
	 * Gives the delete handler access to the activity's rapid-click guard; when null, the Realm
	 * record is left alone but the row is still animated out.
	 */
	SearchNearbyLocationActivity.SearchCallbacks listener;

	@Override
	public Object getItem(int position) {
		// Returns the SearchRecentLocation row, or null for a position past the end.
		return getLocation(position);
	}

	public SearchLocationAdapter(Context context, ArrayList<SearchRecentLocation> recentLocations,
			GoogleApiClient googleApiClient, LatLngBounds bounds, AutocompleteFilter filter) {
		// Rows come from cell_search_location; the base adapter writes into its "text" view.
		super(context, R.layout.cell_search_location, R.id.text);

		this.apiClient = googleApiClient;
		this.bounds = bounds;
		this.autocompleteFilter = filter;
		this.locations = recentLocations;
	}

	@Override
	public int getCount() {

		return this.locations.size();
	}

	/**
	 * Bounds-checked lookup: it gives null when the list is null or position is at or beyond its
	 * size, e.g. position 3 in a list of 3.
	 */
	public final SearchRecentLocation getLocation(int position) {
		return locations != null && locations.size() > position ? locations.get(position) : null;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipelayout;
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an item's id shifts after a row above it is removed.
		return position;
	}

	/**
	 * Cached views for one row, stored on the row under the swipelayout tag key; position is
	 * rewritten on every bind so recycled rows point at their current item.
	 */
	private final class ViewHolder {

		final SwipeLayout swipeLayout;
		final View deleteButton;
		final TextView text;
		final ImageView icon;

		int position;

		public ViewHolder(View view) {
			swipeLayout = (SwipeLayout) view.findViewById(R.id.swipelayout);
			deleteButton = view.findViewById(R.id.deleteButton);
			icon = (ImageView) view.findViewById(R.id.icon);
			text = (TextView) view.findViewById(R.id.text);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Only fresh rows get a holder and a delete listener; recycled rows reuse both and are
		// just rebound below.
		if (convertView == null) {
			convertView = super.getView(position, convertView, parent);

			convertView.setTag(R.id.swipelayout, viewHolder = new ViewHolder(convertView));

			convertView.findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View view) {
					// The holder comes from the button's tag, which is set on every bind, so its
					// position is the row's current one rather than the one at creation.
					final SearchLocationAdapter.ViewHolder viewHolder = (ViewHolder) view.getTag();

					if (listener != null) {
						final SearchNearbyLocationActivity.SearchCallbacks callbacks = listener;
						SearchRecentLocation location = getLocation(viewHolder.position);
						// Rapid taps skip the database delete but still run the collapse animation
						// below.
						if (!callbacks.activity.isRapidClick()) {
							AnalyticsUtils.trackEvent("filter_by_location_remove_tapped", "Map_Button_&_Filtering");
							Realm realm = Realm.getDefaultInstance();
							realm.beginTransaction();
							// History records store the place id in placeName, so that field is
							// matched; with no match nothing is deleted.
							Location2 savedLocation = (Location2) realm.where(Location2.class).equalTo("placeName", location.placeId).findFirst();
							if (savedLocation != null) {
								savedLocation.deleteFromRealm();
							}
							realm.commitTransaction();
							realm.close();
						}
					}

					final SwipeLayout layout = viewHolder.swipeLayout;
					final int initialHeight = layout.getHeight();

					final int pos = viewHolder.position;
					// Captured now because the holder's position may be rebound to another item
					// before the animation ends.
					final SearchRecentLocation removedLocation = getLocation(pos);

					// Collapses the row before it is removed from the list
					Animation animation = new Animation() {
						@Override
						protected void applyTransformation(float interpolatedTime, Transformation t) {
							super.applyTransformation(interpolatedTime, t);
							// Height shrinks linearly: with initialHeight 120 px, interpolatedTime
							// 0.25 gives 90 and 1.0 gives 0, which the check below skips so the
							// height is never set to zero.
							int height = (int) (initialHeight * (1 - interpolatedTime));
							if (height > 0) {
								final ViewGroup.LayoutParams lp = layout.getLayoutParams();
								lp.height = height;
								layout.requestLayout();
							}
						}
					};

					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							layout.close();
							final ViewGroup.LayoutParams lp = layout.getLayoutParams();
							// Restores the original height because this view is reused for other
							// rows after the list changes.
							lp.height = initialHeight;
							layout.requestLayout();
							// Removes the entry captured at click time. The list may be the
							// activity's recentLocations itself.
							locations.remove(removedLocation);
							notifyDataSetChanged();
						}
					});

					animation.setDuration(300);

					layout.startAnimation(animation);

				}

			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.swipelayout);
		}

		// Swiping follows the adapter flag, which the activity turns off while search results are
		// shown.
		viewHolder.swipeLayout.setSwipeEnabled(swipeEnabled);
		viewHolder.position = position;
		// Lets the delete listener find this holder and its current position.
		viewHolder.deleteButton.setTag(viewHolder);

		SearchRecentLocation location = getLocation(position);
		// History entries and search results get different icons.
		viewHolder.icon.setImageResource(location.fromHistory ? R.drawable.search_recent_search_icon : R.drawable.search_results_icon);
		viewHolder.text.setText(location.name);

		return convertView;
	}

	/**
	 * Replaces the whole list, e.g. with the history list or an empty list, and redraws.
	 */
	public final void setLocations(ArrayList<SearchRecentLocation> list) {
		locations = list;
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		// A new Filter is built on every call.
		Filter filter = new Filter() {

			@Override
			protected Filter.FilterResults performFiltering(final CharSequence constraint) {
				final FilterResults results = new FilterResults();
				if (constraint != null) {

					// Query the autocomplete API for the entered constraint
					final ArrayList<AutocompletePrediction> places = getAutocomplete(constraint);

					if (places != null) {

						ArrayList<SearchRecentLocation> filterResults = new ArrayList<>();
						for (AutocompletePrediction place : places) {
							// Each prediction becomes a row named by its full text and carrying
							// its place id, so latitude stays 0 until place details are fetched.
							filterResults.add(new SearchRecentLocation(place.getFullText(null).toString(), place.getPlaceId()));
						}

						// Assign the data to the FilterResults
						results.values = filterResults;
						results.count = filterResults.size();
					} else
						results.values = new ArrayList<SearchRecentLocation>();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null && results.values != null) {
					// Null values, as from a null constraint, keep the current list, but an empty
					// list replaces it.
					locations = (ArrayList<SearchRecentLocation>) results.values;
				}
				// With no results the adapter is invalidated rather than just marked changed.
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			// Blocks up to 60 seconds waiting for predictions inside bounds that match
			// autocompleteFilter. It returns null if the client is disconnected or the status
			// fails, and releases the buffer on failure.
			private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
				if (apiClient.isConnected()) {
					StringBuilder message = new StringBuilder("Starting autocomplete query for: ");
					message.append(constraint);

					final AutocompletePredictionBuffer result = Places.GeoDataApi.getAutocompletePredictions(apiClient,
							constraint.toString(), bounds,
							autocompleteFilter).await(60, TimeUnit.SECONDS);

					// Confirm that the query completed successfully, otherwise
					// return null
					final Status status = result.getStatus();
					if (!status.isSuccess()) {
						StringBuilder message2 = new StringBuilder("Error getting autocomplete prediction API call: ");
						message2.append(status.toString());
						result.release();
						return null;
					}

					message = new StringBuilder("Query completed. Received ");
					message.append(result.getCount());
					message.append(" predictions.");

					// Copy the results into our own data structure, because we
					// can't hold onto the buffer.
					// AutocompletePrediction objects encapsulate the API
					// response (place ID and description).
					ArrayList<AutocompletePrediction> resultList = DataBufferUtils.freezeAndClose(result);

					return resultList;
				}
				return null;
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				// Predictions are shown by their full text; anything else, including
				// SearchRecentLocation rows, uses the base conversion.
				if (resultValue instanceof AutocompletePrediction) {
					final AutocompletePrediction item = (AutocompletePrediction) resultValue;
					return item.getFullText(null).toString();
				} else {
					return super.convertResultToString(resultValue);
				}
			}
		};
		return filter;
	}
}
