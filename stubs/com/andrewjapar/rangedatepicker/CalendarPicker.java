// Stand-in for a date-range picker view, built on android.widget.CalendarView: the first tapped
// day starts a range, the second ends it (the two are put in order), and the listener then gets
// the first day at its start and the last day at its end (local time), and both as "dd/MM/yyyy".
// Days outside the range set by setRangeDate are ignored.
package com.andrewjapar.rangedatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public class CalendarPicker extends CalendarView implements CalendarView.OnDateChangeListener {
    public enum SelectionMode {
        RANGE
    }

    private Date minDay;
    private Date maxDay;
    private Date firstDay;
    private Function4<Date, Date, String, String, Unit> listener;

    public CalendarPicker(Context context) {
        super(context);
        setOnDateChangeListener(this);
    }

    public CalendarPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnDateChangeListener(this);
    }

    /** Only ranges are picked here. */
    public void setMode(SelectionMode mode) {
    }

    /** Limits the days that can be picked to min..max (whole days); starts a new selection. */
    public void setRangeDate(Date min, Date max) {
        setMinDate(min.getTime());
        setMaxDate(max.getTime());
        minDay = startOfDay(min);
        maxDay = startOfDay(max);
        firstDay = null;
    }

    public void setOnRangeSelectedListener(Function4<Date, Date, String, String, Unit> listener) {
        this.listener = listener;
    }

    /** The user's tap on a day (month counted from 0). */
    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        Date day = calendar.getTime();
        if ((minDay != null && day.before(minDay)) || (maxDay != null && day.after(maxDay))) {
            return;
        }
        if (firstDay == null) {
            firstDay = day;
            return;
        }
        Date start = firstDay.after(day) ? day : firstDay;
        calendar.setTime(firstDay.after(day) ? firstDay : day);
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        Date end = calendar.getTime();
        firstDay = null;
        if (listener != null) {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            listener.invoke(start, end, format.format(start), format.format(end));
        }
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
