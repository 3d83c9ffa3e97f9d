/*
 * Turns a Trip's invoice amounts into US-dollar strings for display and keeps raw floats for the
 * deposit, tipAmount and fee rate. After the amounts, it scans the trip's samples for the current
 * account's "card" entry to fill cardAmount, and its laps for a "healthyla" entry to fill
 * healthyLaCredit; both fields stay null when no entry matches.
 */
package com.lornevan.android.ui.bookings.model;

import android.text.TextUtils;

import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.model.Lap;
import com.lornevan.android.model.Sample;
import com.lornevan.android.model.Trip;
import com.lornevan.android.shared.models.Model;

import io.realm.RealmList;

import java.text.NumberFormat;
import java.util.Locale;

public final class BookingPricing extends Model {
   public final String serviceFee;
   public final String subtotal;
   public final String tax;
   public final String deposit;
   public final String discount;
   public final String tip;
   public final float tipAmount;
   public final String total;
   public final float depositAmount;
   public final float feeRate;
   private final int pricingId;
   private final int bookingId;
   public String cardAmount;
   public String healthyLaCredit;

   public BookingPricing(Trip trip) {
      pricingId = trip.getPricingId();
      bookingId = trip.getBookingId();
      // For example, 12.5 formats as "$12.50".
      // The receipt and thank-you screens show subtotal as the check's grand total, total as the
      // pre-tax subtotal, discount as the tip and tip / tipAmount as the credit; the invoice
      // amounts are read into them accordingly.
      NumberFormat moneyFormat = NumberFormat.getCurrencyInstance(Locale.US);
      subtotal = moneyFormat.format(trip.getTotal());
      tax = moneyFormat.format(trip.getTax());
      deposit = moneyFormat.format(trip.getDeposit());
      depositAmount = trip.getDeposit();
      serviceFee = moneyFormat.format(trip.getServiceFee());
      discount = moneyFormat.format(trip.getTip());
      tip = moneyFormat.format(trip.getDiscount());
      tipAmount = trip.getDiscount();
      total = moneyFormat.format(trip.getSubtotal());
      feeRate = trip.getFeeRate();

      RealmList<Sample> samples = trip.getSamples();
      // Takes the first sample whose count equals the signed-in account id and whose label is
      // "card". Samples with a null count are skipped before the comparison, and the samples list
      // itself must be non-null.
      int myUid = AccountManager.getInstance().accountId;
      for (Sample sample : samples) {
         if (sample.getSampleCount() != null && sample.getSampleCount() == myUid && sample.getSampleLabel().equals("card")) {
            cardAmount = moneyFormat.format(sample.getSampleValue());
            break;
         }
      }
      // With no card sample but a positive tipAmount, cardAmount shows "$0.00"; when tipAmount is
      // 0 it stays null.
      if (TextUtils.isEmpty(cardAmount) && tipAmount > 0) {
         cardAmount = moneyFormat.format(0);
      }
      RealmList<Lap> laps = trip.getLaps();
      // Only the first "healthyla" lap counts, and its distance is formatted as money. The laps
      // list must be non-null.
      for (Lap lap : laps) {
         if (lap.getLapName().equals("healthyla")) {
            healthyLaCredit = moneyFormat.format(lap.getLapDistance());
            break;
         }
      }
   }
}
