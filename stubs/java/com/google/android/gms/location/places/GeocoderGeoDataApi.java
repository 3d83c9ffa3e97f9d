// Stand-in for the places service of Google Play services (no Play services under Robolectric):
// autocomplete asks Android's Geocoder for the typed text (at most five answers); when it knows
// none, the typed text itself is the one answer, placed at the centre of the area searched in.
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
                                FoundPlace place = new FoundPlace("place-" + PLACES.size(), describe(address, query),
                                        new LatLng(address.getLatitude(), address.getLongitude()));
                                PLACES.put(place.id, place);
                                predictions.add(new Prediction(place));
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // no geocoder answer: the typed text below stands for itself
                }
                if (predictions.isEmpty() && bounds != null && !query.trim().isEmpty()) {
                    FoundPlace place = new FoundPlace("place-" + PLACES.size(), query.trim(), bounds.getCenter());
                    PLACES.put(place.id, place);
                    predictions.add(new Prediction(place));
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

        @Override public CharSequence getFullText(CharacterStyle matchStyle) { return place.name; }

        @Override public CharSequence getPrimaryText(CharacterStyle matchStyle) { return place.name; }

        @Override public String getPlaceId() { return place.id; }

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

        @Override public CharSequence getAddress() { return name; }

        @Override public LatLng getLatLng() { return latLng; }

        @Override public FoundPlace freeze() { return this; }

        @Override public boolean isDataValid() { return true; }
    }
}
