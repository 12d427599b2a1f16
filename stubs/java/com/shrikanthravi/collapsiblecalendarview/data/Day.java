// Stand-in for CollapsibleCalendarView's Day (the library is not served here):
// a date, with a 0-based month as in java.util.Calendar.
package com.shrikanthravi.collapsiblecalendarview.data;

public class Day {

    private final int mYear;
    private final int mMonth;
    private final int mDay;

    public Day(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public int getYear() {
        return mYear;
    }

    /** 0-based: January is 0. */
    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }
}
