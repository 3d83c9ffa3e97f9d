/*
 * Stores a ranked, named entry whose seven fields are kept under column names that differ from the
 * field names, and the accessors follow the column names: pointIndex is read with getRank,
 * pointLabel with getName, sequence with getCount. Every getter and setter returns or assigns
 * exactly one backing field, and no field is a primary key.
 */
package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.Point2RealmProxyInterface;
import io.realm.annotations.RealmField;

// Realm model; accessor names are those declared by Point2RealmProxyInterface.
public class Point2 extends RealmObject implements Point2RealmProxyInterface {
    /**
     * pointIndex maps to column rank and is written through setRank; as a primitive int it is 0
     * until set.
     */
    @RealmField("rank")
    private int pointIndex;
    @RealmField("name")
    private String pointLabel;
    @RealmField("description")
    private String pointTag;
    @RealmField("count")
    private int sequence;
    /**
     * The start date, end date and updatedAt values are plain strings, not date types, so any
     * parsing or ordering of them is left to callers.
     */
    @RealmField("startDate")
    private String pointNote;
    @RealmField("endDate")
    private String pointSource;
    @RealmField("updatedAt")
    private String pointTimestamp;

    @Override
    public int getRank() { return pointIndex; }

    @Override
    public void setCount(int sequence) { this.sequence = sequence; }

    @Override
    public void setName(String pointLabel) { this.pointLabel = pointLabel; }

    @Override
    public String getName() { return pointLabel; }

    @Override
    public void setDescription(String pointTag) { this.pointTag = pointTag; }

    @Override
    public String getDescription() { return pointTag; }

    @Override
    public void setStartDate(String pointNote) { this.pointNote = pointNote; }

    @Override
    public int getCount() { return sequence; }

    @Override
    public void setEndDate(String pointSource) { this.pointSource = pointSource; }

    @Override
    public String getStartDate() { return pointNote; }

    @Override
    public void setUpdatedAt(String pointTimestamp) { this.pointTimestamp = pointTimestamp; }

    @Override
    public String getEndDate() { return pointSource; }

    @Override
    public String getUpdatedAt() { return pointTimestamp; }

    public void setRank(int pointIndex) {
        this.pointIndex = pointIndex;
    }
}
