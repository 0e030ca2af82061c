/*
 * Formats the current local time as year-month-day hour:minute and measures whole days between two
 * such strings. The class is a lazily created singleton guarded by double-checked locking.
 */
package com.zalbezo.gp.utils;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    private static TimeUtil instance = null;

    public  static TimeUtil getInstance() {
        if (instance == null) {
            synchronized(TimeUtil.class) {
                if (instance == null) {
                    instance = new TimeUtil();
                }
            }
        }

        return instance;
    }
    private java.text.SimpleDateFormat format = null;

    public String getNowString() {
        Time time = new Time();
        time.setToNow();
        String year = this.twoDigits(time.year);
        // android.text.format.Time counts months from 0, hence the +1. For example, month 0
        // becomes "01".
        String month = this.twoDigits(time.month + 1);
        String monthDay = this.twoDigits(time.monthDay);
        String hour = this.twoDigits(time.hour);
        String minute = this.twoDigits(time.minute);
        return year + "-" + month + "-" + monthDay + " " + hour + ":" + minute;
    }

    /**
     * Pads single-digit values with a leading zero, so 7 gives "07" and 12 gives "12". A
     * four-digit year passes through unchanged.
     */
    public String twoDigits(int value) {
        String result;
        if (value < 10) {
            result = "0" + value;
        } else {
            result = "" + value;
        }

        return result;
    }

    //计算日期和天数
    public String getDaysBetween(String startTime, String endTime) {
        String timeString = "";
        // This pattern matches what getNowString produces, so its output can be passed straight
        // in.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {
            Date start = dateFormat.parse(startTime);
            Date end = dateFormat.parse(endTime);
            long diff = end.getTime() - start.getTime();
            // diff is in milliseconds, and dividing by 86400000 truncates toward zero. For
            // example, 10:00 to 09:59 the next day is 86340000 ms, giving 0 days; an end 1.5 days
            // before the start gives -1.
            long day = diff / 86400000L;
            long hour = diff / 3600000L - 24L * day;
            long min = diff / 60000L - 24L * day * 60L - 60L * hour;
            long sec = diff / 1000L - 24L * day * 60L * 60L - 60L * hour * 60L - 60L * min;
            long millis = diff - 24L * day * 60L * 60L * 1000L - 60L * hour * 60L * 1000L - 60L * min * 1000L - 1000L * sec;
            long totalHours = diff / 3600000L;
            String totalHoursString = totalHours + "";
            long totalMinutes = diff / 60000L - 60L * totalHours;
            // Only the day count is returned; the hour, minute and second parts above are computed
            // but not used. Times 3 days 5 hours apart return "3".
            timeString = day + "";
            return timeString;
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable input prints the stack trace and returns an empty string.
            return timeString;
        }

    }

}
