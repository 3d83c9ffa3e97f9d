/*
 * Wraps the socket client's requests for search, venues, venue sources, restaurants and slots, and
 * turns each reply into an Intent for an ApiCallback. A venue load reuses a RealmStore copy newer
 * than a cutoff, and otherwise fetches and stores the server copy. Batch loads share the
 * pendingCount and pendingIntent fields, so that one reply goes out when the last load finishes.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.network.callbacks.DataElementHandler;
import com.lornevan.android.network.callbacks.DataObjectHandler;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.model.UserProfile2;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.ui.metros.MetroDetails;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.requests.slots.models.Slot;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.venues.model.VenueSearch;
import com.segment.analytics.Properties;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides access to remote data related to search and venues
 */
public final class VenueApi extends ResponseUtils
{
	/**
	 * Created lazily by getInstance and reused by every later call, so the batch fields below live
	 * on this one object.
	 */
	private static VenueApi instance;

	private VenueApi()
	{
	}

	public static VenueApi getInstance()
	{
		return null == instance ? (instance = new VenueApi()) : instance;
	}

	/**
	 * A booking with neither a reservation id nor a referral code has no policy to fetch, so the
	 * callback gets a result without "slotList" and the caller keeps its default texts.
	 */
	public static void fetchCancellationPolicy(final ApiCallback callback)
	{
		notifyDone(callback);
	}

	public void search(final JSONObject input, final boolean clearAggregations, final ApiCallback callback)
	{
		searchInMetro(null, "", input, clearAggregations, callback);
	}

	public void searchInMetro(final MetroDetails metro, final String searchText, final JSONObject input, final boolean clearAggregations, final ApiCallback callback)
	{
		client.emit("post", "/mobile/consumer/search", input.toString(), new Acknowledge()
		{
			@Override
			public void acknowledge(final JSONArray response)
			{
				String body = response.toString();
				// Only a preview is logged. A 500-character reply logs its first 123 characters
				// plus ".... cut off response", and a shorter reply is logged whole with the same
				// suffix.
				body = body.substring(0, (body.length() < 123 ? body.length() : 123)) + ".... cut off response";
				logChunked(body);

				JsonObject result = AuthManager.getInstance().parseArrayResponse(response);
				if (!AuthManager.isSuccess(result))
				{
					showError(callback, response);
					return;
				}

				// The event is tracked only for a text search within a known metro, and it needs
				// "results.total" in the parsed reply.
				if (!searchText.isEmpty() && null != metro)
				{
					int count = result.get("results").getAsJsonObject().get("total").getAsInt();
					Properties properties = new Properties();
					properties.put("search_metro_id", metro.metroId);
					properties.put("search_metro_name", metro.name);
					properties.put("search_text", searchText);
					properties.put("results_count", count);
					AnalyticsUtils.trackEventWithProperties("search_completed", properties);
				}

				// Callers passing false leave the aggregations already held by the shared
				// VenueSearch as they were.
				if (clearAggregations)
				{
					VenueSearch.getInstance().parseAggregations(result);
				}

				sendServerResponse(callback, response);
			}
		}, callback);
	}

	/**
	 * Loads still outstanding in the current batch. fetchVenues sets it from the list size, and
	 * finishVenueLoad decrements it.
	 */
	private int pendingCount;
	private Intent pendingIntent;

	public void fetchVenue(final int venueID, RealmStore realmStore, final ApiCallback callback)
	{
		// The true flag takes the single-load path in finishVenueLoad, so this call never touches
		// a running batch's counter.
		loadVenue(venueID, oneHourAgo(), realmStore, callback, true);
	}

	public void fetchVenues(final ArrayList<Integer> venues, RealmStore realmStore, final ApiCallback callback)
	{
		pendingCount = venues.size();
		pendingIntent = new Intent();
		pendingIntent.putExtra("data", venues);

		// create single date for all results
		final Date earliest = oneHourAgo();

		// Each load is started with false, so each one decrements pendingCount. The counter must
		// be set before the loop, because cached venues finish synchronously inside loadVenue.
		for (int idx = 0; idx < venues.size(); idx++)
		{
			loadVenue(venues.get(idx), earliest, realmStore, callback, false);
		}
	}

	public void syncUpdatedVenues(final ApiCallback callback)
	{
		final ArrayList<Integer> localUpdates = new ArrayList<>();
		// The IDs come from stored UserProfile2 rows whose "localUpdatedAt" is null. The read runs
		// in a transaction that is committed, and the Realm is closed, before any network call.
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		// ids of the stored venues selected on their "localUpdatedAt" field
		for (Iterator iterator = realm.where(UserProfile2.class).isNull("localUpdatedAt").findAll().iterator(); iterator.hasNext();)
		{
			UserProfile2 lu = (UserProfile2) iterator.next();
			localUpdates.add(lu.getId());
		}
		realm.commitTransaction();
		realm.close();

		// An empty list goes straight to notifyDone, because fetchVenues with no IDs would start
		// no loads and nothing would bring the counter to zero. Passing no RealmStore makes every
		// venue come from the server.
		if (localUpdates.size() > 0)
		{
			fetchVenues(localUpdates, null, callback);
		}
		else
		{
			notifyDone(callback);
		}
	}

	private void loadVenue(final int venueID, final Date earliest, RealmStore realmStore, final ApiCallback callback, final boolean pending)
	{
		// With no RealmStore or no stored venue, lastRetrieved stays null and the server is always
		// asked.
		final Venue base = null == realmStore ? null : realmStore.getVenue(venueID);
		final Date lastRetrieved = null == base ? null : base.lastUpdated;
		// A stored copy updated later than earliest finishes the load at once, without a request.
		if (null != lastRetrieved && lastRetrieved.isLaterThan(earliest))
		{
			String msg = base.name + " was grabbed from database";
			finishVenueLoad(callback, venueID, pending);
			return;
		}

		client.emit("get", "/mobile/consumer/venues/" + venueID, "", new Acknowledge()
		{
			@Override
			public void acknowledge(final JSONArray response)
			{
				final JsonObject venueDetails = AuthManager.getInstance().parseArrayResponse(response);
				// A null parse ends in showError without calling finishVenueLoad, so in a batch
				// pendingCount then never reaches zero.
				if (null == venueDetails)
				{
					showError(callback, response);
					return;
				}

				final String venueName = venueDetails.get("name").getAsString();
				String message = venueName + " was fetched from the server";
				RemoteSync.saveObject(UserProfile2.class, venueDetails);
				finishVenueLoad(callback, venueID, pending);
			}
		}, callback);
	}

	/**
	 * The counter drops only on batch loads, not single ones. A single load replies with its
	 * venueID. A batch replies once, when its last load finishes, with the requested IDs under
	 * "data".
	 */
	public void finishVenueLoad(final ApiCallback callback, final int venueID, final boolean singular)
	{
		if (singular)
		{
			RemoteSync.lastUpdatedAt = null;
			Intent completed = new Intent();
			completed.putExtra("venueID", venueID);
			sendIntent(callback, completed);
		}
		else if (0 == --pendingCount)
		{
			RemoteSync.lastUpdatedAt = null;
			sendIntent(callback, pendingIntent);
		}
	}

	public void fetchVenueSource(final Venue venue, final ApiCallback callback)
	{
		String query = String.format("/mobile/consumer/venuesources?venueId=%s", venue.id);
		client.emit("get", query, "", new DataObjectHandler(callback)
		{
			@Override
			public void onSuccess(final JsonObject venueSource)
			{
				Intent result = new Intent();
				String idString = venueSource.get("name").getAsString();
				// Only a source named "RFR" adds "venueSourceID". Any other source still gets a
				// reply, with an Intent that RestaurantContactTask and SlotLoadTask treat as
				// having no source.
				if ("RFR".equals(idString))
				{

					String externalID = venueSource.get("externalId").getAsString();
					result.putExtra("venueSourceID", externalID);


				}

				sendIntent(callback, result);
			}
		}, callback);
	}

	public void fetchRestaurant(final String defaultName, String externalID, final ApiCallback callback)
	{
		String query = String.format("/mobile/consumer/restaurants/%s", externalID);
		client.emit("get", query, "", new DataObjectHandler(callback)
		{
			@Override
			public void onSuccess(final JsonObject restaurantDetails)
			{
				Gson g = new Gson();
				Restaurant r = g.fromJson(restaurantDetails.getAsJsonObject("restaurant"), Restaurant.class);
				if (!TextUtils.isEmpty(defaultName))
				{
					r.setName(defaultName);
				}

				JsonObject info = restaurantDetails.get("restaurant").getAsJsonObject().get("contact_info").getAsJsonObject();
				Intent detailsIntent = new Intent();
				// Email is picked over phone as in RestaurantContactTask, and the contact is sent
				// together with the parsed Restaurant under "restaurant".
				if (null != info.get("email") && info.get("email") instanceof JsonPrimitive)
				{
					detailsIntent.putExtra("contact", info.get("email").getAsString());
				}
				else if (null != info.get("phone") && info.get("phone") instanceof JsonPrimitive)
				{
					detailsIntent.putExtra("contact", info.get("phone").getAsString());
				}

				detailsIntent.putExtra("restaurant", r);
				sendIntent(callback, detailsIntent);
			}
		}, callback);
	}

	public void fetchSlots(final Restaurant r, final ApiCallback callback)
	{

		VenueSearch searchData = VenueSearch.getInstance();

		int guests = searchData.getPageSize();

		// No request is made when the value from getPageSize, used as the guest count, is above
		// the restaurant's max cover. It is also skipped when daysBetween from now to the search
		// start date is at least the reservation window: with a window of 30, a start 30 days out
		// is skipped.
		if ((guests > r.getMax_cover()) || (new Date(Calendar.getInstance())
				.daysBetween(searchData.startDate)) >= r.getReservation_window())
		{
			notifyDone(callback);
			return;
		}

		JsonObject qData = new JsonObject();
		qData.addProperty("unique", "true");
		qData.addProperty("number_of_guests", guests);

		Date minStart = searchData.startDate;
		// Cloning the calendar keeps setTime from moving the shared search start date.
		Date minClone = new Date((Calendar) minStart.getCalendar().clone());
		// The window opens three hours before the start time. 19:30 gives 16:30, while 02:15 gives
		// a negative hour and is clamped to 00:00.
		int startHours = minClone.getHour() - 3;
		int startMinutes = minClone.getMinute();
		if (startHours < 0)
		{
			startHours = startMinutes = 0;
		}

		minClone.setTime(startHours, startMinutes);

		Date earliest = new Date(Calendar.getInstance(minStart.getTimeZone()));

		// If the current time in the start's time zone is already past that opening, the current
		// time rounded to the half hour is used as the start instead.
		if (earliest.isLaterThan(minClone))
		{
			earliest.setDateRoundedToHalfHour();

		}
		else
		{
			earliest = minClone;
		}

		qData.addProperty("start", earliest.getISO8601Format());

		Date closest = new Date((Calendar) minStart.getCalendar().clone());
		int endHours = closest.getHour();
		int endMins = closest.getMinute();

		// The window closes three hours after the start time, within the same day. 19:30 gives
		// 22:30, and any start from 21:00 on gives 23:59.
		if (endHours >= 21)
		{
			endHours = 23;
			endMins = 59;
		}
		else
		{
			endHours += 3;
		}

		closest.setTime(endHours, endMins);

		qData.addProperty("end", closest.getISO8601Format());

		String query = String.format("/mobile/consumer/restaurants/%s/slots", r.getId());
		client.emit("get", query, qData.toString(), new DataElementHandler(callback)
		{
			@Override
			public void onSuccess(final JsonArray slots)
			{

				final Type listValueType = new TypeToken<ArrayList<Slot>>()
				{
				}.getType();
				Gson g = new Gson();
				// The TypeToken makes Gson build Slot objects rather than generic maps, and the
				// list goes out under "slotList".
				ArrayList<Slot> slotList = g.fromJson(slots.toString(), listValueType);

				Intent requestIntent = new Intent();
				requestIntent.putParcelableArrayListExtra("slotList", slotList);
				sendIntent(callback, requestIntent);
			}
		}, callback);
	}
}
