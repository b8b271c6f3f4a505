package com.du.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that rebuilds a CalendarTask through its package-private Parcel constructor.
 */
final class CalendarTask$1 implements Parcelable.Creator<CalendarTask> {

    public CalendarTask createFromParcel(Parcel in) {
        return new CalendarTask(in);
    }

    public CalendarTask[] newArray(int size) {
        return new CalendarTask[size];
    }

}
