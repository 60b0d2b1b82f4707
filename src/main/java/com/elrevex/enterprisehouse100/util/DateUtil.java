package com.elrevex.enterprisehouse100.util;

import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing, formatting and time differences in the patterns the server sends.
 */
public class DateUtil {

    public static final String pattern3 = "yyyy-MM-dd HH:mm:ss";

    public static Date parse(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The time in the other pattern; the text as it was when it does not parse. */
    public static String convert(String time, String from, String to) {
        try {
            return format(parse(time, from).getTime(), to);
        } catch (RuntimeException e) {
            return time;
        }
    }

    public static long toMillis(String time) {
        return parse(time, pattern3).getTime();
    }

    /** -1 once {@code window} ms have passed since {@code last}, else the seconds still to wait. */
    public static long getRemainSeconds(long last, long window) {
        long left = window - (System.currentTimeMillis() - last);
        return left <= 0 ? -1 : (left + 999) / 1000;
    }

    /** 2 when the time is more than {@code window} ms ahead, 1 when it is ahead by less, 0 when it has passed. */
    public static int compareTime(String time, String pattern, int window) {
        long ahead = parse(time, pattern).getTime() - System.currentTimeMillis();
        return ahead > window ? 2 : ahead > 0 ? 1 : 0;
    }

    /** Whole hours in {@code millis}; with total false only the hours within a day. */
    public static long getHours(long millis, boolean total) {
        long hours = millis / 3600000L;
        return total ? hours : hours % 24;
    }

    /** Whole minutes in {@code millis}; with total false only the minutes within an hour. */
    public static long getMinutes(long millis, boolean total) {
        long minutes = millis / 60000L;
        return total ? minutes : minutes % 60;
    }

    /** 周日 … 周六 for the day. */
    public static String getWeekDay(CalendarDate date) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse(date.yyyy_MM_dd, "yyyy-MM-dd"));
        return "周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /** 今天, 明天 or 后天 when {@code relative} and the day is that near to {@code today}, else MM月dd日. */
    public static String getDayDesc(CalendarDate date, CalendarDate today, boolean relative) {
        long day = parse(date.yyyy_MM_dd, "yyyy-MM-dd").getTime();
        long days = Math.round((day - parse(today.yyyy_MM_dd, "yyyy-MM-dd").getTime()) / 86400000.0);
        if (relative && days >= 0 && days <= 2) {
            return new String[]{"今天", "明天", "后天"}[(int) days];
        }
        return format(day, "MM月dd日");
    }
}
