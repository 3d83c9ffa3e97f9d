package com.lornevan.android.ui.metros;

import android.text.TextUtils;

import com.google.a.f;
import com.google.a.i;
import com.google.a.o;
import com.lornevan.android.model.Route;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.models.Model;

import java.util.TimeZone;

/**
 * Read-only view of a stored Route, copied once at construction. openingTime and closingTime stay
 * "" unless the hours JSON has entries.
 */
public final class MetroDetails extends Model {

    public final String name;
    public final int metroId;
    public final TimeZone timeZone;
    public String openingTime = "";
    public String closingTime = "";
    public final boolean active;

    public final float latitude;
    public final float longitude;
    public final String description;

    private final String countryCode;
    private final boolean featured;
    private final boolean event;
    final String infoUrl;

    private final Image dayImage;
    private final Image nightImage;
    private final Date startDate;
    private final Date endDate;

    private Date hideAfterDate;

    public MetroDetails(Route realmRoute) {
        name = realmRoute.b();
        featured = realmRoute.e();
        countryCode = realmRoute.f();
        timeZone = TimeZone.getTimeZone(realmRoute.g());

        // The background field holds a JSON object with "day" and "night" entries. When the field
        // is empty, both images fall back to the no-argument Image.
        if (!TextUtils.isEmpty(realmRoute.j())) {
            o backgroundImageJson = new f().a(realmRoute.j(), o.class);
            dayImage = new Image(backgroundImageJson.b("day").i());
            nightImage = new Image(backgroundImageJson.b("night").i());
        } else {
            dayImage = new Image();
            nightImage = new Image();
        }

        event = realmRoute.k();
        metroId = realmRoute.a();
        infoUrl = realmRoute.n();
        active = realmRoute.l();
        description = realmRoute.o();

        // Hours are a JSON array read as [opening, closing]. An empty field or an empty array
        // leaves both strings as "".
        if (!TextUtils.isEmpty(realmRoute.m())) {
            i jsonArray = new f().a(realmRoute.m(), i.class);

            if (jsonArray.a() > 0) {
                openingTime = getString(jsonArray.a(0));
                closingTime = getString(jsonArray.a(1));
            }
        }

        latitude = realmRoute.h();
        longitude = realmRoute.i();
        startDate = new Date(realmRoute.p());
        endDate = new Date(realmRoute.q());

        // hideAfterDate stays null when the route has no value, unlike startDate and endDate,
        // which are always built.
        if (!TextUtils.isEmpty(realmRoute.r())) {
            hideAfterDate = new Date(realmRoute.r());
        }
    }
}
