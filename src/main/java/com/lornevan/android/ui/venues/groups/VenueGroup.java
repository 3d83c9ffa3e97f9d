/*
 * Builds a named group of venues from either a server group object or a favorites list, keeping
 * only the venue ids. getVenuesForMetro resolves those ids through the RealmStore and keeps the
 * venues in the requested metro. It caches that list on the instance and reorders it so venues
 * open during the current VenueSearch window come first. pinnedCount holds the size of that open
 * prefix for the pager adapter and the sub-list fragment, so it is only meaningful after
 * getVenuesForMetro has run.
 */
package com.lornevan.android.ui.venues.groups;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.venues.model.VenueSearch;

import java.util.ArrayList;

public final class VenueGroup {
  public final int id;
  final String internalName;
  final String displayName;
  final Image displayIcon;
  final Image displayImage;
  public final ArrayList<Integer> venueIds;
  /**
   * Until getVenuesForMetro runs this stays 999, so the adapter's position > pinnedCount test
   * treats every tile as open.
   */
  public int pinnedCount;
  private ArrayList<Venue> cachedVenues;

  public VenueGroup(JsonObject json) {
    this.id = json.get("id").getAsInt();
    this.internalName = json.get("internalName").getAsString();
    this.displayName = json.get("displayName").getAsString();
    this.displayIcon = new Image();
    this.displayIcon.setUrl(json.get("displayIcon").getAsString());
    this.displayImage = new Image();
    this.displayImage.setUrl(json.get("displayImage").getAsString());
    this.pinnedCount = 999;

    JsonArray list = json.get("venues").getAsJsonArray();
    RemoteSync.saveProfiles(list);

    venueIds = new ArrayList<>();
    for (int j = 0; j < list.size(); j++) {
      venueIds.add(list.get(j).getAsJsonObject().get("id").getAsInt());
    }
  }

  public VenueGroup(JsonArray jsonArray) {
    // -99 marks the favorites group; the pager adapter and the sub-list activity both check for
    // it.
    this.id = -99;
    this.internalName = "favorites";
    this.displayName = "My Favorites";
    this.displayIcon = new Image();
    this.displayImage = new Image();
    this.pinnedCount = 999;

    venueIds = new ArrayList<>();
    for (int j = 0; j < jsonArray.size(); j++) {
      venueIds.add(jsonArray.get(j).getAsJsonObject().get("venue").getAsInt());
    }
  }

  public final ArrayList<Venue> getVenuesForMetro(RealmStore realm, int metroId) {
    // The list is built only on the first call; later calls only refresh each cached venue's
    // location and reorder it.
    if (cachedVenues == null) {
      cachedVenues = new ArrayList<>();
      for (int venueId : venueIds) {
        Venue venue = realm.getVenue(venueId);
        if (venue != null && venue.metroDetails.metroId == metroId) {
          VenueSearch.applyLocation(venue);
          cachedVenues.add(venue);
        }
      }
    } else {
      for (Venue venue : cachedVenues) {
        VenueSearch.applyLocation(venue);
      }
    }

    // move venues open during the searched time to the front and count them
    Date startDate = VenueSearch.getInstance().startDate;
    Date endDate = VenueSearch.getInstance().endDate;
    pinnedCount = 0;
    // Removing index i and reinserting at 0 shifts the earlier items right, so index i+1 is still
    // the next unchecked item. For [a,b,c] with b and c open, the list becomes [c,b,a] and
    // pinnedCount is 2.
    for (int i = 0; i < cachedVenues.size(); i++) {
      Venue curVenue = cachedVenues.get(i);
      if (curVenue.isOpenDuring(startDate, endDate)) {
        cachedVenues.remove(i);
        cachedVenues.add(0, curVenue);
        pinnedCount += 1;
      }
    }
    return cachedVenues;
  }
}
