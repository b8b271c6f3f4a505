/*
 * Wraps an iCalendar recurrence rule together with a start date and offers a fluent builder over
 * it: the with, for and add methods change the rule and return the same object so that calls can
 * be chained. getDateIterator expands the rule from the start date into a capped sequence of
 * dates. getDateAfter and getDateBefore search that sequence to move between occurrences.
 * withCount and withUntil keep count and until mutually exclusive, and isForever holds only when
 * both are unset. The setters accept week days only for weekly rules and months only for yearly
 * ones.
 */
package com.du.android.core.model;

import android.content.Context;
import android.util.Log;

import com.du.android.core.R;
import com.du.android.core.util.Util;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.ical.compat.jodatime.LocalDateIteratorFactory;
import com.google.ical.util.DTBuilder;
import com.google.ical.values.DateValue;
import com.google.ical.values.Frequency;
import com.google.ical.values.RRule;
import com.google.ical.values.Weekday;
import com.google.ical.values.WeekdayNum;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Repetition implements Serializable {

    private static final String LOG_TAG = "Repetition";

    private RRule rule = new RRule();
    private Date start = new Date();

    public Repetition(Frequency freq, Date startDate) {
        this.rule.setFreq(freq);
        this.start = startDate;
    }

    /**
     * If the string cannot be parsed, the error is logged and a monthly rule with nothing else set
     * is returned instead of failing.
     */
    public static Repetition fromRRule(String rRule, Date startDate) {
        Repetition rep = new Repetition(Frequency.MONTHLY, startDate);
        try {
            rep.rule = new RRule(rRule);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to create RRULE from string " + rRule, e);
        }
        return rep;
    }

    /**
     * Any frequency other than daily, weekly, monthly or yearly falls back to the weekly label.
     */
    public static String getFrequencyName(Frequency frequency, Context cxt) {
        String freq;
        switch (frequency) {
            case DAILY:
                freq = cxt.getResources().getString(R.string.daily);
                break;
            case WEEKLY:
                freq = cxt.getResources().getString(R.string.weekly);
                break;
            case MONTHLY:
                freq = cxt.getResources().getString(R.string.monthly);
                break;
            case YEARLY:
                freq = cxt.getResources().getString(R.string.yearly);
                break;
            default:
                freq = cxt.getResources().getString(R.string.weekly);
        }
        return freq;
    }

    /**
     * Only possible if freq is weekly
     *
     * @param weekDay SUN, FRI, ...
     */
    public Repetition addWeekDay(String weekDay) {
        // A set collapses a day that is already present, so adding it twice leaves one entry, but
        // the order of the day list is not kept. Ordinal 0 is used here so that removeWeekDay can
        // find the entry by equality.
        if (this.rule.getFreq() == Frequency.WEEKLY) {
            List<WeekdayNum> curDays = this.rule.getByDay();
            Weekday newDay = Weekday.valueOf(weekDay);
            Set<WeekdayNum> newDays = new HashSet<>(curDays);
            newDays.add(new WeekdayNum(0, newDay));
            this.rule.setByDay(new ArrayList<>(newDays));
        } else {
            // For any rule that is not weekly, the day list is replaced by an empty one.
            rule.setByDay(new ArrayList<WeekdayNum>());
        }
        return this;
    }

    /**
     * Clearing both count and until is exactly the state that isForever checks for.
     */
    public Repetition forForever() {
        rule.setCount(0);
        rule.setUntil(null);
        return this;
    }

    public Repetition forMonths(int[] months) {
        if (this.rule.getFreq() == Frequency.YEARLY) {
            this.rule.setByMonth(months);
        } else {
            rule.setByMonth(new int[]{});
        }
        return this;
    }

    public Repetition forWeekDays(List<Weekday> weekDays) {
        if (this.rule.getFreq() == Frequency.WEEKLY) {
            List<WeekdayNum> days = new ArrayList<>();
            for (Weekday day : weekDays) {
                days.add(new WeekdayNum(0, day));
            }
            this.rule.setByDay(days);
        } else {
            rule.setByDay(new ArrayList<WeekdayNum>());
        }
        return this;
    }

    public int getCount() {
        return rule.getCount();
    }

    /**
     * Walks the first 360 occurrences, each taken at the start of its day in the default zone, and
     * returns the first one strictly later than date. It returns null if none of them is later.
     * For a daily rule starting today, asking after today at noon returns tomorrow.
     */
    public Date getDateAfter(Date date) {
        Iterator<LocalDate> dateIterator = getDateIterator(360);
        // skip the first occurrence
        Iterators.advance(dateIterator, 1);
        while (dateIterator.hasNext()) {
            Date d = dateIterator.next().toDateTimeAtStartOfDay().toDate();
            if (d.getTime() > date.getTime()) {
                return d;
            }
        }
        return null;
    }

    /**
     * return the date time before or null if we are at the start
     */
    public Date getDateBefore(Date date) {
        // Collects up to 360 occurrences and walks them from the end, so the latest occurrence
        // strictly before date wins. Unlike getDateAfter, the first occurrence is included, and
        // null comes back only when date is at or before it.
        Iterator<LocalDate> dateIterator = Lists.reverse(Lists.newArrayList(getDateIterator(360))).iterator();
        while (dateIterator.hasNext()) {
            Date d = dateIterator.next().toDateTimeAtStartOfDay().toDate();
            if (d.getTime() < date.getTime()) {
                return d;
            }
        }
        return null;
    }

    /**
     * LocalDate drops the start's time of day, dates are computed in the default time zone, and
     * limit caps how many are produced. If the rule text cannot be parsed, the error is logged and
     * null is returned.
     */
    public Iterator<LocalDate> getDateIterator(int limit) {
        Iterator<LocalDate> it = null;
        try {
            LocalDate startValue = LocalDate.fromDateFields(getStart());
            it = Iterators.limit(LocalDateIteratorFactory.createLocalDateIterator(toRRule(), startValue, DateTimeZone.getDefault(), true), limit);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Unable to create DateIterator from RRULE " + toRRule(), e);
        }
        return it;
    }

    public Frequency getFreq() {
        return this.rule.getFreq();
    }


    public int getInterval() {
        return rule.getInterval();
    }

    public int[] getMonths() {
        return this.rule.getByMonth();
    }

    public Date getStart() {
        return this.start;
    }

    public Date getUntil() {
        DateValue untilValue = this.rule.getUntil();
        Date until = null;
        if (untilValue != null) {
            Calendar c = Calendar.getInstance();
            // The rule's date values number months 1 to 12 and Calendar numbers them 0 to 11,
            // hence the minus one. The hours and minutes stay those of the current moment, since
            // only year, month and day are set.
            c.set(untilValue.year(), untilValue.month() - 1, untilValue.day());
            until = c.getTime();
        }
        return until;
    }

    public List<Weekday> getWeekDays() {
        List<WeekdayNum> rDays = this.rule.getByDay();
        // Keeps only the week day of each rule day.
        return Lists.newArrayList(Iterables.transform(rDays, new Function<WeekdayNum, Weekday>() {
            public Weekday apply(WeekdayNum input) {
                return input.wday;
            }
        }));
    }

    public boolean isForever() {
        return this.getCount() == 0 && getUntil() == null;
    }

    /**
     * Removal matches by equality with a WeekdayNum of ordinal 0, the form that addWeekDay and
     * forWeekDays store.
     */
    public Repetition removeWeekDay(String weekDay) {
        if (this.rule.getFreq() == Frequency.WEEKLY) {
            List<WeekdayNum> curDays = this.rule.getByDay();
            Weekday newDay = Weekday.valueOf(weekDay);
            Set<WeekdayNum> newDays = new HashSet<>(curDays);
            newDays.remove(new WeekdayNum(0, newDay));
            this.rule.setByDay(new ArrayList<>(newDays));
        } else {
            // Here the existing day list is cleared in place rather than replaced.
            this.rule.getByDay().clear();
        }
        return this;
    }

    public String toRRule() {
        return this.rule.toIcal();
    }

    /**
     * human readable description of recurring task
     */
    public String toReadableString(Context cxt) {
        // Shows the frequency, then either the until date or, when no until is set and the count
        // is positive, the count. A forever rule gives just the frequency name.
        String s = getFrequencyName(getFreq(), cxt);
        if (getUntil() != null) {
            s = s + ", " + cxt.getResources().getString(R.string.untilDate, Util.formatDate(cxt, getUntil()));
        } else if (getCount() > 0) {
            String countString = cxt.getResources().getQuantityString(R.plurals.times, getCount(), getCount());
            s = s + ", " + cxt.getString(R.string.repetition_for) + " " + countString;
        }
        return s;
    }

    public Repetition withCount(int count) {
        // Clearing until keeps count and until exclusive; withUntil does the reverse.
        rule.setUntil(null);
        rule.setCount(count);
        return this;
    }

    public Repetition withFreq(Frequency freq) {
        this.rule.setFreq(freq);
        // Day lists are kept only on weekly rules.
        if (freq != Frequency.WEEKLY) {
            this.rule.getByDay().clear();
        }
        return this;
    }

    public Repetition withInterval(int interval) {
        this.rule.setInterval(interval);
        return this;
    }

    public Repetition withStart(Date startDate) {
        this.start = startDate;
        return this;
    }

    public Repetition withUntil(Date untilDate) {
        // The count is reset so that until alone bounds the rule.
        this.rule.setCount(0);
        Calendar c = Calendar.getInstance();
        c.setTime(untilDate);
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0 and the rule's date values at 1, so month 0 (January) is
        // written as 1. The time of day is dropped.
        DTBuilder rfc2445DateValue = new DTBuilder(y, m + 1, day);
        this.rule.setUntil(rfc2445DateValue.toDate());
        return this;
    }

}
