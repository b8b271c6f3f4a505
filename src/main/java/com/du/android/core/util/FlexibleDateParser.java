package com.du.android.core.util;

import android.content.Context;
import android.util.Log;

import com.du.android.core.DuApplication;
import com.google.common.base.Strings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parse a string into a date flexibly, i.e. tries a list of configured date formats in sequence until one of them
 * succeeds. Knows how to handle {@link ParseException} and all Date formats are strict (not lenient).
 */
public class FlexibleDateParser {

    private static final String LOG_TAG = FlexibleDateParser.class.getName();
    /**
     * One entry per format, kept in the order given. When several formats accept a string, the
     * earliest one decides the result.
     */
    private List<ThreadLocal<SimpleDateFormat>> threadLocals =
            new ArrayList<ThreadLocal<SimpleDateFormat>>();

    /**
     * Create a parser with the list of date formats (ordered) that must be attempted. The parse methods returns the first
     * value parsed successfully.
     *
     * @param dateFormats        The sequence of date formats (see {@link SimpleDateFormat} to try.
     * @param timezone           The timezone to use for all attempts to parse strings.
     * @param androidDrServlet The Context object providing any needed resources
     */
    public FlexibleDateParser(List<String> dateFormats, final TimeZone timezone, final Context androidDrServlet) {
        // use the locale used by the application, or fall back to system default
        final Locale locale = (DuApplication.systemLocale == null) ? Locale.getDefault() : DuApplication.systemLocale;

        this.threadLocals.clear();
        for (final String dateFormat : dateFormats) {
            // SimpleDateFormat class is not thread safe. So create an instance of this parser for each thread.
            this.threadLocals.add(new ThreadLocal<SimpleDateFormat>() {

                @Override
                protected SimpleDateFormat initialValue() {
                    // Uses the locale and time zone fixed when the parser was built, in every
                    // thread.
                    SimpleDateFormat retval = new SimpleDateFormat(dateFormat, locale);
                    retval.setTimeZone(timezone);
                    // Strict mode rejects out-of-range fields such as a 30th of February, instead
                    // of rolling them into the next month.
                    retval.setLenient(false);
                    return retval;
                }

            });
        }
    }

    /**
     * Parse a string into a date flexibly, i.e. tries a list of configured date formats in sequence until one of them succeeds.
     * Knows how to handle {@link ParseException} and all Date formats are strict (not lenient).
     *
     * @param s The string to parse
     * @return The parsed Date or null if the string is empty or  no one of the configured formats was applicable
     */
    public Date parseDate(String s) {
        if (Strings.isNullOrEmpty(s)) {
            return null;
        }

        for (ThreadLocal<SimpleDateFormat> instance : this.threadLocals) {
            SimpleDateFormat sdf = instance.get();
            try {
                // SimpleDateFormat.parse(String) only needs a leading match and ignores trailing
                // text. A shorter format listed early can therefore win over a fuller one.
                return sdf.parse(s);
            } catch (ParseException e) {
                //do not terminate the application but continue with the next one
            }
        }

        // Reached when no formats were given or every format failed.
        Log.w(LOG_TAG, "Unable to parse string " + s);
        return null;
    }
}
