/*
 * Supplies a wheel picker with 31 day rows counted from a given calendar: row 0 reads Today, row 1
 * Tomorrow, and later rows show an upper-cased short date. Static helpers turn a millisecond span
 * into a days, hours, minutes and seconds message and count calendar days between two moments.
 */
package world.easysolution.myluggagechecklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class DayArrayAdapter extends AbstractWheelTextAdapter {

    /**
     * Row 0 is the start day itself, so getItemsCount adds one, giving 31 rows.
     */
    private final int daysCount = 30;
    Calendar now;

    protected DayArrayAdapter(Context context, Calendar calendar) {
        super(context, R.layout.time2_day, NO_RESOURCE);
        // The calendar is stored as given and read by every row, so getItem offsets only clones of
        // it.
        now = calendar;
        setItemTextResource(R.id.time2_monthday);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // Offsets go onto a clone so the calendar shared by every row keeps its value; add (not
        // roll) carries into the next year.
        Calendar newCalendar = (Calendar) now.clone();
        newCalendar.add(Calendar.DAY_OF_YEAR, index);

        View view = super.getItem(index, cachedView, parent);

        TextView tv;
        tv = (TextView) view.findViewById(R.id.time2_monthday);
        tv.setTextColor(0xFF111111);

        if (index == 0) {
            tv.setText(R.string.today);

        } else if (index == 1) {
            tv.setText(R.string.tomorrow);
        } else {
            // Uses the default locale; in English a Wednesday 5 March shows as WED MAR 5 with two
            // trailing spaces.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d  ");
            tv.setText(sdf.format(newCalendar.getTime()).toUpperCase());
        }


        return view;
    }

    @Override
    public int getItemsCount() {
        return daysCount + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // getItem writes each row's text itself, so the base adapter gets an empty string.
        return "";
    }


    public static String getFormattedTimeSpan(Context context, long ms) {
        // Each step peels off one unit, e.g. 90061000 ms gives 1 s, 1 m, 1 h, 1 d.
        ms = ms / 1000; //sec
        long s = ms % 60;
        ms = ms / 60;
        long m = ms % 60;
        ms = ms / 60;
        long h = ms % 24;
        ms = ms / 24;
        long d = ms;

        String txtTemplate = context.getString(R.string.toast_reminder_is_set);
        // A template reading "null" yields null instead of a message; otherwise it gets d, h, m, s
        // in that order.
        if (txtTemplate.equals("null")) {
            return null;
        }
        return String.format(txtTemplate, d, h, m, s);
    }

    public static long getDaysCount(Calendar timeAlarm, Calendar timeNow) {
        // Compare calendar dates only, ignoring the time of day
        int yearAlarm = timeAlarm.get(Calendar.YEAR);
        int monthAlarm = timeAlarm.get(Calendar.MONTH);
        int dayOfMonthAlarm = timeAlarm.get(Calendar.DAY_OF_MONTH);
        Calendar alarmDay = new GregorianCalendar(yearAlarm, monthAlarm,dayOfMonthAlarm);

        int yearNow = timeNow.get(Calendar.YEAR);
        int monthNow = timeNow.get(Calendar.MONTH);
        int dayOfMonthNow = timeNow.get(Calendar.DAY_OF_MONTH);
        Calendar nowDay = new GregorianCalendar(yearNow, monthNow, dayOfMonthNow);

        // Both calendars are at midnight, so 23:55 today to 00:05 tomorrow counts as 1 day. Rounding
        // keeps a day of 23 or 25 hours (daylight saving) a whole day.
        long millisDiff = alarmDay.getTimeInMillis() - nowDay.getTimeInMillis();
        // With a 23-hour day between them, two dates give 47 hours, about 1.96, which rounds to 2.
        long days = Math.round(millisDiff / (1000.0 * 60 * 60 * 24));

        return days;
    }
}
