/*
 * Wraps a mutable Calendar and its TimeZone to format times and days as display strings, compare
 * and shift them, and pass them through a Parcel. Every SimpleDateFormat here is set to the stored
 * zone, so output shows that zone's wall clock, not the phone's. Mutators such as addMinutes,
 * setTime and setCalendarDate change the one Calendar in place, so every later getter sees the
 * change, as does any caller still holding the Calendar it passed in. setLimiters must run before
 * isAfterEndLimit or isBeforeStartLimit can return anything but false. Parceling keeps only the
 * ISO 8601 string.
 */
package com.lornevan.android.shared.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Date extends Model implements Parcelable {
    /**
     * Bundle key under which writeToParcel stores the formatted string and createFromParcel reads
     * it back, so both sides must use this same constant.
     */
    private static final String ISO8601 = "iso8601";

    /**
     * Zone every formatter uses: the given zone for the string-and-zone constructor, otherwise the
     * calendar's own zone.
     */
    private final TimeZone timeZone;

    private final Calendar calendar;

    /**
     * Day limits filled by setLimiters and null until then; each holds midnight of the parsed day
     * in the device's default zone.
     */
    private Calendar endLimitCalendar;
    private Calendar startLimitCalendar;

    private int monthYear;

    public static final Parcelable.Creator<Date> CREATOR
            = new Parcelable.Creator<Date>() {
        // Rebuilds through the single-string constructor, so the zone of the result comes from
        // that parse rather than from the Date that was written.
        public final Date createFromParcel(Parcel in) {
            Bundle bundle = in.readBundle();
            return new Date(bundle.getString(ISO8601));

        }

        public final Date[] newArray(int size) {
            return new Date[size];
        }
    };

    /**
     * Clears seconds and milliseconds on the caller's Calendar itself and keeps that same object,
     * so changes made through this Date or through the caller's reference are seen by both.
     * Example: 19:05:42.300 becomes 19:05:00.000.
     */
    public Date(Calendar cal) {
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        this.calendar = cal;
        this.timeZone = calendar.getTimeZone();
    }

    /**
     * Passing false keeps seconds and milliseconds, which then count in getDifferenceInSeconds and
     * in instant comparisons such as isEarlierThan.
     */
    public Date(Calendar cal, boolean wipeSeconds) {
        if (wipeSeconds) {
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }

        this.calendar = cal;
        this.timeZone = calendar.getTimeZone();
    }

    public Date(String dateString) {
        this.calendar = convertISODateString(dateString);
        this.timeZone = calendar.getTimeZone();
    }

    /**
     * Formatting uses the given zone, not one read back from the parsed calendar.
     */
    public Date(String dateString, TimeZone timeZone) {
        this.calendar = convertISODateString(dateString, timeZone);
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Maps getMealType onto a localized string from the app resources.
     */
    public String getMealNameString() {
        String meal;
        switch (getMealType()) {
            case BREAKFAST:
                meal = ReserveApplication.getContext().getResources().getString(R.string.breakfast);
                break;
            case LUNCH:
                meal = ReserveApplication.getContext().getResources().getString(R.string.lunch);
                break;
            case DINNER:
                meal = ReserveApplication.getContext().getResources().getString(R.string.dinner);
                break;
            default:
                meal = "";
                break;
        }
        return meal;
    }

    /**
     * Reads the 24-hour field: hours 4 to 10 give BREAKFAST, 11 to 15 give LUNCH, and 16 to 23 and
     * 0 to 3 give DINNER. Example: 15:59 is LUNCH, 16:00 is DINNER and 03:30 is DINNER.
     */
    public MealType getMealType() {
        return calendar.get(Calendar.HOUR_OF_DAY) <= 15 && calendar.get(Calendar.HOUR_OF_DAY) >= 4 ?
                calendar.get(Calendar.HOUR_OF_DAY) < 11 ? MealType.BREAKFAST : MealType.LUNCH : MealType.DINNER;
    }

    /**
     * Builds the text in one of three shapes. Equal instants give 'At 7:05 PM'. Ends in the same
     * AM/PM half give 'Between 7:00-8:30 PM', with one suffix at the end. Ends in different halves
     * give 'Between 11:30 AM-1:00 PM'. With includeMeridiem false every suffix is empty.
     */
    public String getTimeRangeStringToDate(Date endDate, boolean includeMeridiem) {
        Calendar calendar2 = endDate.getCalendar();
        String amPM = "";
        String endAmPm = "";
        if (includeMeridiem) {
            if (this.calendar.get(Calendar.AM_PM) == Calendar.AM) {
                amPM = " AM";
            } else {
                amPM = " PM";
            }
            if (calendar2.get(Calendar.AM_PM) == Calendar.AM) {
                endAmPm = " AM";
            } else {
                endAmPm = " PM";
            }
        }

        // compareTo compares instants to the millisecond, so two Dates with the same clock text
        // but different seconds take a 'Between' branch.
        if (calendar.compareTo(calendar2) == 0) {
            return String.format("At %d:%02d" + amPM, getFormattedHour(), calendar.get(Calendar.MINUTE));
        } else if (calendar.get(Calendar.AM_PM) == calendar2.get(Calendar.AM_PM)) {
                return String.format("Between %d:%02d-%d:%02d" + endAmPm, getFormattedHour(), calendar.get(Calendar.MINUTE),
                        endDate.getFormattedHour(), calendar2.get(Calendar.MINUTE));
        } else {
            return String.format("Between %d:%02d" + amPM + "-%d:%02d" + endAmPm, getFormattedHour(), calendar.get(Calendar.MINUTE),
                    endDate.getFormattedHour(), calendar2.get(Calendar.MINUTE));
        }
    }

    /**
     * The suffix has no leading space here, so 7:05 PM comes out as 'at 7:05PM', and as 'at 7:05'
     * when includeMeridiem is false.
     */
    public String getTimeStringToDate(boolean includeMeridiem) {
        String amPM = "";
        if (includeMeridiem) {
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                amPM = "AM";
            } else {
                amPM = "PM";
            }
        }

        return String.format("at %d:%02d" + amPM, getFormattedHour(), calendar.get(Calendar.MINUTE));
    }

    /**
     * Calendar.HOUR runs from 0 to 11, so noon and midnight read 0 and are shown as 12.
     */
    private int getFormattedHour() {
        if (calendar.get(Calendar.HOUR) == 0) return 12;
            else return calendar.get(Calendar.HOUR);

    }

    /**
     * Same shapes as getTimeRangeStringToDate without the wording, and both ends always carry
     * AM/PM. Equal instants give '7:05 PM'; otherwise the result looks like '11:30 AM-1:00 PM'.
     */
    public String getTimeRangeStringFromDate(Date endDate) {
        Calendar calendar2 =  endDate.getCalendar();
        String amPM;
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            amPM = " AM";
        } else {
            amPM = " PM";
        }

        String endAmPm;
        if (calendar2.get(Calendar.AM_PM) == Calendar.AM) {
            endAmPm = " AM";
        } else {
            endAmPm = " PM";
        }

        if (calendar.compareTo(calendar2) == 0) {
            return String.format("%d:%02d" + amPM, getFormattedHour(), calendar.get(Calendar.MINUTE));
        } else {
            return String.format("%d:%02d" + amPM + "-%d:%02d" + endAmPm,
                    getFormattedHour(), calendar.get(Calendar.MINUTE),
                    endDate.getFormattedHour(), calendar2.get(Calendar.MINUTE));
        }
    }

    /**
     * Same 12-hour conversion as getFormattedHour, e.g. 00:15 gives '12:15 AM' and 13:05 gives
     * '1:05 PM'.
     */
    public String getTime() {
        String amPM;
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            amPM = " AM";
        } else {
            amPM = " PM";
        }

        int hour = calendar.get(Calendar.HOUR);
        if (hour == 0) hour = 12;
        return String.format("%d:%02d" + amPM, hour, calendar.get(Calendar.MINUTE));
    }

    /**
     * This and each formatter below use Locale.US, so day names, month names and digits stay
     * English whatever the device language.
     */
    public String getFullFormatedDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    private String getFormattedDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    private String getDayOfTheWeek() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    public String getISO8601Format() {
        // Z appends the numeric offset, such as -0500; writeToParcel stores this string.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SZZZ", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    public String getFullTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    public String get4DigitTime() {
        // 24-hour time with no separator, e.g. 19:05 gives '1905' and 09:30 gives '0930'.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    public String getFullDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    public String getTimeZoneFormat() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("ZZZZZ", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    public String getDateStringYMD() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    public String getDayInMonth() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    public String getDayNameShortened() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    public String getClockFormat() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    public String getAMPM() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("a", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    public String getTimeToAMPMFormat() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    public String getShortWeekdayDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE d", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    private String getShortMonthDay() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    public String getMonthDayWithSuffix() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime()) + getDayOfMonthSuffix(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public String getMonthYear() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(calendar.getTime());
    }

    public void addDays(int day) {
        calendar.add(Calendar.DAY_OF_YEAR, day);
    }

    public void addHours(int hour) {
        calendar.add(Calendar.HOUR_OF_DAY, hour);
    }

    public void addMinutes(int minute) {
        calendar.add(Calendar.MINUTE, minute);
    }

    public void addSeconds(int second) {
        calendar.add(Calendar.SECOND, second);
    }

    /**
     * Rounds up to the next :00 or :30 and leaves seconds untouched. Example: 7:10 gives 10 % 30 =
     * 10, so 20 minutes are added and the time becomes 7:30. 7:45 gives 15 and becomes 8:00, and
     * 7:30 stays as it is.
     */
    public void setDateRoundedToHalfHour() {
        int minutes = calendar.get(Calendar.MINUTE) % 30;
        if (minutes > 0)
            addMinutes(30-minutes);
    }

    /**
     * Compares yyyy-MM-dd text, each side in its own zone, so two Dates match when their local
     * calendar days match even if their zones differ.
     */
    public boolean isSameDateAs(Date date) {
        return getDateStringYMD().equals(date.getDateStringYMD());
    }

    /**
     * Compares instants, so zones have no effect on the result.
     */
    public boolean isEarlierThan(Date date) {
        return calendar.before(date.getCalendar());
    }

    public boolean isLaterThan(Date date) {
        return calendar.after(date.getCalendar());
    }

    /**
     * Positive when this Date is later. Integer division drops the fraction toward zero, e.g.
     * 90,500 ms gives 90.
     */
    public int getDifferenceInSeconds(Date date) {
        long diff = getCalendar().getTimeInMillis() - date.getCalendar().getTimeInMillis();
        return (int) (diff / 1000);
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Day of the year (1 to 366), not the day of the month.
     */
    public int getDay() {
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Compares this calendar's local day with today's day in the same time zone (the venue's for a
     * venue time), so a phone in another zone gets the venue's today.
     */
    public boolean isToday() {
        Calendar today = Calendar.getInstance(calendar.getTimeZone());

        if (calendar.get(Calendar.ERA) == today.get(Calendar.ERA) &&
                calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }
        return false;
    }

    private boolean isTomorrow() {
        Calendar tomorrow = Calendar.getInstance(calendar.getTimeZone());
        // move to the next day so that a year change is handled as well
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        if (calendar.get(Calendar.ERA) == tomorrow.get(Calendar.ERA) &&
                calendar.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }
        return false;
    }

    /**
     * Sets only the 24-hour clock fields; the date, seconds and zone stay as they are.
     */
    public void setTime(int hours, int minutes) {
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
    }

    /**
     * Copies era, year and day of year but leaves the time of day, so a time chosen on one day can
     * be moved onto another Date's day.
     */
    public void setDayOfYearToMatch(Date date) {
        calendar.set(Calendar.ERA, date.getCalendar().get(Calendar.ERA));
        calendar.set(Calendar.YEAR, date.getCalendar().get(Calendar.YEAR));
        calendar.set(Calendar.DAY_OF_YEAR, date.getCalendar().get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Checks today first, then tomorrow, both in this calendar's zone. Any other day falls back to
     * the weekday name, and needDate adds ', ' and the short month and day. The sibling methods
     * below follow the same order and differ only in their fallback text.
     */
    public String getTodayTomorrowOrDayOfWeek(boolean needDate) {
        if (isToday()) {
            return ReserveApplication.getContext().getResources().getString(R.string.today);
        } else if (isTomorrow()) {
            return ReserveApplication.getContext().getResources().getString(R.string.tomorrow);
        } else {
            if (needDate) {
                return getDayOfTheWeek() + ", " + getShortMonthDay();
            } else {
                return getDayOfTheWeek();
            }
        }
    }

    public String getTodayTomorrowOrDayOfWeekDate() {
        if (isToday()) {
            return ReserveApplication.getContext().getResources().getString(R.string.today);
        } else if (isTomorrow()) {
            return ReserveApplication.getContext().getResources().getString(R.string.tomorrow);
        } else {
            return getFormattedDate();
        }
    }

    public String getTodayTomorrowOrShortDayOfWeekDate() {
        if (isToday()) {
            return ReserveApplication.getContext().getResources().getString(R.string.today);
        } else if (isTomorrow()) {
            return ReserveApplication.getContext().getResources().getString(R.string.tomorrow);
        } else {
            return getDayNameShortened() + ", " + getShortMonthDay();
        }
    }

    public String getTodayTomorrowOrShortMonthDay(boolean needOn) {
        if (isToday()) {
            return ReserveApplication.getContext().getResources().getString(R.string.today);
        } else if (isTomorrow()) {
            return ReserveApplication.getContext().getResources().getString(R.string.tomorrow);
        } else {
            if (needOn) {
                return "on " + getShortMonthDay();
            } else {
                return getShortMonthDay();
            }
        }
    }

    public String getDayDate() {
        if (isToday()) {
            return ReserveApplication.getContext().getResources().getString(R.string.today);
        } else if (isTomorrow()) {
            return ReserveApplication.getContext().getResources().getString(R.string.tomorrow);
        } else {
            return "on " + getDayOfTheWeek() + ", " + getShortMonthDay();
        }
    }

    /**
     * Parses each non-empty yyyy-MM-dd string to midnight in the device's default zone, not the
     * stored zone. A null or empty string leaves that limit as it was. A ParseException on the end
     * date is printed and stops before the start date is read.
     */
    public void setLimiters(String startDate, String endDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            if (!TextUtils.isEmpty(endDate)) {
                java.util.Date parsedEnd = dateFormat.parse(endDate);
                endLimitCalendar = Calendar.getInstance();
                endLimitCalendar.setTime(parsedEnd);
            }
            if (!TextUtils.isEmpty(startDate)) {
                java.util.Date parsedStart = dateFormat.parse(startDate);
                startLimitCalendar = Calendar.getInstance();
                startLimitCalendar.setTime(parsedStart);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches at day level on era, year and day of year; returns false when no end limit is set.
     */
    private boolean isAtEndLimit() {
        if (endLimitCalendar != null) {
            if (calendar.get(Calendar.ERA) == endLimitCalendar.get(Calendar.ERA) &&
                    calendar.get(Calendar.YEAR) == endLimitCalendar.get(Calendar.YEAR) &&
                    calendar.get(Calendar.DAY_OF_YEAR) == endLimitCalendar.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any time on the end-limit day counts as inside the range. On other days the instant is
     * compared with the limit's midnight. With no limit set, Calendar.after receives null and
     * returns false.
     */
    public boolean isAfterEndLimit() {
        if (isAtEndLimit()) return false;
        return calendar.after(endLimitCalendar);
    }

    private boolean isAtStartLimit() {
        if (startLimitCalendar != null) {
            if (calendar.get(Calendar.ERA) == startLimitCalendar.get(Calendar.ERA) &&
                    calendar.get(Calendar.YEAR) == startLimitCalendar.get(Calendar.YEAR) &&
                    calendar.get(Calendar.DAY_OF_YEAR) == startLimitCalendar.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same-day check comes first, so the start day itself is allowed. With no start limit,
     * Calendar.before receives null and returns false.
     */
    public boolean isBeforeStartLimit() {
        if (isAtStartLimit()) return false;
        return calendar.before(startLimitCalendar);
    }

    public Calendar getStartLimitCalendar() {
        return startLimitCalendar;
    }

    /**
     * Copies only the instant, and this Date keeps its own zone, so hour and day getters may read
     * differently from c.
     */
    public void setCalendarDate(Calendar c) {
        calendar.setTime(c.getTime());
    }

    /**
     * Reads the 24-hour hour, so only 00:00 in the stored zone counts, whatever the seconds.
     */
    public boolean isMidnight() {
        return getHour() == 0 && getMinute() == 0;
    }

    /**
     * 11, 12 and 13 are handled before the last-digit switch. Example: 1, 21 and 31 give 'st', 22
     * gives 'nd', 23 gives 'rd', and 11, 12, 13 and 24 give 'th'.
     */
    private String getDayOfMonthSuffix(int n) {
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:  return "st";
            case 2:  return "nd";
            case 3:  return "rd";
            default: return "th";
        }
    }

    /**
     * Zero-based as in Calendar, so January is 0.
     */
    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public String getDayOfWeekID() {
        return "" + (calendar.get(Calendar.DAY_OF_WEEK) - 1); // shifts the calendar's day of week to sun=0, mon=1... sat=6
    }

    /**
     * Produces text such as 'Closed on Monday at 9:00 PM'.
     */
    public String getClosedOnString() {
        return String.format("Closed on %s at %s", getDayOfTheWeek(), getTime());
    }

    /**
     * Compares 'h:mm a' text in each Date's zone, so the day and the seconds are ignored.
     */
    public boolean isSameTimeAs(Date date) {
        return getTimeToAMPMFormat().equals(date.getTimeToAMPMFormat());
    }

    /**
     * Parses both local yyyy-MM-dd strings back to midnight in the device's default zone, then
     * rounds the millisecond gap to whole days. The rounding makes a 23- or 25-hour day across a
     * daylight-saving change still count as one day. The result is positive when the argument is
     * later, e.g. two calendar days later gives 2. Returns 0 if parsing fails.
     */
    public int daysBetween(Date date){
        int days = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            java.util.Date date1 = sdf.parse(getDateStringYMD());
            java.util.Date date2 = sdf.parse(date.getDateStringYMD());
            date2.setHours(0);
            date2.setMinutes(0);
            date2.setSeconds(0);

            long diff = date2.getTime() - date1.getTime();
            days = (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));

        } catch (ParseException e) {
            e.getLocalizedMessage();
        }
        return days;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the ISO 8601 string inside a Bundle. The limits are not parceled, so a Date
     * rebuilt by CREATOR has none.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Bundle b = new Bundle();
        b.putString(ISO8601, getISO8601Format());
        parcel.writeBundle(b);
    }

    public enum MealType {
        BREAKFAST,
        LUNCH,
        DINNER
    }
}
