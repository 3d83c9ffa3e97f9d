/*
 * Fills a closed booking's detail view from its Booking and BookingPricing. bind looks up every
 * row by id, then sets each row's text and visibility from four inputs: the pricing, the venue's
 * tax setting, the bid multiplier in cost and the split index. When pricing is null, only the date
 * row and, if present, the guests row are filled, and every other row is hidden. An index above
 * zero marks a split check, which changes the card row's label and shows the guests row.
 */
package com.lornevan.android.ui.bookings.closed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lornevan.android.R;
import com.lornevan.android.shared.customviews.VenueDetailRowWithThreeText;
import com.lornevan.android.shared.customviews.VenueDetailRowWithTwoText;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.bookings.model.BookingPricing;

final class BookingDetailsBinder {
    /**
     * An index of 0 means the user's own unsplit check. A positive index picks the "your portion"
     * label and also serves as the guest count minus one.
     */
    public static void bind(Context context, View inflatedView, Booking booking, int index) {
        VenueDetailRowWithTwoText dateRow = (VenueDetailRowWithTwoText) inflatedView.findViewById(R.id.date);
        VenueDetailRowWithTwoText subtotalRow = (VenueDetailRowWithTwoText) inflatedView.findViewById(R.id.subtotal);
        VenueDetailRowWithTwoText taxRow = (VenueDetailRowWithTwoText) inflatedView.findViewById(R.id.tax);
        VenueDetailRowWithThreeText tipRow = (VenueDetailRowWithThreeText) inflatedView.findViewById(R.id.tip);
        VenueDetailRowWithThreeText grandTotalRow = (VenueDetailRowWithThreeText) inflatedView.findViewById(R.id.grand_total);
        VenueDetailRowWithTwoText discountRow = (VenueDetailRowWithTwoText) inflatedView.findViewById(R.id.discount);
        VenueDetailRowWithTwoText conciergeRow = (VenueDetailRowWithTwoText) inflatedView.findViewById(R.id.concierge);
        VenueDetailRowWithThreeText overageRow = (VenueDetailRowWithThreeText) inflatedView.findViewById(R.id.overage);
        VenueDetailRowWithThreeText yourPortionRow = (VenueDetailRowWithThreeText) inflatedView.findViewById(R.id.your_portion);
        VenueDetailRowWithThreeText healthyLaRow = (VenueDetailRowWithThreeText) inflatedView.findViewById(R.id.healthy_la);
        VenueDetailRowWithTwoText bookingGuests = (VenueDetailRowWithTwoText) inflatedView.findViewById(R.id.booking_guests);

        BookingPricing pricing = booking.pricing;

        dateRow.setTexts(context.getString(R.string.date), booking.date.getFullDate());

        // With separate tax, the subtotal row shows pricing.total and the tax row gets its own
        // amount. Its label has feeRate appended as is with a percent sign, so a feeRate of 9.5
        // reads 9.5%.
        if (pricing != null && booking.venue.showsTaxSeparately) {
            subtotalRow.setTexts(context.getString(R.string.subtotal), pricing.total);
            taxRow.setTexts(
                    String.format(
                            context.getString(R.string.tax_brackets), pricing.feeRate + "%"),
                        pricing.tax
            );
        } else if (pricing != null) {
            // Without separate tax, the same pricing.total is shown under a plus-tax label and the
            // tax row is hidden.
            subtotalRow.setTexts(
                    context.getString(R.string.subtotal_plus_tax),
                    pricing.total);
            taxRow.setVisibility(View.GONE);
        } else {
            subtotalRow.setVisibility(View.GONE);
            taxRow.setVisibility(View.GONE);
        }

        if (pricing != null) {
            // The rate is rounded to a whole percent: 0.29 shows as 29%, 0.175 as 18%. This row's
            // amount is pricing.discount.
            tipRow.setTexts(
                    String.format(
                            context.getString(R.string.tip_brackets),
                            Math.round(booking.commissionRate * 100.0) + "%"
                    ),
                    context.getString(R.string.applied_to_subtotal_tax_only),
                    pricing.discount
            );
            grandTotalRow.setTexts(
                    context.getString(R.string.grand_total),
                    String.format(
                            context.getString(R.string.for_your_party_of_n),
                            booking.partySize
                    ),
                    pricing.subtotal
            );
        } else {
            tipRow.setVisibility(View.GONE);
            grandTotalRow.setVisibility(View.GONE);
        }

        // A cost above 1 is a bid over the base price. The label shows the excess as a rounded
        // percentage, e.g. cost 1.25 gives 125 - 100 = 25%, and the row's amount is
        // pricing.serviceFee. A cost of exactly 1 or less hides the row.
        if (pricing != null && booking.cost > 1) {
            overageRow.setVisibility(View.VISIBLE);
            overageRow.setTexts(
                    String.format(
                            context.getString(R.string.bid_brackets),
                            Math.round(booking.cost * 100.0F - 100.0F) + "%"
                    ),
                    context.getString(R.string.your_additional_bid),
                    pricing.serviceFee
            );

            // With a bid, the concierge fee is shown as waived whatever the deposit is.
            conciergeRow.setTexts(context.getString(R.string.concierge_fee), context.getString(R.string.waived));
        } else {
            overageRow.setVisibility(View.GONE);

            // Without a bid, a depositAmount of exactly 0.0 shows the fee as waived, and any other
            // amount shows the pricing.deposit text.
            if (pricing != null && pricing.depositAmount == 0.0) {
                conciergeRow.setTexts(context.getString(R.string.concierge_fee), context.getString(R.string.waived));
            } else if (pricing != null) {
                conciergeRow.setTexts(context.getString(R.string.concierge_fee), pricing.deposit);
            } else {
                conciergeRow.setVisibility(View.GONE);
            }
        }

        // The credit row appears only for a positive tipAmount and shows pricing.tip with a minus
        // sign prepended, so a tip text of 5.00 reads -5.00.
        if (pricing != null && pricing.tipAmount > 0) {
            discountRow.setTexts(
                    context.getString(R.string.credit), "-" + pricing.tip
            );
            // Visibility is set in both branches here, as in the other optional rows, so the row's
            // state follows this booking rather than whatever it was before.
            discountRow.setVisibility(View.VISIBLE);
        } else {
            discountRow.setVisibility(View.GONE);
        }

        // The card row appears only when cardAmount is non-empty; a null or empty string hides it.
        if (pricing != null && !TextUtils.isEmpty(pricing.cardAmount)) {
            // A split check (index above zero) labels the charge as the user's portion; otherwise
            // it is labelled as the user's total.
            if (index > 0) {
                yourPortionRow.setTexts(
                        context.getString(R.string.your_portion),
                        context.getString(R.string.charged_to_your_card_on_file),
                        pricing.cardAmount
                );
            } else {
                yourPortionRow.setTexts(
                        context.getString(R.string.your_total),
                        context.getString(R.string.charged_to_your_card_on_file),
                        pricing.cardAmount
                );
            }
            yourPortionRow.setVisibility(View.VISIBLE);
        } else {
            yourPortionRow.setVisibility(View.GONE);
        }

        // The surcharge row's subtitle names the venue. A null or empty healthyLaCredit hides the
        // row.
        if (pricing != null && !TextUtils.isEmpty(pricing.healthyLaCredit)) {
            healthyLaRow.setTexts(
                    context.getString(R.string.restaurant_surcharge),
                    String.format(context.getString(R.string.applied_by_n_to_all_diners), booking.venue.name),
                    pricing.healthyLaCredit
            );

            healthyLaRow.setVisibility(View.VISIBLE);
        } else {
            healthyLaRow.setVisibility(View.GONE);
        }

        // The layout may lack the guests row, in which case findViewById returns null and this
        // step is skipped.
        if (bookingGuests != null) {
            if (index > 0) {
                // The guest count shown is index + 1, e.g. index 2 reads as split with 3 guests.
                bookingGuests.setText(
                        String.format(
                                context.getString(
                                        R.string.check_was_split_with_n_guests
                                ), (index + 1)
                        )
                );
                bookingGuests.setVisibility(View.VISIBLE);
            } else {
                bookingGuests.setVisibility(View.GONE);
            }
        }
    }
}
