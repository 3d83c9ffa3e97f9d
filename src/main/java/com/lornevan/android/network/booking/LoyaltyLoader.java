/*
 * Supplies the user's loyalty counts of closed and no-show bookings. It fetches them at most about
 * once an hour and otherwise answers from counts kept in one lazily created instance.
 */
package com.lornevan.android.network.booking;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.network.callbacks.DataObjectHandler;
import com.lornevan.android.shared.models.Date;

import java.util.Calendar;

public class LoyaltyLoader extends ResponseUtils {

  private static final String TAG = LoyaltyLoader.class.getSimpleName();

  private static LoyaltyLoader instance;

  /**
   * Counts from the last result sent, zero until then; these are served while the cache is fresh.
   */
  private int closedBookingsCount = 0;
  private int noShowBookingsCount = 0;
  /**
   * Time of the last successful parse; null means nothing parsed yet, which forces a request.
   */
  public Date lastUpdated;

  private LoyaltyLoader() {

  }

  public static LoyaltyLoader getInstance() {
    return instance == null ? instance = new LoyaltyLoader() : instance;
  }

  public final void load(final ApiCallback callback) {
    //fetch unless cached values can be used
    if (lastUpdated == null || !lastUpdated.isLaterThan(oneHourAgo())) {
      // Requests when nothing has been parsed yet or the last parse is an hour old or more.
      client.emit("get", "/mobile/consumer/me/loyalty", "", new DataObjectHandler(callback) {
        @Override
        public void onSuccess(JsonObject response) {
          try {
            JsonObject achievements = response.getAsJsonObject("achievements");
            sendResult(callback, achievements.get("closedBookings").getAsInt(), achievements.get("noShowBookings").getAsInt());
            // Stamped only after a successful parse, so a malformed response leaves the next call
            // fetching again.
            lastUpdated = new Date(Calendar.getInstance());
          } catch (Exception e) {
            e.getLocalizedMessage();
            //revert to previous view state values
            if (lastUpdated != null) {
              //send cached values to UI
              sendResult(callback, closedBookingsCount, noShowBookingsCount);
            }
            // After a parse failure the caller gets the previous counts only if a parse once
            // succeeded, and in both cases a plain success notice follows.
            notifySuccess(callback);
          }

        }
      }, callback);
    } else {
      //send cached values to UI
      sendResult(callback, closedBookingsCount, noShowBookingsCount);
    }
  }

  /**
   * Stores the counts as the new cache and sends them as one intent, with closed bookings both as
   * an int and as a string; for 3 closed and 1 no-show the extras are closedBookingsInt=3,
   * closedBookings="3", noShowBookings="1".
   */
  private void sendResult(ApiCallback callback, int closedBookings, int noShowBookings) {
    closedBookingsCount = closedBookings;
    noShowBookingsCount = noShowBookings;
    Intent intent = new Intent();
    intent.putExtra("closedBookingsInt", closedBookings);
    intent.putExtra("closedBookings", String.valueOf(closedBookings));
    intent.putExtra("noShowBookings", String.valueOf(noShowBookings));
    sendIntent(callback, intent);
  }

}
