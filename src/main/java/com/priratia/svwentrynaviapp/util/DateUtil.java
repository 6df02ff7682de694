/*
 * Parses and formats dates for the calendar screens. parseDate and formatDate create a new
 * SimpleDateFormat on every call, so calls share no formatter state, and the other helpers build
 * on them. getTimeFields splits a stored time into space-separated tokens, and getWeekdayText and
 * getWeekOfMonthText turn two of those tokens into words for the context's locale.
 */
package com.priratia.svwentrynaviapp.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static date helpers for the calendar screens. Machine formats such as "yyyy-MM-dd HH:mm" are
 * parsed and written with Locale.US digits.
 */
public class DateUtil {

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /** Ordinal words for the week-of-month token 1..5 (index 0 unused). */
    private static final String[] ORDINALS_EN = {"", "first", "second", "third", "fourth", "fifth"};
    private static final String[] ORDINALS_ZH = {"", "第一个", "第二个", "第三个", "第四个", "第五个"};

    /**
     * Milliseconds since the epoch, with the text read in the device's default time zone, as
     * SimpleDateFormat does by default.
     */
    public static long parseMillis(String date, String pattern) throws ParseException {
        return parseDate(date, pattern).getTime();
    }

    public static Date parseDate(String date, String pattern) throws ParseException {
        // Throws ParseException when the start of the text does not match the pattern; trailing
        // text after a match is ignored, as DateFormat.parse(String) does.
        return new SimpleDateFormat(pattern, Locale.US).parse(date);
    }

    /**
     * The moment millis, cut to the precision of pattern (e.g. to the minute for "yyyy-MM-dd HH:mm").
     */
    public static Date dateFromMillis(long millis, String pattern) throws ParseException {
        // Formatting drops the finer fields and parsing reads back what remains, so 10:15:42.500
        // with "yyyy-MM-dd HH:mm" becomes 10:15:00.000 on the same day.
        return parseDate(formatDate(new Date(millis), pattern), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * A "yyyy-MM-dd HH:mm" time as the context's locale shows a date and time; an unparsable
     * time is returned unchanged.
     */
    public static String formatTime(String time, Context context) {
        try {
            Date date = parseDate(time, TIME_PATTERN);
            // MEDIUM date and SHORT time, so the word order and separators follow the locale.
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                    getLocale(context)).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * Fields of a "yyyy-MM-dd HH:mm" time as "yyyy M d W w": year, month 1-12, day of month, the
     * week of the month the weekday falls in (1-5: the 2nd Monday of the month gives 2) and the
     * weekday 1-7 (Sunday = 1, as Calendar.DAY_OF_WEEK). An unparsable time gives the fields of
     * now. Example: "2024-03-11 08:30" (a Monday) gives "2024 3 11 2 2".
     */
    public static String getTimeFields(String time, Context context) {
        // Starts at the current time, so a failed parse leaves those fields in place.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(parseDate(time, TIME_PATTERN));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // DAY_OF_WEEK_IN_MONTH counts occurrences of the weekday: days 1-7 give 1, days 8-14 give
        // 2, and days 29-31 give 5.
        return calendar.get(Calendar.YEAR) + " "
                + (calendar.get(Calendar.MONTH) + 1) + " "
                + calendar.get(Calendar.DAY_OF_MONTH) + " "
                + calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) + " "
                + calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static boolean isWeekend(Calendar calendar) {
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // Uses Calendar's fixed SATURDAY and SUNDAY constants, whatever the locale's first day of
        // the week.
        return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
    }

    /**
     * The weekday token of getTimeFields ("1" Sunday .. "7" Saturday) as the locale's weekday
     * name, e.g. "Monday".
     */
    public static String getWeekdayText(Context context, String weekday) {
        // getWeekdays leaves index 0 unused, so "1" maps to Sunday; a token outside 1-7 throws,
        // and a non-number throws NumberFormatException.
        return DateFormatSymbols.getInstance(getLocale(context)).getWeekdays()[Integer.parseInt(weekday)];
    }

    /**
     * The week-of-month token of getTimeFields ("1".."5") as an ordinal word, e.g. "second"
     * (Chinese "第二个" in a Chinese locale).
     */
    public static String getWeekOfMonthText(Context context, String week) {
        // Only the language is compared, so every Chinese locale gets ORDINALS_ZH and every other
        // language gets the English words.
        String[] ordinals = "zh".equals(getLocale(context).getLanguage()) ? ORDINALS_ZH : ORDINALS_EN;
        // A token above 5 or below 0 throws ArrayIndexOutOfBoundsException.
        return ordinals[Integer.parseInt(week)];
    }

    @SuppressWarnings("deprecation")
    private static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
