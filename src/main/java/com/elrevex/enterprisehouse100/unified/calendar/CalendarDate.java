package com.elrevex.enterprisehouse100.unified.calendar;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One calendar day, with the text forms the screens show.
 */
public class CalendarDate implements Serializable {

    public String yyyy_MM_dd;
    public String month_day;
    public String MM_dd;
    public String year_month_day;
    public boolean isSelect;
    private int year;
    private int month;
    private int day;

    public CalendarDate() {
        this(Calendar.getInstance());
    }

    public CalendarDate(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        yyyy_MM_dd = String.format("%d-%02d-%02d", year, month, day);
        MM_dd = String.format("%02d-%02d", month, day);
        month_day = String.format("%02d月%02d日", month, day);
        year_month_day = String.format("%d年%02d月%02d日", year, month, day);
    }

    /**
     * Reads "yyyy-MM-dd", optionally followed by a time; null when the text holds no date.
     */
    public static CalendarDate parseDate(String date) {
        if (date == null || date.trim().length() < 10) {
            return null;
        }
        try {
            String[] parts = date.trim().substring(0, 10).split("-");
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            return new CalendarDate(calendar);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * -1 when either date is missing, 0 for the same day, 1 when b is before a, 2 when b is after a.
     */
    public static int compare(CalendarDate a, CalendarDate b) {
        if (a == null || b == null) {
            return -1;
        }
        int diff = a.yyyy_MM_dd.compareTo(b.yyyy_MM_dd);
        return diff == 0 ? 0 : (diff > 0 ? 1 : 2);
    }

    /**
     * Whole days between the two dates, whichever comes first.
     */
    public static int dayDiff(CalendarDate a, CalendarDate b) {
        return (int) Math.abs(Math.round((a.toCalendar().getTimeInMillis() - b.toCalendar().getTimeInMillis()) / 86400000.0));
    }

    public Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
