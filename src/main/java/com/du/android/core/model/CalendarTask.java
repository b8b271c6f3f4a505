/*
 * Models a calendar event as a task in the calendars list, with a title, start and end dates and
 * an all-day flag. The start date stands in as the due date for sorting and display. Parcelling
 * appends these fields after the base task fields in a fixed order that the parcel constructor
 * reads back in the same sequence.
 */
package com.du.android.core.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.du.android.core.util.Util;
import com.google.common.base.Objects;

import java.util.Date;

public class CalendarTask extends Task {

    public static final Parcelable.Creator<CalendarTask> CREATOR = new Parcelable.Creator<CalendarTask>() {
        public CalendarTask createFromParcel(Parcel in) {
            return new CalendarTask(in);
        }

        public CalendarTask[] newArray(int size) {
            return new CalendarTask[size];
        }
    };

    private String calendarTitle;
    private Date startDate;
    private Date endDate;
    private boolean allDay;

    public CalendarTask() {
        super(TaskList.CALENDARS);
    }

    CalendarTask(Parcel in) {
        super(in);
        this.calendarTitle = in.readString();
        long time = in.readLong();
        // 0 is the marker writeToParcel uses for a null date, so it is turned back into null here.
        this.startDate = time == 0 ? null : new Date(time);
        time = in.readLong();
        this.endDate = time == 0 ? null : new Date(time);
        this.allDay = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof CalendarTask && Objects.equal(hashCode(), o.hashCode());
    }

    public String getCalendarTitle() {
        return calendarTitle;
    }

    @Override
    public Date getDue() {
        return this.startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    @Override
    public String getTimeRepresentation(Context cxt) {
        if (isAllDay()) {
            return null;
        }
        return Util.formatTime(cxt, this.startDate) + " - " + Util.formatTime(cxt, this.endDate);

    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public int hashCode() {
        // Combines the id with the start date, and equals compares this value. Two events with the
        // same id but different start dates therefore count as different.
        return Objects.hashCode(getId()) + startDate.hashCode();
    }

    public boolean isAllDay() {
        return this.allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public void setCalendarTitle(String calendarTitle) {
        this.calendarTitle = calendarTitle;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order here must match the parcel constructor: title, start, end, then the all-day
        // byte.
        dest.writeString(this.calendarTitle);
        dest.writeLong(this.startDate == null ? 0 : startDate.getTime());
        dest.writeLong(this.endDate == null ? 0 : endDate.getTime());
        dest.writeByte((byte) (this.allDay ? 1 : 0));
    }
}
