/*
 * Wraps a Realm default instance and turns stored Realm models into UI model objects. Each query
 * filters by fields such as id or status and wraps the rows in view types like MetroDetails,
 * PaymentCard, Reservation or Booking. Pending reservations are built from booking-request groups,
 * kept once per container id only while the first request ends after now, and given an unread
 * count found through the container's conversation id. Upcoming reservations merge open bookings
 * with Review2 rows and mark each as new using AppPreferences' seen-booking set. The realm opened
 * in the constructor is not closed in this class.
 */
package com.lornevan.android.session;

import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.model.Booking;
import com.lornevan.android.model.BookingRequest;
import com.lornevan.android.model.BookingRequestContainer;
import com.lornevan.android.model.Review;
import com.lornevan.android.model.Message;
import com.lornevan.android.model.PaymentMethod;
import com.lornevan.android.model.Review2;
import com.lornevan.android.model.Route;
import com.lornevan.android.model.UserProfile2;
import com.lornevan.android.model.Venue;
import com.lornevan.android.model.Visit;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Reservation;
import com.lornevan.android.ui.account.models.Account;
import com.lornevan.android.ui.account.models.PaymentCard;
import com.lornevan.android.ui.metros.MetroDetails;
import com.lornevan.android.ui.requests.model.ConversationMessage;
import com.lornevan.android.ui.requests.model.RequestGroup;
import com.lornevan.android.ui.requests.model.RequestItem;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public final class RealmStore {
	/**
	 * A Realm instance is bound to the thread that opened it, so this store must be used on that
	 * same thread.
	 */
	public final Realm realm;

	public RealmStore() {
		realm = Realm.getDefaultInstance();
	}
	/**
	 * Uses a raw Class and assumes the model has an integer field named id; returns the first
	 * match or null.
	 */
	public RealmObject findById(Class clazz, int id) {
		return (RealmObject) realm.where(clazz).equalTo("id", id).findFirst();
	}
	/**
	 * Beginning a transaction moves this Realm to the latest version, so the empty commit makes
	 * later queries see writes made elsewhere.
	 */
	public void refresh() {
		realm.beginTransaction();
		realm.commitTransaction();
	}

	/**
	 * Matches Visit rows through their linked booking's id and counts those with status accepted.
	 */
	public int countAcceptedBookingRequests(int bookingId) {
		return realm.where(Visit.class)
		.equalTo("booking.id", bookingId)
		.equalTo("status", "accepted")
		.findAll().size();
	}

	public MetroDetails getMetro(int id) {
		Route model = realm.where(Route.class)
		.equalTo("id", id)
		.findFirst();

		return model == null ? null : new MetroDetails(model);
	}
	public static ArrayList<MetroDetails> toMetroList(RealmQuery<Route> list) {
		// Adds the active filter to the query passed in, so only active routes come back, sorted
		// by name ascending.
		RealmResults<Route> results = list.equalTo("active", true).findAllSorted("name");

		ArrayList<MetroDetails> metros = new ArrayList<>();
		for(int i = 0; i < results.size(); i++)
			metros.add(new MetroDetails(results.get(i)));

		return metros;
	}

	public Account  getCurrentUser() {
		// The current user is read from the Venue row whose id equals AccountManager's accountId;
		// null when there is no such row.
		final int userId = AccountManager.getInstance().accountId;

		Venue venue = realm.where(Venue.class).equalTo("id", userId).findFirst();
		return venue == null ? null : new Account(venue);
	}
	public ArrayList<PaymentCard> getSecondaryAccounts() {
		RealmResults<PaymentMethod> results = realm.where(PaymentMethod.class).equalTo("primary", false).findAll();

		ArrayList<PaymentCard> items = new ArrayList<>();
		for(PaymentMethod model: results)
			items.add(new PaymentCard(model));

		return items;
	}
	public PaymentCard getPrimaryAccount() {
		// If several methods are marked primary, only the first match is returned.
		PaymentMethod result = realm.where(PaymentMethod.class).equalTo("primary", true).findFirst();
		return result == null ? null : new PaymentCard(result);
	}

	public com.lornevan.android.ui.venues.model.Venue getVenue(int id) {
		com.lornevan.android.ui.venues.model.Venue venue = null;
		// Returns null when realm is null, when the realm is closed, or when no UserProfile2 has
		// this id.
		if(realm != null && !realm.isClosed()) {
			UserProfile2 profile = realm.where(UserProfile2.class).equalTo("id", id).findFirst();
			if(profile != null)
				venue = new com.lornevan.android.ui.venues.model.Venue(profile);
		}
		return venue;
	}

	public ArrayList<Reservation> getPendingReservations() {
		ArrayList<Reservation> bookings = new ArrayList<>();
		// Pending requests are walked in ascending start order, so groups are added in that order.
		RealmResults<BookingRequest> requests = realm.where(BookingRequest.class).equalTo("status", "pending").findAllSorted("start");

		Date now = new Date(Calendar.getInstance());
		for(BookingRequest request: requests) {
			BookingRequest valid = (BookingRequest)findById(BookingRequest.class, request.getId());
			// getBookingId() is passed to buildRequestContainer as the container id; -1 yields no
			// group.
			RequestGroup container = valid == null ? null : buildRequestContainer(valid.getBookingId());
			// skip containers that were already added
			for(int i = 0; i < bookings.size(); i++) {
				// For example, two pending requests in container 7 both build group 7, but the
				// second finds 7 already in the list and is dropped.
				if(container != null && container.containerId == bookings.get(i).getRequestContainer().containerId) {
					container = null;
					break;
				}
			}

			// A group is kept only when its first request's endDate isLaterThan the current time.
			if((container != null) && container.first().endDate.isLaterThan(now)) {
				Reservation booking = new Reservation(container);
				// The unread count is looked up by the group's containerId.
				booking.setUnreadRequestMessages(countUnreadMessages(container.containerId));
				bookings.add(booking);
			}
		}

		return bookings;
	}
	public RequestGroup buildRequestContainer(int bookingRequestContainerId) {
		RequestGroup container = null;
		// A container id of -1 returns null without querying.
		if(bookingRequestContainerId != -1) {
			// Sorting by id makes the request with the lowest id seed the group.
			RealmResults<BookingRequest> requests = realm.where(BookingRequest.class).equalTo("container", bookingRequestContainerId).findAllSorted("id");
			for(BookingRequest model: requests) {
				// The first request seeds the group. Later requests join only when their containerId
				// equals the group's containerId; any others are skipped silently.
				if(container == null)
					container = new RequestGroup(new com.lornevan.android.ui.requests.model.BookingRequest(model));
				else {
					com.lornevan.android.ui.requests.model.BookingRequest request = new com.lornevan.android.ui.requests.model.BookingRequest(model);
					if(request.containerId == container.containerId)
						container.requests.add(request);
				}
			}
		}

		return container;
	}
	public com.lornevan.android.ui.requests.model.BookingRequest getRequest(int bookingRequestId) {
		BookingRequest request = (BookingRequest)findById(BookingRequest.class, bookingRequestId);
		return request == null ? null : new com.lornevan.android.ui.requests.model.BookingRequest(request);
	}
	public RequestItem getAcceptedResponse(int bookingRequestId) {
		// Returns the first accepted Review for this request, or null when none is accepted.
		Review response = realm.where(Review.class)
		.equalTo("bookingRequest", bookingRequestId)
		.equalTo("status", "accepted")
		.findFirst();
		return response == null ? null : new RequestItem(response);
	}
	public RequestItem getResponse(int id) {
		Review response = (Review)findById(Review.class, id);
		return response == null ? null : new RequestItem(response);
	}

	public ArrayList<Reservation> getUpcomingReservations() {
		// Open bookings are sorted by datetime, and all Review2 rows by date_time.
		RealmResults<Booking> bookings = realm.where(Booking.class).equalTo("status", "open").findAllSorted("datetime");
		RealmResults<Review2> reviews = realm.where(Review2.class).findAllSorted("date_time");

		ArrayList<Reservation> listings = new ArrayList<>();
		AppPreferences preferences = AppPreferences.getInstance();
		for(Booking model : bookings) {
			Reservation reservation = new Reservation(new com.lornevan.android.ui.bookings.model.Booking(model));
			// Int ids are turned into strings, so Booking and Review2 ids share one seen set.
			reservation.setNewBooking(preferences.isBookingUnseen(model.getId()));
			listings.add(reservation);
		}

		for(Review2 model : reviews) {
			Reservation reservation = new Reservation(new com.lornevan.android.ui.bookings.model.Booking(model));
			reservation.setNewBooking(preferences.isBookingIdUnseen(model.getId()));
			listings.add(reservation);
		}

		//sort alg
		if(bookings.size() > 0 && reviews.size() > 0) {
			Collections.sort(listings, new Comparator<Reservation>() {
				@Override
				public int compare(Reservation first, Reservation second) {
					return first.getBookingTime().getCalendar()
					.compareTo(second.getBookingTime().getCalendar());
				}
			});
		}

		return listings;
	}
	public ArrayList<com.lornevan.android.ui.bookings.model.Booking> getClosedBookings() {
		// Descending order puts the newest closed booking first.
		RealmResults<Booking> bookings = realm.where(Booking.class).equalTo("status", "closed").findAllSorted("datetime", Sort.DESCENDING);

		ArrayList<com.lornevan.android.ui.bookings.model.Booking> results = new ArrayList<>();
		for(Booking booking: bookings)
			results.add(new com.lornevan.android.ui.bookings.model.Booking(booking));

		return results;
	}
	public com.lornevan.android.ui.bookings.model.Booking getBooking(int id) {
		Booking booking = (Booking)findById(Booking.class, id);
		return booking == null ? null : new com.lornevan.android.ui.bookings.model.Booking(booking);
	}
	public com.lornevan.android.ui.bookings.model.Booking getBookingById(String id) {
		// Review2 ids are strings, unlike Booking ids.
		Review2 review =realm.where(Review2.class).equalTo("id", id).findFirst();
		return review == null ? null : new com.lornevan.android.ui.bookings.model.Booking(review);
	}
	public int getLastVenueRating() {
		// Takes the first closed booking whose venueRating is null, with no sort applied; -1 when
		// there is none.
		Booking booking = realm.where(Booking.class).equalTo("status", "closed").isNull("venueRating").findFirst();
		return booking != null ? booking.getId() : -1;
	}
	public boolean hasVenueRating() {
		// True while any closed booking still has a null venueRating.
		return getLastVenueRating() != -1;
	}

	public ArrayList<ConversationMessage> getMessages(String conversation) {
		// Messages come back in ascending createdAt order.
		RealmResults<Message> results = realm.where(Message.class).equalTo("conversation", conversation).findAllSorted("createdAt");

		ArrayList<ConversationMessage> messages = new ArrayList<>();
		for(Message model: results)
			messages.add(new ConversationMessage(model));

		return messages;
	}
	public String getConversationId(int requestContainerId) {
		BookingRequestContainer request = realm.where(BookingRequestContainer.class).equalTo("bookingRequestContainerId", requestContainerId).findFirst();
		// Returns an empty string when no container row has this id.
		return request != null ? request.getConversationId() : "";
	}
	public int countUnreadMessages(int requestContainerId) {
		final int accountId = AccountManager.getInstance().accountId;
		final String conversationId = getConversationId(requestContainerId);

		// Counts unread messages in the conversation that were written by someone other than the
		// current account or have no author; for example 3 unread messages, one written by the
		// user, give 2.
		RealmResults<Message> results = realm.where(Message.class)
		.equalTo("conversation", conversationId)
		.equalTo("read", false)
		.beginGroup()
		.notEqualTo("author.id", accountId)
		.or()
		.isNull("author")
		.endGroup()
		.findAll();

		return results.size();
	}
}
