package com.elrevex.enterprisehouse100.train;

import java.util.Calendar;
import java.util.TimeZone;

/** Makes the local time of day hour:minute by choosing the default time zone. */
public class TrainClock {
    public static final TimeZone REAL = TimeZone.getDefault();

    public static void at(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int off = ((hour * 60 + minute - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE)) % 1440 + 1440) % 1440;
        if (off > 720) off -= 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60)));
    }
}
