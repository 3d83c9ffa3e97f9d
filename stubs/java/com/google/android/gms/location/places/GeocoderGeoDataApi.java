// Stand-in for the places service of Google Play services (no Play services under Robolectric):
// autocomplete asks Android's Geocoder for the typed text (at most five answers); when it knows
// none, the named places below whose names hold the typed text answer; text that nothing knows gets no answer.
// Each answer is kept under a new place id, which getPlaceById resolves to its name and coordinates.
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

final class GeocoderGeoDataApi implements GeoDataApi {
    private static final Map<String, FoundPlace> PLACES = Collections.synchronizedMap(new HashMap<String, FoundPlace>());
    /** A few named places in each metro of stubs/server/seed.json: name, latitude, longitude. */
    private static final Object[][] NAMED_PLACES = {
            {"Times Square, New York, NY", 40.7580, -73.9855}, {"Union Square, New York, NY", 40.7359, -73.9906},
            {"Washington Square Park, New York, NY", 40.7308, -73.9973}, {"Grand Central Terminal, New York, NY", 40.7527, -73.9772},
            {"Santa Monica Pier, Santa Monica, CA", 34.0094, -118.4973}, {"Silver Lake, Los Angeles, CA", 34.0869, -118.2702},
            {"Hollywood, Los Angeles, CA", 34.0928, -118.3287}, {"Wynwood, Miami, FL", 25.8010, -80.1994},
            {"South Beach, Miami Beach, FL", 25.7826, -80.1341}, {"Miami Beach Convention Center, Miami Beach, FL", 25.7953, -80.1340}};

    /**
     * The bounds and filter are ignored here, while Google's service biases predictions toward the
     * bounds and keeps only the filtered types.
     */
    @Override
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(final GoogleApiClient client, final String query,
                                                                                  final LatLngBounds bounds, AutocompleteFilter filter) {
        return new PendingResult<>(new Callable<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer call() {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                if (!client.isConnected()) {
                    return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.ERROR, "not connected"), predictions);
                }
                try {
                    List<Address> addresses = Geocoder.isPresent() ? new Geocoder(client.getContext()).getFromLocationName(query, 5) : null;
                    if (addresses != null) {
                        for (Address address : addresses) {
                            if (address.hasLatitude() && address.hasLongitude()) {
                                predictions.add(keep(describe(address, query), new LatLng(address.getLatitude(), address.getLongitude())));
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // no geocoder answer: the named places below answer
                }
                if (predictions.isEmpty() && !query.trim().isEmpty()) {
                    for (Object[] named : NAMED_PLACES) {
                        if (((String) named[0]).toLowerCase().contains(query.trim().toLowerCase())) {
                            predictions.add(keep((String) named[0], new LatLng((Double) named[1], (Double) named[2])));
                        }
                    }
                }
                return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions);
            }
        });
    }

    @Override
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
        return new PendingResult<>(new Callable<PlaceBuffer>() {
            @Override
            public PlaceBuffer call() {
                List<Place> places = new ArrayList<>();
                for (String id : placeIds) {
                    FoundPlace place = PLACES.get(id);
                    if (place == null) {
                        return new PlaceBuffer(new Status(CommonStatusCodes.ERROR, "unknown place id " + id), places);
                    }
                    places.add(place);
                }
                return new PlaceBuffer(Status.RESULT_SUCCESS, places);
            }
        });
    }

    /** Keeps a place under a new id, for getPlaceById, and answers it as a prediction. */
    private static Prediction keep(String name, LatLng latLng) {
        synchronized (PLACES) {
            // Each call makes a new id, so the same place found twice gets two ids, whereas
            // Google's place ids stay fixed for a place.
            FoundPlace place = new FoundPlace("place-" + PLACES.size(), name, latLng);
            PLACES.put(place.id, place);
            return new Prediction(place);
        }
    }

    private static String describe(Address address, String query) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        if (!lines.isEmpty()) {
            return TextUtils.join(", ", lines);
        }
        return address.getFeatureName() != null ? address.getFeatureName() : query;
    }

    private static final class Prediction implements AutocompletePrediction {
        final FoundPlace place;

        Prediction(FoundPlace place) {
            this.place = place;
        }

        /**
         * The match style is ignored and the primary text is the whole name, whereas the real
         * prediction styles matched text and gives only the main name.
         */
        @Override public CharSequence getFullText(CharacterStyle matchStyle) { return place.name; }

        @Override public CharSequence getPrimaryText(CharacterStyle matchStyle) { return place.name; }

        @Override public String getPlaceId() { return place.id; }

        /**
         * Returns the same object rather than a copy; release only empties the buffer's list, so
         * the object stays usable afterwards.
         */
        @Override public Prediction freeze() { return this; }

        @Override public boolean isDataValid() { return true; }
    }

    private static final class FoundPlace implements Place {
        final String id;
        final String name;
        final LatLng latLng;

        FoundPlace(String id, String name, LatLng latLng) {
            this.id = id;
            this.name = name;
            this.latLng = latLng;
        }

        @Override public String getId() { return id; }

        @Override public CharSequence getName() { return name; }

        /**
         * The address is the same text as the name, unlike a real Place, whose address is its own
         * formatted field.
         */
        @Override public CharSequence getAddress() { return name; }

        @Override public LatLng getLatLng() { return latLng; }

        @Override public FoundPlace freeze() { return this; }

        @Override public boolean isDataValid() { return true; }
    }
}
