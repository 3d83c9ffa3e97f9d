/*
 * Answers a socket request that looks up venues. Exactly one venue in the reply leads to
 * fetchVenue for its ID, with no RealmStore, so the details always come from the server.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import org.json.JSONArray;

import com.google.gson.JsonArray;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;

public final class VenueIdHandler implements Acknowledge
{
	final VenueApi api;
	final ApiCallback callback;

	public VenueIdHandler(final VenueApi context, final ApiCallback receiver)
	{
		api = context;
		callback = receiver;
	}

	@Override
	public void acknowledge(final JSONArray response)
	{
		ResponseUtils.logChunked(response.toString());
		final JsonArray venueList = AuthManager.getInstance().parseJsonElement(response);
		// A null parse, an empty list or several matches all go to showError.
		if (null != venueList && venueList.size() == 1)
		{
			api.fetchVenue(venueList.get(0).getAsJsonObject().get("id").getAsInt(), null, callback);
		}
		else
		{
			ResponseUtils.showError(callback, response);
		}
	}
}
