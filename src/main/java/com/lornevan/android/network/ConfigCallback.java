/*
 * Handles the profile fetch that ends each startup path in BookingSocketManager. On a non-null
 * result it copies the publishable key, the participants flag, the server-supplied message
 * templates and a URL format into AppConfig and ReservationApi. It then sends the local
 * "serviceReady" broadcast with no error extra. On an exception or a null result it calls
 * BookingSocketManager.reportError(), which sends the same action with error=true.
 */
package com.lornevan.android.network;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.shared.utils.AppConfig;

final class ConfigCallback implements FutureCallback<JsonObject> {
    final BookingSocketManager manager;

    ConfigCallback(BookingSocketManager mgr) {
        this.manager = mgr;
    }

    @Override
    public final void onCompleted(Exception exception, JsonObject json) {
        if (exception == null && json != null) {
            // The key is replaced only when the server's value differs from AppConfig.accessToken.
            if (AuthManager.hasValue(json, "publishableKey") && !AppConfig.accessToken.equals(json.get("publishableKey").getAsString())) {
                AppConfig.accessToken = json.get("publishableKey").getAsString();
            }
            if (AuthManager.hasValue(json, "participantsEnabled")) {
                ReservationApi.getInstance().flag = json.get("participantsEnabled").getAsBoolean();
            }
            // Each message below goes through AppConfig.getStringOrDefault(), which receives the
            // current AppConfig value together with the JSON object and the key.
            if (AuthManager.hasValue(json, "template")) {
                JsonObject templateJson = json.get("template").getAsJsonObject();
                if (AuthManager.hasValue(templateJson, "invite")) {
                    JsonObject inviteJson = templateJson.get("invite").getAsJsonObject();
                    AppConfig.shareFriendsMessage = AppConfig.getStringOrDefault(AppConfig.shareFriendsMessage, inviteJson, "app");
                    AppConfig.shareCodeMessage = AppConfig.getStringOrDefault(AppConfig.shareCodeMessage, inviteJson, "android");
                    AppConfig.shareSubject = AppConfig.getStringOrDefault(AppConfig.shareSubject, inviteJson, "emailSubject");
                }
                JsonElement reasons = templateJson.get("suspendedReasons");
                // Skipped when reasons is null or a JsonNull. Otherwise it is cast to JsonObject.
                if (reasons != null && !(reasons instanceof JsonNull)) {
                    // roadblockJson and infoModalJson are passed on as read, so they are null when
                    // their key is absent.
                    JsonElement roadblockJson = ((JsonObject) reasons).get("roadblock");
                    AppConfig.invalidEmailMessage = AppConfig.getStringOrDefault(AppConfig.invalidEmailMessage, roadblockJson, "invalidEmail");
                    AppConfig.accountProblemMessage = AppConfig.getStringOrDefault(AppConfig.accountProblemMessage, roadblockJson, "suspectedFraud");
                    AppConfig.invalidPhoneMessage = AppConfig.getStringOrDefault(AppConfig.invalidPhoneMessage, roadblockJson, "invalidPhone");
                    AppConfig.invalidPaymentMessage = AppConfig.getStringOrDefault(AppConfig.invalidPaymentMessage, roadblockJson, "invalidPaymentMethod");
                    JsonElement infoModalJson = ((JsonObject) reasons).get("infoModal");
                    AppConfig.invalidEmailFormatMessage = AppConfig.getStringOrDefault(AppConfig.invalidEmailFormatMessage, infoModalJson, "invalidEmail");
                    AppConfig.invalidPhoneFormatMessage = AppConfig.getStringOrDefault(AppConfig.invalidPhoneFormatMessage, infoModalJson, "invalidPhone");
                    AppConfig.paymentMethodRequiredMessage = AppConfig.getStringOrDefault(AppConfig.paymentMethodRequiredMessage, infoModalJson, "invalidPaymentMethod");
                }
                // Only the reservationConfirmation entry under "url" is used, and only when
                // hasValue accepts both levels.
                if (AuthManager.hasValue(templateJson, "url")) {
                    JsonObject urlJson = templateJson.get("url").getAsJsonObject();
                    if (AuthManager.hasValue(urlJson, "reservationConfirmation")) {
                        AppConfig.widgetUrlFormat = urlJson.get("reservationConfirmation").getAsString();
                    }
                }
            }
            // Sent after every field has been applied, so receivers see the updated AppConfig
            // values.
            Intent intent = new Intent("serviceReady");
            LocalBroadcastManager.getInstance(ReserveApplication.getContext()).sendBroadcast(intent);
            return;
        }
        // Also reached with a null exception when json is null. Nothing is logged then, but the
        // error broadcast still goes out.
        BookingSocketManager.reportError(exception);
    }
}
