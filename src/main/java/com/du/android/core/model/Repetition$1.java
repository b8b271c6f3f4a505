package com.du.android.core.model;

import com.google.common.base.Function;
import com.google.d.d.bd;
import com.google.d.d.be;

/**
 * Maps a rule day to its field b; used by Repetition.getWeekDays.
 */
class Repetition$1 implements Function<be, bd> {

    final Repetition repetition;

    Repetition$1(Repetition repetition) {
        this.repetition = repetition;
    }

    public bd apply(be input) {
        return input.b;
    }

}
