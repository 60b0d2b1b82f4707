package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.text.TextUtils;

import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;

import java.util.Calendar;

public class AgeChecker {

    /** True when the birthday ("yyyy-MM-dd") is less than {@code years} years before today. */
    public static boolean isUnderAge(String birthday, int years) {
        CalendarDate birth = TextUtils.isEmpty(birthday) ? null : CalendarDate.parseDate(birthday);
        if (birth == null) {
            return false;
        }
        Calendar adult = birth.toCalendar();
        adult.add(Calendar.YEAR, years);
        return adult.after(Calendar.getInstance());
    }
}
