/*
 * Carries a contact's ids, name and birthday, plus emails and phones, each flagged as primary or
 * not, and can be passed in a parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, filling the existing maps. getPrimaryEmail and getPrimaryPhone share
 * one search, and getAge works from the birthday's year alone.
 */
package com.du.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A contact with a birthday. Emails and phones map each value to whether it is the primary one.
 */
public class Contact implements Parcelable {

    /**
     * Lets Android rebuild a contact from a parcel through the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    private String id;
    private String lookupId;
    private String name;
    private Date birthday;
    private Map<String, Boolean> emails = new HashMap<>();
    private Map<String, Boolean> phones = new HashMap<>();

    public Contact(String id, String lookupId, String name, Date birthday) {
        this.id = id;
        this.lookupId = lookupId;
        this.name = name;
        this.birthday = birthday;
    }

    Contact(Parcel in) {
        id = in.readString();
        lookupId = in.readString();
        name = in.readString();
        birthday = (Date) in.readSerializable();
        // readMap adds the entries to the already created HashMaps.
        in.readMap(emails, null);
        in.readMap(phones, null);
    }

    /**
     * The primary entry, else any entry, else null.
     */
    private static String primary(Map<String, Boolean> values) {
        // Returns the first entry flagged true; without one, the last entry visited. HashMap
        // iteration order is undefined, so which non-primary value comes back is not fixed.
        String any = null;
        for (Map.Entry<String, Boolean> e : values.entrySet()) {
            if (Boolean.TRUE.equals(e.getValue())) {
                return e.getKey();
            }
            any = e.getKey();
        }
        return any;
    }

    /**
     * The age reached on this year's birthday.
     */
    public int getAge() {
        // Only the years are compared, so the result does not change on the birthday itself:
        // someone born 30 calendar years back gets 30 for the whole current year.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        cal.setTime(birthday);
        return year - cal.get(Calendar.YEAR);
    }

    public Date getBirthday() {
        return birthday;
    }

    /**
     * The live map is returned, so changes made by callers alter this contact.
     */
    public Map<String, Boolean> getEmails() {
        return emails;
    }

    public String getId() {
        return id;
    }

    public String getLookupId() {
        return lookupId;
    }

    public String getName() {
        return name;
    }

    public Map<String, Boolean> getPhones() {
        return phones;
    }

    public String getPrimaryEmail() {
        return primary(emails);
    }

    public String getPrimaryPhone() {
        return primary(phones);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(lookupId);
        dest.writeString(name);
        dest.writeSerializable(birthday);
        dest.writeMap(emails);
        dest.writeMap(phones);
    }

}
