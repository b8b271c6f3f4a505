package com.du.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that rebuilds a BirthdayTask through its package-private Parcel constructor.
 */
final class BirthdayTask$1 implements Parcelable.Creator<BirthdayTask> {

    public BirthdayTask createFromParcel(Parcel in) {
        return new BirthdayTask(in);
    }

    public BirthdayTask[] newArray(int size) {
        return new BirthdayTask[size];
    }

}
