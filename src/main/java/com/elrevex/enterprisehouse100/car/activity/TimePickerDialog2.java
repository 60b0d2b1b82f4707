/*
 * Bottom-sheet dialog for choosing a pickup day, hour and minute on three wheels in 10-minute
 * steps. The lists are built once, from a clock snapshot kept in builtAt and moved forward by
 * timeOffset × 10 minutes; only slots strictly after that time are offered on the first day.
 * Scrolling the day or hour wheel rebuilds the hour and minute lists from the same snapshot, so
 * the first day keeps its lower bound and later days offer all 24 hours and all six minute slots.
 * Confirm, or display(), turns the three wheel indices back into a time and passes a CalendarDate,
 * a day label and zero-padded hour and minute strings to the listener. display() creates the views
 * itself if the dialog has not been created yet.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.DateUtil;
import com.elrevex.enterprisehouse100.view.pickerview.WheelPicker;
import com.elrevex.enterprisehouse100.view.pickerview.WheelPicker.OnScrollItemIndexListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerDialog2 extends Dialog implements View.OnClickListener, OnScrollItemIndexListener {
    private Context context;
    private TextView tvCancel;
    private TextView tvConfirm;
    private WheelPicker dayPicker;
    private WheelPicker hourPicker;
    private WheelPicker minutePicker;

    private List<String> dayList = new ArrayList<>();
    private List<String> hourList = new ArrayList<>();
    private List<String> minuteList = new ArrayList<>();
    private OnTimeSelectedListener listener;
    /**
     * Number of entries on the day wheel, starting with the day of the earliest slot.
     */
    private int dayCount;
    /**
     * Number of 10-minute steps added to the clock before the first slot is worked out; 3 means at
     * least 30 minutes ahead.
     */
    private int timeOffset;
    /**
     * When set, the first minute entry on the first day reads "现在", and choosing index 0 on all
     * three wheels reports isNow.
     */
    private boolean includeNow;
    private boolean useRelativeDayLabels;
    /**
     * Set at the end of onCreate; display() uses it to avoid building the views twice.
     */
    private boolean initialized = false;
    /**
     * Taken before the lists are built. notifySelectedTime and updateLists reuse it, so their
     * results match the lists even if the dialog stays open while the clock moves on.
     */
    private Calendar builtAt;

    /**
     * All three lists are built here, from the clock at construction time, which also turns the
     * chosen indices back into a time. dayCount is the number of day entries, and timeOffset counts
     * 10-minute steps.
     */
    public TimePickerDialog2(Context context, OnTimeSelectedListener listener, int dayCount, int timeOffset, boolean includeNow) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        this.dayCount = dayCount;
        this.timeOffset = timeOffset;
        this.includeNow = includeNow;
        initData();
    }

    /**
     * Same as the other constructor, except that it can turn on today/tomorrow/day-after labels
     * for the first day entries; the other constructor leaves them off.
     */
    public TimePickerDialog2(Context context, OnTimeSelectedListener listener, int dayCount, int timeOffset, boolean includeNow, boolean useRelativeDayLabels) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        this.dayCount = dayCount;
        this.timeOffset = timeOffset;
        this.includeNow = includeNow;
        this.useRelativeDayLabels = useRelativeDayLabels;
        initData();
    }

    /**
     * The order matters: fillMinuteList moves the shared calendar by the offset and possibly one
     * hour, and fillHourList and fillDayList then read that moved time.
     */
    private void initData() {
        Calendar calendar = Calendar.getInstance();
        builtAt = (Calendar) calendar.clone();
        fillMinuteList(calendar);
        fillHourList(calendar);
        fillDayList(calendar);
    }

    /**
     * 填充分钟数据
     */
    private void fillMinuteList(Calendar calendar) {
        // The first slot is the next whole 10 minutes strictly after the shifted time. 14:37 gives
        // 37/10+1 = 4, so 40 and 50; 14:40 gives only 50. 14:52 gives 6, so the hour moves to 15
        // and all six slots are listed.
        calendar.add(Calendar.MINUTE, timeOffset * 10);
        int nowMinute = calendar.get(Calendar.MINUTE);
        if (((nowMinute / 10 + 1) == 6)) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            for (int i = 0; i < 6; i++) {
                minuteList.add(i + "0分");
            }
        } else {
            for (int i = (nowMinute / 10 + 1); i < 6; i++) {
                minuteList.add(i + "0分");
            }
        }
        if (includeNow) {
            // Replaces the first slot's label rather than adding an entry, so the indices still
            // line up with the slots.
            minuteList.set(0, "现在");
        }
    }

    /**
     * 填充小时数据
     */
    private void fillHourList(Calendar calendar) {
        // Reads the hour after the possible roll into the next hour. At 23:55 this becomes 0 on
        // the next day, so all 24 hours are listed.
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        for (int i = nowHour; i < 24; i++) {
            hourList.add(i + "点");
        }
    }

    /**
     * 填充日期数据
     */
    private void fillDayList(Calendar calendar) {
        // The calendar already carries the shifted time, so the first day entry is the day of the
        // earliest slot, not necessarily today.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Calendar now = Calendar.getInstance();

        // For example, timeOffset 3 makes this true from 23:20: 23:20 plus 30 minutes is 23:50,
        // which rolls over to the next day. It only moves the relative labels along by one day.
        boolean isOffsetNextDay = calendar.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < dayCount; i++) {
            if (useRelativeDayLabels) {
                if (i == 0) {
                    if (!isOffsetNextDay) {
                        dayList.add("今天");
                    } else {
                        dayList.add("明天");
                    }
                } else if (i == 1) {
                    if (!isOffsetNextDay) {
                        dayList.add("明天");
                    } else {
                        dayList.add("后天");
                    }
                } else if (i == 2) {
                    if (!isOffsetNextDay) {
                        dayList.add("后天");
                    } else {
                        // After a midnight roll, the third entry is already three days out, so it
                        // gets a dated label instead, e.g. "03月07日".
                        dayList.add((month < 10 ? "0" + month : month) + "月" + (day < 10 ? "0" + day : day) + "日");
                    }
                } else {
                    dayList.add((month < 10 ? "0" + month : month) + "月" + (day < 10 ? "0" + day : day) + "日");
                }
            } else {
                dayList.add((month < 10 ? "0" + month : month) + "月" + (day < 10 ? "0" + day : day) + "日");
            }
            // Moves forward one day per entry; month and year changes come from Calendar, so 31
            // January is followed by 01 February.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            month = calendar.get(Calendar.MONTH) + 1;
        }
    }

    /**
     * Builds the views on the first call, then reports the wheels' current selection straight
     * away. Unlike confirm, this call does not check for a null listener.
     */
    public void display() {
        if (!initialized) {
            onCreate(onSaveInstanceState());
        }
        notifySelectedTime();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_alert_time);
        setupWindow();
        initViews();
        initialized = true;
    }

    private void initViews() {
        tvCancel = (TextView) findViewById(R.id.dialog_time_tv_cancle);
        tvConfirm = (TextView) findViewById(R.id.dialog_time_tv_comfirm);

        dayPicker = (WheelPicker) findViewById(R.id.wheel_view_day);
        hourPicker = (WheelPicker) findViewById(R.id.wheel_view_hour);
        minutePicker = (WheelPicker) findViewById(R.id.wheel_view_minute);

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        // The wheels are given the same list objects that updateLists later clears, refills and
        // sets again.
        dayPicker.setData(dayList);
        hourPicker.setData(hourList);
        minutePicker.setData(minuteList);

        dayPicker.setOnScrollItemIndexListener(this);
        hourPicker.setOnScrollItemIndexListener(this);
        minutePicker.setOnScrollItemIndexListener(this);
    }

    private void setupWindow() {
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        // The window takes 35% of the screen height at the bottom edge; for a 1920 px screen that
        // is 672 px.
        lp.height = (int) (screenHeight * 0.35f);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.dialog_time_tv_cancle:
                this.dismiss();
                break;
            case R.id.dialog_time_tv_comfirm:
                // With no listener, confirm only closes the dialog.
                if (listener != null) {
                    notifySelectedTime();
                }
                this.dismiss();
                break;
        }
    }

    /**
     * Turns the wheel indices back into a time, from the clock the lists were built with. The
     * calendar's time of day is never set to the chosen hour and minute; those are passed to the
     * listener as strings.
     */
    private void notifySelectedTime() {
        // 选中后回调的值处理
        Calendar calendar = (Calendar) builtAt.clone();
        calendar.add(Calendar.MINUTE, timeOffset * 10);
        String day;
        int hour;
        int minute;
        // All wheels at the first entry means the earliest slot itself: 14:37 gives minute 40 and
        // hour 14; 14:52 rolls to 15 and minute 0.
        if (dayPicker.getDataIndex() == 0 && hourPicker.getDataIndex() == 0 && minutePicker.getDataIndex() == 0) {
            int nowMinute = calendar.get(Calendar.MINUTE);
            minute = (nowMinute / 10 + 1);
            if (minute == 6) {
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                minute = 0;
            } else {
                minute = minute * 10;
            }
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        } else if (dayPicker.getDataIndex() == 0 && hourPicker.getDataIndex() == 0) {
            int nowMinute = calendar.get(Calendar.MINUTE);
            minute = (nowMinute / 10 + 1);
            if (minute == 6) {
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                minute = minutePicker.getDataIndex() * 10;
            } else {
                minute = (minute + minutePicker.getDataIndex()) * 10;
            }
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        } else if (dayPicker.getDataIndex() == 0) {
            int nowMinute = calendar.get(Calendar.MINUTE);
            minute = (nowMinute / 10 + 1);
            if (minute == 6) {
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }
            minute = minutePicker.getDataIndex() * 10;
            hour = calendar.get(Calendar.HOUR_OF_DAY) + hourPicker.getDataIndex();
        } else {
            int nowMinute = calendar.get(Calendar.MINUTE);
            minute = (nowMinute / 10 + 1);
            if (minute == 6) {
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }
            minute = minutePicker.getDataIndex() * 10;
            hour = hourPicker.getDataIndex();
        }
        calendar.add(Calendar.DAY_OF_MONTH, dayPicker.getDataIndex());

        CalendarDate cd = CalendarDate.parseDate(DateUtil.format(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
        if (CalendarDate.dayDiff(cd, new CalendarDate()) == 0) {
            day = "今天";
        } else if (CalendarDate.dayDiff(cd, new CalendarDate()) == 1) {
            day = "明天";
        } else if (CalendarDate.dayDiff(cd, new CalendarDate()) == 2) {
            day = "后天";
        } else {
            // Dates more than two days away get a leading space and a zero-padded month and day;
            // Calendar.MONTH 2 becomes "03".
            day = " " + ((calendar.get(Calendar.MONTH) < 9) ? "0" + (calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1)) + "月" + ((calendar.get(Calendar.DAY_OF_MONTH) < 10) ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : (calendar.get(Calendar.DAY_OF_MONTH))) + "日";
        }
        // isNow stays false unless includeNow is set, even when all three wheels are at 0.
        boolean isNow = includeNow && dayPicker.getDataIndex() == 0 && hourPicker.getDataIndex() == 0 && minutePicker.getDataIndex() == 0;
        Log.i("111", "cd = " + cd.yyyy_MM_dd + " --- day = " + day + " --- hour = " + hour + " --- minute = " + minute);
        // Minutes are always multiples of 10, so only 0 needs padding; hour 9 and minute 0 are
        // sent as "09" and "00".
        listener.onTimeSelected(TimePickerDialog2.this, isNow, cd, day, (hour < 10 ? "0" + hour : "" + hour), (minute == 0 ? "00" : "" + minute));
    }

    @Override
    public void onScrollItemIndex(View view, int index) {
        // Only the day and hour wheels rebuild lists; a minute scroll changes nothing until
        // confirm.
        if (view == dayPicker) {
            updateLists(dayPicker.getDataIndex(), hourPicker.getDataIndex());
        } else if (view == hourPicker) {
            updateLists(dayPicker.getDataIndex(), hourPicker.getDataIndex());
        }
    }

    /**
     * Rebuilds the hour list for the chosen day and the minute list for the chosen day and hour,
     * keeping the current selection where it still fits.
     */
    private void updateLists(int dayIndex, int hourIndex) {
        //根据选择的日期变动小时数据
        hourList.clear();
        if (dayIndex == 0) {

            // Recomputes the same earliest slot as the initial fill, so the first day's hours
            // again start at the first hour that still has a slot.
            Calendar firstSlot = (Calendar) builtAt.clone();
            firstSlot.add(Calendar.MINUTE, timeOffset * 10);
            int minute = firstSlot.get(Calendar.MINUTE);
            if (((minute / 10 + 1) == 6)) {
                firstSlot.add(Calendar.HOUR_OF_DAY, 1);
            }
            int nowHour = firstSlot.get(Calendar.HOUR_OF_DAY);
            for (int i = nowHour; i < 24; i++) {
                hourList.add(i + "点");
            }
        } else {
            for (int i = 0; i < 24; i++) {
                hourList.add(i + "点");
            }
        }
        // 如果时间数据改变了
        if (hourPicker.getDataIndex() >= hourList.size()) {
            hourIndex = 0;
        }
        hourPicker.setData(hourList, hourIndex);
        //根据选择的日期、小时变动分钟数据
        minuteList.clear();
        // Uses hourIndex after the reset above, so going back to the first day with an
        // out-of-range hour also restores the first-slot minute list.
        if (dayIndex == 0 && hourIndex == 0) {
            Calendar firstSlot = (Calendar) builtAt.clone();
            firstSlot.add(Calendar.MINUTE, timeOffset * 10);
            int nowMinute = firstSlot.get(Calendar.MINUTE);
            // When the first slot rolled into the next hour, the first hour entry is already that
            // hour, so all six minute slots apply.
            if (((nowMinute / 10 + 1) == 6)) {
                for (int i = 0; i < 6; i++) {
                    minuteList.add(i + "0分");
                }
            } else {
                minuteList.clear();
                for (int i = (nowMinute / 10 + 1); i < 6; i++) {
                    minuteList.add(i + "0分");
                }
            }
            if (includeNow) {
                minuteList.set(0, "现在");
            }
        } else {
            for (int i = 0; i < 6; i++) {
                minuteList.add(i + "0分");
            }
        }
        //如果时间数据改变了
        if (minutePicker.getDataIndex() > minuteList.size() - 1) {
            minutePicker.setData(minuteList, 0);
        } else {
            minutePicker.setData(minuteList);
        }
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(Dialog dialog, boolean isNow, CalendarDate calendarDate, String day, String hour, String minute);
    }
}
