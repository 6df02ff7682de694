/*
 * A singleton for month names and day-start arithmetic, plus static helpers that word a repeat
 * rule. getRepeatDescription takes the unit word from getUnitText and joins it with the localized
 * "Every" and the count. Texts come from the context's resources through StringUtil, so the output
 * follows the app's language.
 */
package com.priratia.svwentrynaviapp.calendar;

import android.content.Context;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.util.StringUtil;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar texts and day arithmetic for the trip screens. Repeat types are 0 day, 1 week,
 * 2 month, 3 year.
 */
public class CalendarUtil {
    private static final CalendarUtil instance = new CalendarUtil();

    private CalendarUtil() {
    }

    public static CalendarUtil getInstance() {
        return instance;
    }

    /**
     * Name of month 1-12 in the context's locale, e.g. "March".
     */
    @SuppressWarnings("deprecation")
    public String getMonthText(Context context, int month) {
        // The month names follow the configuration's locale, not the default locale.
        Locale locale = context.getResources().getConfiguration().locale;
        // month is 1-based and getMonths is 0-based, so month 3 reads index 2.
        return DateFormatSymbols.getInstance(locale).getMonths()[month - 1];
    }

    /**
     * Millis of 00:00 of the day that millis falls on (local time zone).
     */
    public long dayMillis(long millis) {
        // Calendar.getInstance uses the default time zone, so the same instant can start a
        // different day on devices set to different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The current year as "yyyy". */
    public static String currentYear() {
        // Locale.US keeps the year in ASCII digits whatever the device locale.
        return new SimpleDateFormat("yyyy", Locale.US).format(new Date());
    }

    /**
     * The unit of a repeat type, plural when count is above 1 ("day" / "days"); "" for an
     * unknown type.
     */
    public static String getUnitText(int type, int count, Context context) {
        // Only counts above 1 take the plural, so 0 and negative counts get the singular word.
        boolean plural = count > 1;
        switch (type) {
            case 0:
                return StringUtil.getString(context, plural ? R.string.LANG_FREQUENCY_days : R.string.LANG_FREQUENCY_day);
            case 1:
                return StringUtil.getString(context, plural ? R.string.LANG_FREQUENCY_weeks : R.string.LANG_FREQUENCY_week);
            case 2:
                return StringUtil.getString(context, plural ? R.string.lang_BEGINTIME_GEMONTHs : R.string.LANG_FREQUENCY_month);
            case 3:
                return StringUtil.getString(context, plural ? R.string.LANG_FREQUENCY_years : R.string.LANG_FREQUENCY_year);
            default:
                return "";
        }
    }

    /**
     * The repeat rule as text, the way RepeatActivity shows it: "Every week" for count 1 (no
     * space in languages without word spacing), "Every 3 weeks" above; "" for count 0 or an
     * unknown type.
     */
    public static String getRepeatDescription(int type, int count, Context context) {
        String unit = getUnitText(type, count, context);
        // A count below 1, or an unknown type (empty unit), yields "".
        if (count < 1 || unit.length() == 0) {
            return "";
        }
        String every = StringUtil.getString(context, R.string.lang_REPEAT_SD_Every);
        if (count == 1) {
            // Count 1 gives "Every" and the unit, joined by a space only in word-spaced languages.
            return StringUtil.isWordSpacedLanguage(context) ? every + " " + unit : every + unit;
        }
        // Above 1 there are always spaces, e.g. type 2 and count 3 give "Every 3 months".
        return every + " " + count + " " + unit;
    }
}
