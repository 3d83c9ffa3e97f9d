/*
 * Looks up a restaurant's contact detail once a venue source lookup has produced an external ID,
 * and passes the contact to the receiver in an Intent. The task is itself the callback that
 * receives the venue source result.
 */
package com.lornevan.android.network.booking;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.network.callbacks.DataObjectHandler;

public final class RestaurantContactTask implements ApiCallback
{
	final VenueApi api;
	final ApiCallback callback;

	public RestaurantContactTask(final VenueApi context, final ApiCallback receiver)
	{
		api = context;
		callback = receiver;
	}

	@Override
	public void onSuccess(final Intent data)
	{
		String externalID = data.getStringExtra("venueSourceID");
		// Without an external ID no request is made, for example when fetchVenueSource found a
		// source other than "RFR".
		if (null == externalID)
		{
			ResponseUtils.notifyDone(callback);
			return;
		}

		String query = String.format("/mobile/consumer/restaurants/%s", externalID);
		api.client.emit("get", query, "", new DataObjectHandler(callback)
		{
			@Override
			public void onSuccess(final JsonObject restaurantDetails)
			{
				JsonObject info = restaurantDetails.get("restaurant").getAsJsonObject().get("contact_info").getAsJsonObject();
				Intent detailsIntent = new Intent();
				// Email wins over phone. A field that is missing or is not a JSON primitive, such
				// as a JSON null or an object, is skipped, and with neither field the Intent
				// carries no "contact" extra.
				if (null != info.get("email") && info.get("email") instanceof JsonPrimitive)
				{
					detailsIntent.putExtra("contact", info.get("email").getAsString());
				}
				else if (null != info.get("phone") && info.get("phone") instanceof JsonPrimitive)
				{
					detailsIntent.putExtra("contact", info.get("phone").getAsString());
				}

				ResponseUtils.sendIntent(callback, detailsIntent);
			}
		}, callback);
	}

	@Override
	public void onError(final int code, final String msg)
	{
		ResponseUtils.notifyDone(callback);
	}
}
