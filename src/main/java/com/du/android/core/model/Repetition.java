package com.du.android.core.model;

import a.a.a.i;

import android.content.Context;
import android.util.Log;

import com.du.android.core.R;
import com.du.android.core.util.Util;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.d.a.a.b;
import com.google.d.c.a_2;
import com.google.d.d.bd;
import com.google.d.d.be;
import com.google.d.d.d;
import com.google.d.d.f;
import com.google.d.d.p;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Recurrence of a task made of a rule and a start date. The builder methods change the rule and
 * return this for chaining.
 */
public class Repetition implements Serializable {

    private static final String LOG_TAG = "Repetition";

    private p rule = new p();
    private Date start = new Date();

    public Repetition(f freq, Date startDate) {
        this.rule.a(freq);
        this.start = startDate;
    }

    /**
     * If rRule does not parse, the error is only logged and the result keeps the MONTHLY rule from
     * the constructor.
     */
    public static Repetition fromRRule(String rRule, Date startDate) {
        Repetition rep = new Repetition(f.MONTHLY, startDate);
        try {
            rep.rule = new p(rRule);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to create RRULE from string " + rRule, e);
        }
        return rep;
    }

    public static String getFrequencyName(f frequency, Context cxt) {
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
            // Any other frequency is shown under the weekly name.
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
        if (this.rule.e() == f.WEEKLY) {
            List<be> curDays = this.rule.j();
            bd newDay = bd.valueOf(weekDay);
            // The HashSet drops equal entries, and the list built from it does not keep the
            // original day order.
            Set<be> newDays = new HashSet<>(curDays);
            newDays.add(new be(0, newDay));
            this.rule.a(new ArrayList<>(newDays));
        } else {
            rule.a((List<be>) null);
        }
        return this;
    }

    public Repetition forForever() {
        rule.a(0);
        rule.a((d) null);
        return this;
    }

    public Repetition forMonths(int[] months) {
        // Months are only stored for YEARLY rules. Otherwise an empty array is passed and the
        // argument is ignored.
        if (this.rule.e() == f.YEARLY) {
            this.rule.a(months);
        } else {
            rule.a(new int[]{});
        }
        return this;
    }

    /**
     * Replaces the day list rather than adding to it. Non-weekly rules get null and the argument
     * is ignored.
     */
    public Repetition forWeekDays(List<bd> weekDays) {
        if (this.rule.e() == f.WEEKLY) {
            List<be> days = new ArrayList<>();
            for (bd day : weekDays) {
                days.add(new be(0, day));
            }
            this.rule.a(days);
        } else {
            rule.a((List<be>) null);
        }
        return this;
    }

    public int getCount() {
        return rule.h();
    }

    /**
     * Looks at no more than the first 360 occurrences. Because the first one is skipped, a date
     * before the start gives the second occurrence. Null when none is later.
     */
    public Date getDateAfter(Date date) {
        Iterator<a.a.a.p> dateIterator = getDateIterator(360);
        // skip the first occurrence
        Iterators.advance(dateIterator, 1);
        while (dateIterator.hasNext()) {
            Date d = dateIterator.next().d().e();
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
        // Only occurrences among the first 360 are considered. Null when none is strictly earlier
        // than date.
        Iterator<a.a.a.p> dateIterator = Lists.reverse(Lists.newArrayList(getDateIterator(360))).iterator();
        while (dateIterator.hasNext()) {
            Date d = dateIterator.next().d().e();
            if (d.getTime() < date.getTime()) {
                return d;
            }
        }
        return null;
    }

    /**
     * limit caps how many occurrences are produced. If the RRULE fails to parse, the error is
     * logged and null is returned.
     */
    public Iterator<a.a.a.p> getDateIterator(int limit) {
        Iterator<a.a.a.p> it = null;
        try {
            a.a.a.p startValue = a.a.a.p.a(getStart());
            it = Iterators.limit(b.a(toRRule(), startValue, i.a(), true), limit);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Unable to create DateIterator from RRULE " + toRRule(), e);
        }
        return it;
    }

    public f getFreq() {
        return this.rule.e();
    }


    public int getInterval() {
        return rule.i();
    }

    public int[] getMonths() {
        return this.rule.k();
    }

    public Date getStart() {
        return this.start;
    }

    public Date getUntil() {
        d untilValue = this.rule.g();
        Date until = null;
        if (untilValue != null) {
            Calendar c = Calendar.getInstance();
            // The stored month is 1-based, so it is lowered for Calendar: 3 becomes 2, which is
            // March. The time of day stays the current time.
            c.set(untilValue.d(), untilValue.e() - 1, untilValue.f());
            until = c.getTime();
        }
        return until;
    }

    public List<bd> getWeekDays() {
        List<be> rDays = this.rule.j();
        // Keeps only the field b of each rule day, through Repetition$1.
        return Lists.newArrayList(Iterables.transform(rDays, new Repetition$1(this)));
    }

    /**
     * True only when getCount is 0 and there is no until date.
     */
    public boolean isForever() {
        return this.getCount() == 0 && getUntil() == null;
    }

    /**
     * For non-weekly rules the current day list is cleared in place and weekDay is ignored.
     */
    public Repetition removeWeekDay(String weekDay) {
        if (this.rule.e() == f.WEEKLY) {
            List<be> curDays = this.rule.j();
            bd newDay = bd.valueOf(weekDay);
            Set<be> newDays = new HashSet<>(curDays);
            newDays.remove(new be(0, newDay));
            this.rule.a(new ArrayList<>(newDays));
        } else {
            this.rule.j().clear();
        }
        return this;
    }

    public String toRRule() {
        return this.rule.d();
    }

    /**
     * human readable description of recurring task
     */
    public String toReadableString(Context cxt) {
        // An until date takes precedence over a count. With neither, only the frequency name is
        // returned.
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
        rule.a((d) null);
        rule.a(count);
        return this;
    }

    public Repetition withFreq(f freq) {
        this.rule.a(freq);
        // Week days apply only to weekly rules, so any other frequency clears them.
        if (freq != f.WEEKLY) {
            this.rule.j().clear();
        }
        return this;
    }

    public Repetition withInterval(int interval) {
        this.rule.b(interval);
        return this;
    }

    public Repetition withStart(Date startDate) {
        this.start = startDate;
        return this;
    }

    public Repetition withUntil(Date untilDate) {
        this.rule.a(0);
        Calendar c = Calendar.getInstance();
        c.setTime(untilDate);
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar months are 0-based, so m + 1 converts: MONTH 0, January, becomes 1. Only the
        // date is kept, not the time.
        a_2 rfc2445DateValue = new a_2(y, m + 1, day);
        this.rule.a(rfc2445DateValue.b());
        return this;
    }

}
