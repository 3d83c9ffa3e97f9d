/*
 * Copies one stored Point2 record into an immutable summary holding name, description, rank,
 * count, and start and end dates wrapped in Date. Only name is readable outside the class.
 */
package com.lornevan.android.ui.metros;

import com.lornevan.android.model.Point2;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Model;

public final class MetroSummary extends Model {
    public final String name;
    private final String description;
    private final Date startDate;
    private final Date endDate;
    private final int rank;
    private final int count;

    public MetroSummary(Point2 realmPoint) {
        name = realmPoint.getName();
        description = realmPoint.getDescription();
        rank = realmPoint.getRank();
        count = realmPoint.getCount();
        startDate = new Date(realmPoint.getStartDate());
        endDate = new Date(realmPoint.getEndDate());
    }
}
