package com.lornevan.android.network;

import android.content.Intent;

import com.d.a.b.f;
import com.google.a.l;
import com.google.a.n;
import com.google.a.o;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.shared.utils.AppConfig;

/**
 * Handles the profile fetch that ends the startup chain. It applies server config to AppConfig and
 * then broadcasts "serviceReady".
 */
final class ConfigCallback implements f {
    final BookingSocketManager manager;

    ConfigCallback(BookingSocketManager mgr) {
        this.manager = mgr;
    }

    @Override
    public final void a(Exception exception, Object obj) {
        o json = (o) obj;
        // Either an exception or a null body counts as failure, and failure broadcasts
        // "serviceReady" with error set.
        if (exception == null && json != null) {
            // Replaced only when present and different from the current value.
            if (AuthManager.hasValue(json, "publishableKey") && !AppConfig.accessToken.equals(json.b("publishableKey").c())) {
                AppConfig.accessToken = json.b("publishableKey").c();
            }
            if (AuthManager.hasValue(json, "participantsEnabled")) {
                ReservationApi.getInstance().flag = json.b("participantsEnabled").h();
            }
            if (AuthManager.hasValue(json, "template")) {
                o templateJson = json.b("template").i();
                if (AuthManager.hasValue(templateJson, "invite")) {
                    o inviteJson = templateJson.b("invite").i();
                    // Each message keeps its current value as the default when the key is not
                    // there.
                    AppConfig.shareFriendsMessage = AppConfig.getStringOrDefault(AppConfig.shareFriendsMessage, inviteJson, "app");
                    AppConfig.shareCodeMessage = AppConfig.getStringOrDefault(AppConfig.shareCodeMessage, inviteJson, "android");
                    AppConfig.shareSubject = AppConfig.getStringOrDefault(AppConfig.shareSubject, inviteJson, "emailSubject");
                }
                l reasons = templateJson.b("suspendedReasons");
                // Skipped when reasons is null or an instance of n. Otherwise it is cast to o.
                if (reasons != null && !(reasons instanceof n)) {
                    l roadblockJson = ((o) reasons).b("roadblock");
                    AppConfig.invalidEmailMessage = AppConfig.getStringOrDefault(AppConfig.invalidEmailMessage, roadblockJson, "invalidEmail");
                    AppConfig.accountProblemMessage = AppConfig.getStringOrDefault(AppConfig.accountProblemMessage, roadblockJson, "suspectedFraud");
                    AppConfig.invalidPhoneMessage = AppConfig.getStringOrDefault(AppConfig.invalidPhoneMessage, roadblockJson, "invalidPhone");
                    AppConfig.invalidPaymentMessage = AppConfig.getStringOrDefault(AppConfig.invalidPaymentMessage, roadblockJson, "invalidPaymentMethod");
                    l infoModalJson = ((o) reasons).b("infoModal");
                    AppConfig.invalidEmailFormatMessage = AppConfig.getStringOrDefault(AppConfig.invalidEmailFormatMessage, infoModalJson, "invalidEmail");
                    AppConfig.invalidPhoneFormatMessage = AppConfig.getStringOrDefault(AppConfig.invalidPhoneFormatMessage, infoModalJson, "invalidPhone");
                    AppConfig.paymentMethodRequiredMessage = AppConfig.getStringOrDefault(AppConfig.paymentMethodRequiredMessage, infoModalJson, "invalidPaymentMethod");
                }
                if (AuthManager.hasValue(templateJson, "url")) {
                    o urlJson = templateJson.b("url").i();
                    if (AuthManager.hasValue(urlJson, "reservationConfirmation")) {
                        AppConfig.widgetUrlFormat = urlJson.b("reservationConfirmation").c();
                    }
                }
            }
            // The success broadcast carries no "error" extra, which is how receivers tell it apart
            // from reportError.
            Intent intent = new Intent("serviceReady");
            android.support.v4.b.d.a(ReserveApplication.getContext()).a(intent);
            return;
        }
        BookingSocketManager.reportError(exception);
    }
}
