package com.lornevan.android.ui.venues.groups;

import com.google.a.i;
import com.google.a.o;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.venues.model.VenueSearch;

import java.util.ArrayList;

/**
 * Holds an ordered list of venue ids. A group comes either from a server object or from a
 * favourites array, and the favourites group gets the fixed id -99.
 */
public final class VenueGroup {
  public final int id;
  final String internalName;
  final String displayName;
  final Image displayIcon;
  final Image displayImage;
  public final ArrayList<Integer> venueIds;
  public int pinnedCount;
  private ArrayList<Venue> cachedVenues;

  public VenueGroup(o json) {
    this.id = json.b("id").g();
    this.internalName = json.b("internalName").c();
    this.displayName = json.b("displayName").c();
    this.displayIcon = new Image();
    this.displayIcon.setUrl(json.b("displayIcon").c());
    this.displayImage = new Image();
    this.displayImage.setUrl(json.b("displayImage").c());
    // Stays 999 until getVenuesForMetro computes the real count, so until then up to 999 tiles
    // count as pinned.
    this.pinnedCount = 999;

    i list = json.b("venues").j();
    RemoteSync.saveProfiles(list);

    venueIds = new ArrayList<>();
    for (int j = 0; j < list.a(); j++) {
      venueIds.add(list.a(j).i().b("id").g());
    }
  }

  public VenueGroup(i jsonArray) {
    this.id = -99;
    this.internalName = "favorites";
    this.displayName = "My Favorites";
    this.displayIcon = new Image();
    this.displayImage = new Image();
    this.pinnedCount = 999;

    venueIds = new ArrayList<>();
    for (int j = 0; j < jsonArray.a(); j++) {
      // Favourites entries carry the venue id under "venue", whereas group entries use "id".
      venueIds.add(jsonArray.a(j).i().b("venue").g());
    }
  }

  /**
   * The metro filter applies only on the first call. Later calls reuse the cached list, refreshing
   * locations and reordering it.
   */
  public final ArrayList<Venue> getVenuesForMetro(RealmStore realm, int metroId) {
    if (cachedVenues == null) {
      cachedVenues = new ArrayList<>();
      for (int venueId : venueIds) {
        Venue venue = realm.getVenue(venueId);
        if (venue != null && venue.transit.metroId == metroId) {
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
    // The count is reset on each call, so it equals the number of open venues in this list.
    pinnedCount = 0;
    // remove(i) plus add(0) shifts earlier items up one, so index i+1 is still unvisited. Example:
    // [A,B,C] with B and C open becomes [B,A,C], then [C,B,A], with pinnedCount 2.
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
