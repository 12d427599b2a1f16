// Stand-in for CollapsibleCalendarView's CollapsibleCalendar (the library is
// not served here): a vertical LinearLayout built in code, showing one week.
//
// Header: a "<" button (tag "prev-week"), the shown month and year
// ("MMMM yyyy", tag "month-title") and a ">" button (tag "next-week"); the
// buttons move the shown week by 7 days and call the listener's
// onWeekChange(week of month, 0-based) and, when the shown month changes,
// onMonthChange(), then onDataUpdate(). The shown month is that of the week's
// first day; weeks start on Monday and the first one shown holds today.
//
// Below: the seven days of the week as TextViews whose text is the day of
// the month and whose tag is "day-yyyy-MM-dd" (month 1-based), e.g.
// findViewWithTag("day-2024-03-05").performClick(). Clicking one marks it
// (background colour), then calls onItemClick(view) and onDaySelect().
// getSelectedDay() gives today until a day is clicked.
package com.shrikanthravi.collapsiblecalendarview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shrikanthravi.collapsiblecalendarview.data.Day;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CollapsibleCalendar extends LinearLayout {

    public interface CalendarListener {
        void onDaySelect();

        void onItemClick(View v);

        void onDataUpdate();

        void onMonthChange();

        void onWeekChange(int position);
    }

    private static final int SELECTED_COLOR = Color.rgb(255, 193, 7);

    private final Calendar mWeekStart = Calendar.getInstance();
    private Day mSelectedDay;
    private CalendarListener mListener;
    private TextView mTitle;
    private LinearLayout mDaysRow;

    public CollapsibleCalendar(Context context) {
        super(context);
        init(context);
    }

    public CollapsibleCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CollapsibleCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setCalendarListener(CalendarListener listener) {
        mListener = listener;
    }

    /** The last clicked day, or today when none was clicked. */
    public Day getSelectedDay() {
        if (mSelectedDay != null) {
            return mSelectedDay;
        }
        Calendar today = Calendar.getInstance();
        return new Day(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        mWeekStart.set(Calendar.HOUR_OF_DAY, 12);
        mWeekStart.set(Calendar.MINUTE, 0);
        mWeekStart.set(Calendar.SECOND, 0);
        mWeekStart.set(Calendar.MILLISECOND, 0);
        int back = (mWeekStart.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        mWeekStart.add(Calendar.DAY_OF_MONTH, -back);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(context);
        prev.setText("<");
        prev.setTag("prev-week");
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveWeek(-7);
            }
        });
        mTitle = new TextView(context);
        mTitle.setTag("month-title");
        mTitle.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        next.setTag("next-week");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveWeek(7);
            }
        });
        header.addView(prev, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mDaysRow = new LinearLayout(context);
        mDaysRow.setOrientation(HORIZONTAL);
        addView(mDaysRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        showWeek();
    }

    private void moveWeek(int days) {
        int oldMonth = mWeekStart.get(Calendar.MONTH);
        int oldYear = mWeekStart.get(Calendar.YEAR);
        mWeekStart.add(Calendar.DAY_OF_MONTH, days);
        showWeek();
        if (mListener != null) {
            mListener.onWeekChange((mWeekStart.get(Calendar.DAY_OF_MONTH) - 1) / 7);
            if (oldMonth != mWeekStart.get(Calendar.MONTH) || oldYear != mWeekStart.get(Calendar.YEAR)) {
                mListener.onMonthChange();
            }
            mListener.onDataUpdate();
        }
    }

    private void showWeek() {
        mTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(mWeekStart.getTime()));
        mDaysRow.removeAllViews();
        Calendar today = Calendar.getInstance();
        Day selected = getSelectedDay();
        Calendar c = (Calendar) mWeekStart.clone();
        for (int i = 0; i < 7; i++) {
            final Day day = new Day(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            TextView view = new TextView(getContext());
            view.setText(String.valueOf(day.getDay()));
            view.setTag(String.format(Locale.US, "day-%04d-%02d-%02d",
                    day.getYear(), day.getMonth() + 1, day.getDay()));
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 16, 0, 16);
            if (sameDay(day, today)) {
                view.setTypeface(Typeface.DEFAULT_BOLD);
            }
            if (sameDay(day, selected)) {
                view.setBackgroundColor(SELECTED_COLOR);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDay(day, v);
                }
            });
            mDaysRow.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void selectDay(Day day, View view) {
        mSelectedDay = day;
        for (int i = 0; i < mDaysRow.getChildCount(); i++) {
            mDaysRow.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }
        view.setBackgroundColor(SELECTED_COLOR);
        if (mListener != null) {
            mListener.onItemClick(view);
            mListener.onDaySelect();
        }
    }

    private static boolean sameDay(Day day, Calendar c) {
        return day.getYear() == c.get(Calendar.YEAR) && day.getMonth() == c.get(Calendar.MONTH)
                && day.getDay() == c.get(Calendar.DAY_OF_MONTH);
    }

    private static boolean sameDay(Day a, Day b) {
        return a.getYear() == b.getYear() && a.getMonth() == b.getMonth() && a.getDay() == b.getDay();
    }
}
