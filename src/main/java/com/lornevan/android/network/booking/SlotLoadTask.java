/*
 * Chains three lookups for a venue's booking slots. The external ID from the venue source result
 * feeds fetchRestaurant, the Restaurant it returns feeds fetchSlots, and the slot Intent goes to
 * the receiver. A failure at any step calls notifySuccess on the receiver rather than passing the
 * error on.
 */
package com.lornevan.android.network.booking;

import android.content.Intent;

import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.venues.model.Venue;

public final class SlotLoadTask implements ApiCallback
{
	final VenueApi api;
	final ApiCallback callback;
	final Venue venue;

	public SlotLoadTask(final VenueApi context, final ApiCallback receiver, final Venue details)
	{
		api = context;
		callback = receiver;
		venue = details;
	}

	@Override
	public void onSuccess(final Intent data)
	{
		if (!data.hasExtra("venueSourceID"))
		{
			ResponseUtils.notifyDone(callback);
		}
		else
		{
			String externalID = data.getStringExtra("venueSourceID");
			// The venue's own name is passed as the default name, so when it is non-empty it
			// replaces the name from the restaurant record.
			api.fetchRestaurant(venue.name, externalID, new ApiCallback()
			{
				@Override
				public void onSuccess(final Intent fetched)
				{
					final Restaurant r = (Restaurant) fetched.getSerializableExtra("restaurant");
					api.fetchSlots(r, new ApiCallback()
					{
						@Override
						public void onSuccess(final Intent result)
						{
							// Copying in the restaurant Intent's extras puts "restaurant" and any
							// "contact" next to the slot list in a single reply.
							result.putExtras(fetched);
							ResponseUtils.sendIntent(callback, result);
						}

						@Override
						public void onError(final int code, final String msg)
						{
							ResponseUtils.notifySuccess(callback);
						}
					});
				}

				@Override
				public void onError(final int code, final String msg)
				{
					ResponseUtils.notifySuccess(callback);
				}
			});
		}
	}

	@Override
	public void onError(final int code, final String msg)
	{
		ResponseUtils.notifySuccess(callback);
	}
}
