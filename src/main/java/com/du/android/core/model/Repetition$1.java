package com.du.android.core.model;

import com.google.common.base.Function;
import com.google.ical.values.Weekday;
import com.google.ical.values.WeekdayNum;

/**
 * Maps a rule day to its week day; used by Repetition.getWeekDays.
 */
class Repetition$1 implements Function<WeekdayNum, Weekday> {

    final Repetition repetition;

    Repetition$1(Repetition repetition) {
        this.repetition = repetition;
    }

    public Weekday apply(WeekdayNum input) {
        return input.wday;
    }

}
