/*
 * Exercises Repetition's recurrence arithmetic on fixed January 2026 dates. It covers strict next
 * and previous occurrences, count and until limits, the switch back to forever, weekday sets for
 * weekly rules, and the fallback for an RRULE that cannot be parsed.
 */
package com.du.android.core.model;

import static org.junit.Assert.*;

import com.google.ical.values.Frequency;
import com.google.ical.values.Weekday;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepetitionTest {

    /**
     * Local midnight of the given day in January 2026.
     */
    static Date d(int day) {
        return new GregorianCalendar(2026, Calendar.JANUARY, day).getTime();
    }

    static Date plus(Date date, long ms) {
        return new Date(date.getTime() + ms);
    }

    @Test
    public void occurrencesAroundTheStartAndTheEnds() {
        // Wednesday 7 January 2026, every second day
        Repetition rep = new Repetition(Frequency.DAILY, d(7)).withInterval(2);
        // getDateAfter is strict: from the start itself, the next occurrence is two days later.
        assertEquals(d(9), rep.getDateAfter(d(7)));
        assertEquals(d(11), rep.getDateAfter(plus(d(9), 3600000)));
        // getDateBefore is strict too, and nothing precedes the start, so it gives null; one
        // millisecond later it gives the start.
        assertNull(rep.getDateBefore(d(7)));
        assertEquals(d(7), rep.getDateBefore(plus(d(7), 1)));
        assertEquals(d(7), rep.getDateBefore(d(9)));
        assertEquals(d(9), rep.getDateBefore(d(10)));
        assertTrue(rep.isForever());

        // A count of 3 allows only the 7th, 9th and 11th.
        rep.withCount(3);
        assertEquals(d(11), rep.getDateAfter(d(9)));
        assertNull(rep.getDateAfter(d(11)));
        assertEquals(d(11), rep.getDateBefore(d(30)));

        // Setting until clears the count, and the until date itself is still an occurrence.
        rep.withUntil(d(13));
        assertEquals(0, rep.getCount());
        Calendar until = Calendar.getInstance();
        until.setTime(rep.getUntil());
        assertEquals(Arrays.asList(2026, Calendar.JANUARY, 13), Arrays.asList(until.get(Calendar.YEAR),
                until.get(Calendar.MONTH), until.get(Calendar.DAY_OF_MONTH)));
        assertEquals(d(13), rep.getDateAfter(d(11)));
        assertNull(rep.getDateAfter(d(13)));

        // With neither limit left, the series runs past the 13th again.
        rep.forForever();
        assertTrue(rep.isForever());
        assertEquals(d(15), rep.getDateAfter(d(13)));
    }

    @Test
    public void weekDaysAddedRemovedAndClearedByFreq() {
        // Monday 5 January 2026
        Repetition rep = new Repetition(Frequency.WEEKLY, d(5)).addWeekDay("WE").addWeekDay("FR").addWeekDay("WE");
        assertEquals(2, rep.getWeekDays().size());
        assertTrue(rep.getWeekDays().containsAll(Arrays.asList(Weekday.WE, Weekday.FR)));
        // From Monday the 5th, the next chosen days are Wednesday the 7th and then Friday the 9th.
        assertEquals(d(7), rep.getDateAfter(d(5)));
        assertEquals(d(9), rep.getDateAfter(d(7)));

        rep.removeWeekDay("WE");
        assertEquals(Arrays.asList(Weekday.FR), rep.getWeekDays());
        assertEquals(d(9), rep.getDateAfter(d(5)));
        assertEquals(d(16), rep.getDateAfter(d(9)));
        // Writing the rule, parsing it back and writing it again gives the same text.
        assertEquals(rep.toRRule(), Repetition.fromRRule(rep.toRRule(), d(5)).toRRule());

        // Switching away from weekly empties the weekday set and drops BYDAY; the monthly rule
        // then steps from the 5th to 5 February, and later weekday additions are ignored.
        rep.withFreq(Frequency.MONTHLY);
        assertTrue(rep.getWeekDays().isEmpty());
        assertFalse(rep.toRRule().contains("BYDAY"));
        assertEquals(new GregorianCalendar(2026, Calendar.FEBRUARY, 5).getTime(), rep.getDateAfter(d(5)));
        assertTrue(rep.addWeekDay("MO").getWeekDays().isEmpty());
    }

    @Test
    public void badRuleKeepsAMonthlyRuleFromTheStart() {
        // An unknown FREQ and a non-numeric COUNT leave a monthly rule with no limit, anchored on
        // the given start.
        Repetition rep = Repetition.fromRRule("RRULE:FREQ=SOMETIMES;COUNT=x", d(7));
        assertEquals(Frequency.MONTHLY, rep.getFreq());
        assertEquals(d(7), rep.getStart());
        assertTrue(rep.isForever());
        assertEquals(new GregorianCalendar(2026, Calendar.FEBRUARY, 7).getTime(), rep.getDateAfter(d(7)));
    }
}
