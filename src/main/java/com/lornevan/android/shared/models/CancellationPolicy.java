/*
 * Read-only cancellation terms, made of description texts, penalty and active flags, a party-size
 * range and start and end time strings. The two party-size getters replace zero with a default,
 * and every other getter returns its field unchanged.
 */
package com.lornevan.android.shared.models;

import java.io.Serializable;

public class CancellationPolicy implements Serializable {

    private String description;
    private String abridged_description;
    private String warning;
    private boolean penalty;
    private boolean active;
    private int min_party_size;
    private int max_party_size;
    private String start_time;
    private String end_time;

    public String getDescription() {
        return description;
    }

    public String getAbridged_description() {
        return abridged_description;
    }

    public String getWarning() {
        return warning;
    }

    public boolean isPenalty() {
        return penalty;
    }

    public boolean isActive() {
        return active;
    }

    public int getMin_party_size() {
        // Zero is the int default when the field was never set, and it reads as 1.
        return min_party_size == 0 ? 1 : min_party_size;
    }

    public int getMax_party_size() {
        // Zero reads as 99, e.g. a policy with only a minimum of 2 yields the range 2 to 99.
        return max_party_size == 0 ? 99 : max_party_size;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
