/*
 * Finds contacts whose birthday falls within the next few days and fills in their emails and phone
 * numbers from the contacts provider. getContactsWithUpcomingBirthdays reads every birthday event
 * row and parses its date against several patterns. It keeps the contacts inside the day window,
 * then queries each kept contact's email and phone rows. createSendTextIntent turns a contact's
 * primary email and phone into a share intent with a greeting.
 */
package com.du.android.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.du.android.core.model.BirthdayTask;
import com.du.android.core.model.Contact;
import com.du.android.core.util.FlexibleDateParser;
import com.du.android.core.util.Util;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ContactsManager {
    private static final String LOG_TAG = "ContactsManager";
    private Context context;
    /**
     * Parser applied to the raw birthday strings; rows it can't parse are dropped.
     */
    private FlexibleDateParser dateParser;

    public ContactsManager(Context context) {
        this.context = context;

        // The patterns cover ISO dates, a spelled-out month, day-first and month-first slash or
        // dash forms, and the year-less "--MM-dd" form.
        List<String> patterns = Arrays.asList(
                "yyyy-MM-dd",
                "MMMMM d, yyyy",
                "dd/MM/yyyy",
                "dd-MM-yyyy",
                "MM/dd/yyyy",
                "--MM-dd"
        );

        dateParser = new FlexibleDateParser(patterns, TimeZone.getDefault(), context);
    }

    public static Intent createSendTextIntent(BirthdayTask task, Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.bd_text));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.happy_birthday));

        // Email and phone extras are added only when present, so the receiving app gets just the
        // addresses the contact has.
        if (task.getContact().getPrimaryEmail() != null) {
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{task.getContact().getPrimaryEmail()});
        }

        if (task.getContact().getPrimaryPhone() != null) {
            sendIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, task.getContact().getPrimaryPhone());
        }

        sendIntent.setType("text/plain");
        return sendIntent;
    }


    /**
     * Runs one query per contact, matching the lookup key and keeping only email and phone rows.
     * Each row's value goes into the contact's emails or phones map, together with whether it is
     * the primary one.
     */
    private void fillContactDetails(Iterable<Contact> contacts) {
        ContentResolver cr = context.getContentResolver();

        for (Contact c : contacts) {
            Cursor dataCursor = cr.query(ContactsContract.Data.CONTENT_URI,
                    null, "lookup= ? AND (" + ContactsContract.CommonDataKinds.Contactables.MIMETYPE + "=? OR " + ContactsContract.CommonDataKinds.Contactables.MIMETYPE + "=?)",
                    new String[]{c.getLookupId() + "", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},

                    ContactsContract.CommonDataKinds.Contactables.CONTACT_ID);


            while (dataCursor.moveToNext()) {
                int dataIdx = dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA);

                int typeIdx = dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.MIMETYPE);
                int isPrimaryIdx = dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.IS_PRIMARY);
                String type = dataCursor.getString(typeIdx);
                String data = dataCursor.getString(dataIdx);
                boolean primary = dataCursor.getInt(isPrimaryIdx) == 1;

                Log.d(LOG_TAG, c.getId() + ", name=" + c.getName() + ", data1=" + data + ",type=" + type);
                if (Objects.equal(type, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    // Keyed by the address, so a repeated address keeps the primary flag of its
                    // last row.
                    c.getEmails().put(data, primary);

                } else if (Objects.equal(type, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    c.getPhones().put(data, primary);
                }
            }

            dataCursor.close();

        }

    }

    private List<Contact> getAllContactsWithBirthdays() {
        Cursor cursor = getBDCursor();


        // Column indexes are looked up once from the projection in getBDCursor; the id stored is
        // the raw contact id, not the aggregate contact id.
        int idIdx = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
        int lookupIdx = cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY);
        int dataIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE);

        int nameIdx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);


        List<Contact> contacts = new ArrayList<>();

        while(cursor.moveToNext()) {
            String name = cursor.getString(nameIdx);
            String bd = cursor.getString(dataIdx);
            String id = cursor.getString(idIdx);
            String lk = cursor.getString(lookupIdx);

            // Birthdays the parser returns null for are skipped, so those contacts never appear as
            // upcoming.
            Date date = dateParser.parseDate(bd);
            if(date != null) {

                contacts.add(new Contact(id, lk, name, date));
            }
        }

        cursor.close();
        return contacts;
    }

    /**
     * Selects birthday event rows: the MIME type is bound as an argument, and the birthday type
     * constant is written into the selection.
     */
    private Cursor getBDCursor() {
        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                new String[]{
                                        ContactsContract.Data.RAW_CONTACT_ID
                                        , ContactsContract.Data.LOOKUP_KEY
                                        , ContactsContract.Contacts.DISPLAY_NAME
                                        , ContactsContract.CommonDataKinds.Event.START_DATE}
                                , ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY
                                , new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE}
                                , null);
    }



    /**
     * A contact counts when its birthday's day of year, taken in this year, lies between today and
     * today plus days, inclusive: today 100 with days 7 accepts 100 through 107. A day before today
     * counts as that day in the next year, so the window goes on past the year's end. Any exception
     * yields an empty list.
     */
    public Iterable<Contact> getContactsWithUpcomingBirthdays(final int days) {
        Iterable<Contact> upcomingBDs;

        try {
            List<Contact> allBDs = getAllContactsWithBirthdays();

            // One Calendar is reused, first for today's values and then for every contact inside
            // the predicate.
            final Calendar instance = Calendar.getInstance();
            final int todayDayOfYear = instance.get(Calendar.DAY_OF_YEAR);
            final int thisYear = instance.get(Calendar.YEAR);

            // Iterables.filter returns a lazy view, so the predicate runs again on each iteration:
            // once in fillContactDetails and again whenever the caller iterates.
            upcomingBDs = Iterables.filter(allBDs, new Predicate<Contact>() {
                @Override
                public boolean apply(Contact contact) {
                    instance.setTime(contact.getBirthday());
                    // Moving the birthday into this year makes its day of year comparable with
                    // today; a Feb 29 birthday in a non-leap year rolls to Mar 1 under the default
                    // lenient calendar.
                    instance.set(Calendar.YEAR, thisYear);
                    int bdDay = instance.get(Calendar.DAY_OF_YEAR);
                    if (bdDay < todayDayOfYear) {
                        // Adds this year's length so the window wraps: today 360 in a 365-day
                        // year, a birthday on day 3 becomes 368, and with days 10 the limit 370
                        // accepts it.
                        bdDay += instance.getActualMaximum(Calendar.DAY_OF_YEAR);
                    }
                    if(todayDayOfYear + days >= bdDay && todayDayOfYear <= bdDay) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            fillContactDetails(upcomingBDs);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to get Upcoming birthdays");
            Util.sendExceptionToAnalytics(context, e);

            upcomingBDs = new ArrayList<>();
        }

        return upcomingBDs;
    }       

}
