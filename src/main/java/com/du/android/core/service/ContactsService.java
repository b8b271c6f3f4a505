/*
 * Keeps birthday tasks in step with the device contacts through a daily repeating alarm that
 * starts this IntentService with the schedule action. checkServiceState reads the birthday
 * reminder preference to decide whether to arm the alarm or cancel it. Cancelling also deletes the
 * stored birthdays and asks the task list and widgets to refresh. Each delivered intent is handled
 * on the service's worker thread, where the storage and managers built in onCreate turn upcoming
 * contact birthdays into tasks that replace the stored ones.
 */
package com.du.android.core.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.du.android.core.ContactsManager;
import com.du.android.core.DuApplication;
import com.du.android.core.TaskManager;
import com.du.android.core.broadcast.CommonBroadcasts;
import com.du.android.core.model.BirthdayTask;
import com.du.android.core.model.Contact;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.util.Calendar;

public class ContactsService extends IntentService {

    public static final String ACTION_SCHEDULE_BIRTHDAYS = "com.du.android.core.action.SCHEDULE_BIRTHDAYS";
    private static final String LOG_TAG = "ContactsService";

    private TaskStorage storage;
    private TaskManager taskManager;
    private ContactsManager contactsManager;

    public ContactsService() {
        super("BirthdaysScheduleService");
    }

    public static void checkServiceState(Context context) {
        if (DuApplication.isBirthdayReminderEnabled(context)) {
            startService(context);
        } else {
            stopService(context);
        }
    }

    /**
     * startService and stopService both build their PendingIntent here, with the same component,
     * action and request code 38, so that cancel matches the alarm that setRepeating armed.
     */
    private static PendingIntent createStartIntent(Context context) {
        Intent intent = new Intent(context, ContactsService.class);
        intent.setAction(ACTION_SCHEDULE_BIRTHDAYS);
        return PendingIntent.getService(context, 38, intent, 0);
    }

    private void scheduleBirthdays() {
        Log.d(LOG_TAG, "Scheduling birthdays....");

        ImmutableList contacts = FluentIterable.from(this.contactsManager.getContactsWithUpcomingBirthdays(0)).transform(new Function<Contact, BirthdayTask>() {
            @Override
            public BirthdayTask apply(Contact input) {
                return new BirthdayTask(input);
            }
        }).toList();

        // Old birthdays are deleted only when new ones were found, so an empty result from the
        // contacts leaves the previously stored birthday tasks in place and sends no refresh.
        if (contacts.size() > 0) {
            Log.d(LOG_TAG, "Got birthdays from contacts to save: " + contacts.size());
            this.storage.deleteBirthdays();
            this.taskManager.saveTasks(contacts);
            CommonBroadcasts.sendRefreshTaskListLocal(this);
        }

    }

    /**
     * Runs the same scheduling work once, right away, without arming or cancelling the alarm.
     */
    public static void scheduleBirthdaysNow(Context context) {
        Intent intent = new Intent(context, ContactsService.class);
        intent.setAction(ACTION_SCHEDULE_BIRTHDAYS);
        context.startService(intent);
    }

    public static void startService(Context context) {
        Log.i(LOG_TAG, "Starting and scheduling to repeat ContactsService");
        Calendar calendar = Calendar.getInstance();
        // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND, so the first trigger
        // is today at 00:05:00. When that time has already passed, AlarmManager delivers it at
        // once and then repeats every INTERVAL_DAY. The type 0 passed to setRepeating is
        // RTC_WAKEUP.
        calendar.set(11, 0);
        calendar.set(12, 5);
        calendar.set(13, 0);
        PendingIntent pendingIntent = createStartIntent(context);
        ((AlarmManager) context.getSystemService("alarm")).setRepeating(0, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void stopService(Context context) {
        Log.i(LOG_TAG, "Cancelling scheduling of ContactsService");
        PendingIntent pendingIntent = createStartIntent(context);
        ((AlarmManager) context.getSystemService("alarm")).cancel(pendingIntent);
        StorageFactory.createStorage(context).deleteBirthdays();
        CommonBroadcasts.sendRefreshTaskListLocal(context);
        CommonBroadcasts.sendRefreshWidgets(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.storage = StorageFactory.createStorage(this);
        this.taskManager = new TaskManager(this);
        this.contactsManager = new ContactsManager(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Ignores a null intent, which a restarted service can receive, and any intent with
        // another action.
        if (intent != null && ACTION_SCHEDULE_BIRTHDAYS.equals(intent.getAction())) {
            scheduleBirthdays();
        }
    }

}
