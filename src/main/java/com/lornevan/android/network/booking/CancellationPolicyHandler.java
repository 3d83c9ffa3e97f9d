/*
 * Turns a JSON array reply into a cancellation policy for the receiver. Only the first element is
 * parsed with Gson, and the parsed policy reaches the receiver in an Intent.
 */
package com.lornevan.android.network.booking;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.network.callbacks.DataElementHandler;
import com.lornevan.android.shared.models.CancellationPolicy;

public final class CancellationPolicyHandler extends DataElementHandler
{
	final VenueApi api;
	final ApiCallback callback;

	public CancellationPolicyHandler(final VenueApi context, final ApiCallback handler, final ApiCallback receiver)
	{
		super(handler);
		api = context;
		callback = receiver;
	}

	@Override
	public void onSuccess(final JsonArray slots)
	{
		// An empty array leads to notifyDone instead, so the receiver gets no policy extra.
		if (slots.size() > 0)
		{
			Gson g = new Gson();
			CancellationPolicy policy = g.fromJson(slots.get(0).toString(), CancellationPolicy.class);
			Intent policyIntent = new Intent();
			policyIntent.putExtra("slotList", policy);
			ResponseUtils.sendIntent(callback, policyIntent);
		}
		else
		{
			ResponseUtils.notifyDone(callback);
		}
	}
}
