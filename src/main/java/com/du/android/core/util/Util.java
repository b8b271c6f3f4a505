/*
 * Stateless static helpers shared by the screens: date arithmetic and formatting, snooze-time
 * parsing and display, theme attribute lookup, delayed keyboard show and hide, error toasts and
 * logging, analytics calls, and a sort order for task lists. Some helpers call others:
 * getTotalSnoozeMinutes uses getHourMinutesFromSnoozeString, formatSnoozeInt uses
 * getSnoozeTimeString, and isSameDay and todayMidnight use resetToMidnight. Every error path ends
 * in showErrorInternal, which posts a Toast to the UI thread, so those helpers may be called from
 * a background thread. The only shared field is the immutable TASKLIST_ORDERING.
 */
package com.du.android.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.du.android.core.DuApplication;
import com.du.android.core.R;
import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.google.a.a.a.au;
import com.google.a.a.a.be;
import com.google.a.a.a.p;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Utility methods used by multiple activities.
 *
 */
public class Util {

    /**
     * Uses Calendar.add in the default time zone, so the month and year roll over (Jan 31 plus 1
     * gives Feb 1), a negative count moves back, and a day means a calendar day, not a fixed 24
     * hours.
     */
    public static Date addDays(Date d, int days) {
        Calendar time = Calendar.getInstance();
        time.setTime(d);
        time.add(Calendar.DATE, days);
        return time.getTime();
    }

    /**
     * Replaces the fragment's arguments with a new bundle that holds only the task, and returns
     * that same bundle.
     */
    public static Bundle addTaskArgument(Task task, Fragment fragment) {
        Bundle args = new Bundle();
        args.putParcelable(Constants.PARCEL_TASK_ID, task);
        fragment.setArguments(args);
        return args;
    }

    /**
     * Adds a fixed number of milliseconds, unlike addDays, so the hour of day can shift across a
     * daylight-saving change.
     */
    public static Date addTime(Date date, long time) {
        long dateTime = date.getTime() + time;
        return new Date(dateTime);
    }

    /**
     * Does nothing before Lollipop or when the app theme is not DuTheme_Material. Otherwise it
     * looks up the progress bar id inside the menu item's action view, which must exist.
     */
    public static void applyColorFilterToProgressBar(int color, int progressBar, MenuItem progressItem) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (DuApplication.getContext().getThemeId() != R.style.DuTheme_Material) {
            return;
        }

        View view = progressItem.getActionView();
        ProgressBar spinner = (ProgressBar)
                view.findViewById(progressBar);
        spinner.getIndeterminateDrawable().setColorFilter(color,
                PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Returns true when at least one activity matches with MATCH_DEFAULT_ONLY, and logs each match
     * at debug level first.
     */
    public static boolean canDeviceHandleIntent(
            final Context context, final Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : list) {
            Log.d("Util", "Available activity for cal: " + info.activityInfo.name);
        }
        return (list.size() > 0);
    }

    /**
     * Uppercases the first letter, leaving all the others unchanged.
     *
     * @param string
     * @return capitalized string
     */
    public static String capitalize(String string) {
        // A null or empty string is returned as it is. Only the first char changes, so "hello
        // world" becomes "Hello world".
        if (!Strings.isNullOrEmpty(string)) {
            char[] chars = string.toCharArray();
            chars[0] = Character.toUpperCase(chars[0]);
            return new String(chars);
        }
        return string;
    }

    /**
     * Only the year, month and day are copied, so copyTo keeps its own time of day.
     */
    public static void copyYMD(Calendar copyFrom, Calendar copyTo) {
        copyTo.set(Calendar.YEAR, copyFrom.get(Calendar.YEAR));
        copyTo.set(Calendar.MONTH, copyFrom.get(Calendar.MONTH));
        copyTo.set(Calendar.DATE, copyFrom.get(Calendar.DATE));
    }

    /**
     * Returns the string, ellipsizing (putting an ellipsis in the middle
     * of the string) if it is long.
     *
     * @param s          The string
     * @param maxChars   Maximum number of characters including the ellipsis.
     *                   Must be at least 3.
     * @param endPartLen Length of the end part
     * @return The string if it is short, or the middle-elided string
     * @throws IllegalArgumentException if maxChars &lt; 3 or
     *                                  endPartLen > maxChars - 3
     */
    public static String ellipsize(String s, int maxChars, int endPartLen) {
        // Example: "abcdefghij" with maxChars 7 and endPartLen 2 keeps 7-3-2=2 leading chars,
        // giving "ab...ij", which is 7 chars long.
        if (maxChars < 3) {
            throw new IllegalArgumentException(
                    "maxCharacters must be at least 3 because the ellipsis " +
                            "already take up 3 characters");
        }
        // endPartLen may equal maxChars - 3, in which case the prefix is empty and the result
        // begins with "...".
        if (maxChars - 3 < endPartLen) {
            throw new IllegalArgumentException(
                    "charactersAfterEllipsis must be less than " +
                            "maxCharacters");
        }
        // A null string, or one no longer than maxChars, is returned unchanged.
        if (s != null && s.length() > maxChars) {
            return s.substring(0, maxChars - 3 - endPartLen) + "..." +
                    s.substring(s.length() - endPartLen);
        } else {
            return s;
        }
    }

    /**
     * Returns the date formatted with the device's date format.
     *
     * @param date
     */
    public static String formatDate(Context context, Date date) {
        if (date == null) {
            return null;
        } else {
            // Uses the device's date format for this context, not a fixed pattern.
            return getDateFormat(context).format(date);
        }
    }

    /**
     * Returns the date formatted with the given format string.
     *
     * @param date
     */
    public static String formatDate(Date date, String format) {
        if (date == null) {
            return null;
        } else {
            return DateFormat.format(format, date).toString();
        }
    }

    /**
     * Returns a short formatted date string (day of week, Month Day).
     *
     * @param date
     */
    public static String formatDateShort(Date date) {
        if (date == null) {
            return null;
        } else {
            // In an English locale this gives output such as "Mon, Jan 5"; day and month names
            // follow the default locale.
            return DateFormat.format("E, MMM d", date).toString();
        }
    }

    /**
     * Returns a string of snooze time (e.g. 1 hr 30 min)
     *
     * @param context for getting strings
     * @param time    integer representation of time
     * @return string representation
     */
    public static String formatSnoozeInt(Context context, int time) {
        // time is a count of minutes: 90 gives 1 h 30 min, 45 gives 0 h 45 min, and 120 gives 2 h
        // 0 min.
        int hours = time / 60;
        int minutes = time % 60;

        return Util.getSnoozeTimeString(context, hours, minutes);
    }

    /**
     * Returns a short formatted time, without seconds, no leading zeroes
     * on hours and in AM/PM style in some locales.
     *
     * @param date
     */
    public static String formatTime(Context context, Date date) {
        if (date == null) {
            return null;
        } else {
            return getTimeFormat(context).format(date);
        }
    }

    public static String getAddressString(Address address) {
        // A max line index of -1 means the address has no lines, so null is returned as for a null
        // address.
        if (address == null || address.getMaxAddressLineIndex() == -1) {
            return null;
        } else {
            int lastIndex = Math.min(2, address.getMaxAddressLineIndex());
            List<String> lines = new ArrayList<String>();
            for (int i = 0; i <= lastIndex; i++) {
                lines.add(address.getAddressLine(i));
            }
            return Joiner.on(", ").skipNulls().join(lines);
        }
    }

    private static java.text.DateFormat getDateFormat(Context context) {
        return android.text.format.DateFormat.getDateFormat(context);
    }

    public static int getDpSize(Context context, int size) {
        // The cast truncates: at density 1.5, size 10 gives 15 px, and size 5 gives 7 px (7.5
        // truncated).
        return (int) (context.getResources().getDisplayMetrics().density * size);
    }

    public static Drawable getDrawableByRef(Context context, int drawableRef) {
        int[] attrs = new int[]{drawableRef};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        // The drawable has to be read before recycle(), because the TypedArray must not be used
        // after it is recycled.
        Drawable mSelectableItemBackground = ta.getDrawable(0);
        ta.recycle();
        return mSelectableItemBackground;
    }

    private static String getErrorMessage(Activity activity, String message) {
        Resources resources = activity.getResources();
        // A null message gives the plain error string; any other message goes into the
        // error_format template.
        return (message == null) ?
                resources.getString(R.string.error) :
                resources.getString(R.string.error_format, message);
    }

    private static int[] getHourMinutesFromSnoozeString(String snooze1) {
        // Expects "hours:minutes", so "1:30" gives {1, 30}. Text without a colon, or parts that
        // are not numbers, make this throw.
        String[] parts = snooze1.split(":");
        return new int[]{
                Integer.parseInt(parts[0]),
                Integer.parseInt(parts[1])
        };
    }

    public static int getResourceIdByRef(Context context, int attrRef) {
        int[] attrs = new int[]{attrRef};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        // Returns 0 when the theme attribute does not resolve to a resource.
        int resId = ta.getResourceId(0, 0);
        ta.recycle();
        return resId;
    }

    private static String getSnoozeTimeString(Context context, int hours, int minutes) {
        // Zero hours uses the minutes-only string, even when the minutes are also 0. Whole hours
        // use the hours-only string, and every other case, including negative hours, uses the
        // combined string.
        if (hours == 0) {
            return context.getString(R.string.time_m, minutes);
        } else if (minutes == 0 && hours > 0) {
            return context.getString(R.string.time_h, hours);
        } else {
            return context.getString(R.string.time_hm, hours, minutes);
        }
    }

    public static String getStringByRef(Context context, int strRef) {
        TypedValue a = new TypedValue();
        // Passing true follows references, so a.string holds the final resolved text.
        context.getTheme().resolveAttribute(strRef, a, true);
        CharSequence value = a.string;
        return value.toString();
    }

    private static java.text.DateFormat getTimeFormat(Context context) {
        return android.text.format.DateFormat.getTimeFormat(context);
    }

    public static int[] getTotalSnoozeMinutes(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        // With both defaults the result is {15, 60}; a stored "1:30" would give 90.
        String snooze1 = sp.getString("snooze1", "0:15");
        String snooze2 = sp.getString("snooze2", "1:00");
        int[] hm1 = getHourMinutesFromSnoozeString(snooze1);
        int[] hm2 = getHourMinutesFromSnoozeString(snooze2);
        return new int[]{
                (hm1[0] * 60) + hm1[1],
                (hm2[0] * 60) + hm2[1]
        };
    }

    /**
     * Hides the keyboard for the window returned by <code>view.getApplicationWindowToken()</code>
     *
     * @param context
     * @param view
     */
    public static void hideKeyboard(final Context context, final View view) {
        // Runs 100 ms later on the view's queue and hides the keyboard for the view's application
        // window, not only for this view.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }, 100);
    }

    public static boolean isSameDay(Date a, Date b) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(a);
        // Both calendars are cut to midnight in the default time zone, so compareTo returns 0
        // exactly when the two dates fall on the same calendar day.
        resetToMidnight(c1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(b);
        resetToMidnight(c2);
        return c1.compareTo(c2) == 0;
    }

    public static boolean isTomorrow(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // One Calendar is reused: it first holds tomorrow, whose fields are saved, and is then set
        // to the input date. Checking the year as well keeps Dec 31 to Jan 1 correct.
        cal.add(Calendar.DATE, 1);

        // Test if the input date is tomorrow
        int day = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        cal.setTime(date);
        return (day == cal.get(Calendar.DATE)
                && month == cal.get(Calendar.MONTH)
                && year == cal.get(Calendar.YEAR));
    }

    /**
     * Writes to the standard exception log and shows the result to user.
     *
     * @param activity Activity owning the alert
     * @param tag      Log tag
     * @param t        Throwable causing the error
     */
    public static void logAndShow(final Activity activity,
                                  String tag,
                                  Throwable t) {
        Log.e(tag, "Error", t);
        String message = t.getMessage();
        // Picks the message in order: the JSON error details when present, else the message of a
        // cause of type d, else the throwable's own message. A null message still shows the
        // generic error text.
        if (t instanceof GoogleJsonResponseException) {
            GoogleJsonResponseException gjre = (GoogleJsonResponseException) t;
            GoogleJsonError details = gjre.getDetails();
            if (details != null) {
                message = details.getMessage();
            }
        } else if (t.getCause() instanceof com.google.android.gms.auth.d) {
            com.google.android.gms.auth.d ugae =
                    (com.google.android.gms.auth.d) t.getCause();
            message = ugae.getMessage();
        }
        showError(activity, message);
    }

    /**
     * Writes to the standard exception log and shows the result to user.
     *
     * @param tag Tag to use
     * @param activity Activity owning the alert
     * @param message Message to show
     */
    public static void logAndShowError(final Activity activity,
                                       String tag,
                                       String message) {

        // Logs the formatted text, whereas logAndShow logs the throwable itself.
        String formattedMessage = getErrorMessage(activity, message);
        Log.e(tag, formattedMessage);
        showErrorInternal(activity, formattedMessage);
    }

    public static void logEventToAnalytics(Context context, String category, String action, String label) {
        // Any exception from the analytics calls is swallowed, so a failure there never reaches
        // the caller.
        try {
            p easyTracker = p.a(context);
            easyTracker.a(au.a(category, action, label, null).a());
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Applies the application's current theme to the given activity.
     *
     */
    public static void onActivityCreateSetTheme(Activity activity) {
        // setTheme only takes effect if it runs before the activity inflates its views, so call
        // this early in onCreate.
        int themeId = DuApplication.getContext().getThemeId();
        activity.setTheme(themeId);
    }

    private static void resetToMidnight(Calendar c1) {
        // The date fields are left unchanged; only the time of day goes to 00:00:00.000.
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);
    }

    public static Bitmap scaledBitmapFromResource(Context context, int res, int size) {
        int dpSize = Util.getDpSize(context, size);
        // The resource must be a BitmapDrawable, or the cast throws. The output is a square of
        // size dp converted to pixels.
        Bitmap sourceBitmap = ((BitmapDrawable) context.getResources().getDrawable(res)).getBitmap();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, dpSize, dpSize, true);
        return scaledBitmap;
    }

    public static void sendExceptionToAnalytics(Context context, Exception e) {
        be exceptionParser = new be(context, null);
        p easyTracker = p.a(context);
        // The reported text is "Explicit: " followed by what the parser builds from the current
        // thread's name and the exception.
        easyTracker.a(au.a("Explicit: " + exceptionParser.a(Thread.currentThread().getName(), e), false).a());
    }

    /**
     * Shows the error to user
     *
     */
    public static void showError(Activity activity, String message) {
        showErrorInternal(activity, getErrorMessage(activity, message));
    }

    private static void showErrorInternal(final Activity activity,
                                          final String formattedMessage) {
        // runOnUiThread lets background threads call this. On the UI thread the toast is shown at
        // once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, formattedMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the keyboard for the EditView
     *
     * @param context
     * @param view
     */
    public static void showKeyboard(final Context context, final View view) {
        // Waits 400 ms and then asks for the keyboard with SHOW_IMPLICIT on this view.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 400);
    }

    public static Calendar todayMidnight() {
        // Gives the start of the current day in the default time zone.
        Calendar c1 = Calendar.getInstance();
        resetToMidnight(c1);
        return c1;
    }

    /**
     * Sorts task lists by the natural String order of their names, so order depends on character
     * values and uppercase names come before lowercase. A null name makes the comparison throw,
     * because natural ordering rejects nulls.
     */
    public static final Ordering<TaskList> TASKLIST_ORDERING = Ordering.natural()
            .onResultOf(
                    new Function<TaskList, String>() {
                        @Override
                        public String apply(TaskList input) {
                            String res;
                            // CREATE_NEW and OVERVIEW both map to the same one-character string,
                            // so these two compare equal to each other.
                            if (input.equals(TaskList.CREATE_NEW) ||
                                    input.equals(TaskList.OVERVIEW) ) {
                                // a high character so these entries sort after named lists
                                res = new String(Character.toChars(Integer.parseInt("28C9C", 16)));
                            } else {
                                res = input.getName();
                            }
                            return res;
                        }
                    });
}
