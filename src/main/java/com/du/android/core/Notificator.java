/*
 * Builds and posts a task reminder notification whose buttons and dismissal send broadcasts to
 * TaskActionsReceiver. sendNotification picks what a tap opens; createBaseNotification adds the
 * title and icons, then either birthday actions (call, message, done) or regular actions (done and
 * two snooze lengths), then the delete intent. The notification id and several request codes come
 * from task.hashCode(), which is also the id ReminderScheduler cancels with. After posting, sound
 * and vibration follow the user's settings, and the screen is briefly woken if it was off.
 */
package com.du.android.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;

import com.du.android.core.broadcast.TaskActionsReceiver;
import com.du.android.core.model.BirthdayTask;
import com.du.android.core.model.Task;
import com.du.android.core.util.Util;

public class Notificator {

  private static final String LOG_TAG = "Notificator";
  private static int icon = R.drawable.ic_du_notification;

  private static PendingIntent buildDeleteIntent(Context context, Task task) {
    final Intent deleteIntent = new Intent(context, TaskActionsReceiver.class);
    deleteIntent.setAction("com.du.notification.dismiss");
    deleteIntent.putExtra("com.du.task.parcel", task);
    // Request code is the task hash, and FLAG_UPDATE_CURRENT refreshes the task extra in any
    // matching earlier intent.
    return PendingIntent.getBroadcast(context, task.hashCode(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private static void buildBirthdayNotificationActions(Context context, BirthdayTask birthdayTask, NotificationCompat.Builder nb) {
    Log.d(LOG_TAG, "Building notification actions for birthday task " + birthdayTask.getText());
    // The call action appears only when the contact has a primary phone.
    if (birthdayTask.getContact().getPrimaryPhone() != null) {
      Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
      phoneIntent.setData(Uri.parse("tel:" + birthdayTask.getContact().getPrimaryPhone()));
      // The dial and message intents share this request code, but their actions differ (dial
      // versus chooser), so the system keeps them as separate PendingIntents.
      PendingIntent phonePI =
          PendingIntent.getActivity(context, birthdayTask.hashCode(), phoneIntent,
              PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
      nb.addAction(com.du.android.core.R.drawable.ic_action_device_access_call, context.getString(R.string.call), phonePI);
    }

    // Create intent to message this person
    Intent sendIntent = ContactsManager.createSendTextIntent(birthdayTask, context);
    sendIntent = Intent.createChooser(sendIntent, context.getString(R.string.bd_chooser_title));

    PendingIntent sendPI =
        PendingIntent.getActivity(context, birthdayTask.hashCode(), sendIntent,
            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
    nb.addAction(R.drawable.ic_action_social_chat, context.getString(R.string.bd_action_text), sendPI);
    // Passed as the extra value under the done key, the same value regular tasks use.
    int action = 2;

    nb.addAction(R.drawable.ic_action_navigation_accept, context.getString(R.string.done),
        createActionIntent(context, birthdayTask, "com.du.task.parcel.done", action));
  }

  private static void buildNotificationActions(Context context, Task task, NotificationCompat.Builder builder) {
    // Needs at least two entries; only times[0] and times[1] become snooze buttons.
    int[] times = Util.getTotalSnoozeMinutes(context);
    int action = 2;
    builder.addAction(R.drawable.ic_done_white_18dp, context.getString(R.string.done),
        createActionIntent(context, task, "com.du.task.parcel.done", action));
    // The snooze minutes are the extra value, so the two snooze buttons differ in request code by
    // the gap between their minutes.
    action = times[0];
    builder.addAction(R.drawable.ic_snooze_white_18dp, Util.formatSnoozeInt(context, times[0]),
        createActionIntent(context, task, "com.du.task.parcel.snoozetime", action));
    action = times[1];
    builder.addAction(R.drawable.ic_snooze_white_18dp, Util.formatSnoozeInt(context, times[1]),
        createActionIntent(context, task, "com.du.task.parcel.snoozetime", action));

    // Address takes precedence over due date as the text line.
    if (task.getAddress() != null) {
      builder.setContentText(task.getAddressString());
    } else if (task.getDue() != null) {
      // Shows the date with abbreviated weekday and month, and no time.
      builder.setContentText(DateUtils
          .formatDateTime(context, task.getDue().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
              | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
    } else {// Don't think this will ever happen but for robustness
      builder.setContentText("");
    }
  }

  private static PendingIntent createActionIntent(final Context context, final Task task, final String actionKey,
      final int actionValue) {
    Log.d(LOG_TAG, "Creating Pending intent with extra key " + actionKey + " and value " + actionValue);

    final Intent taskActionIntent = new Intent(context, TaskActionsReceiver.class);
    taskActionIntent.putExtra("com.du.task.parcel", task);
    taskActionIntent.putExtra(actionKey, actionValue);
    // Request code is task hash plus key hash plus value, so the done and snooze actions of one
    // task get different codes; FLAG_CANCEL_CURRENT drops an earlier intent with the same code.
    // Example: snoozes of 10 and 30 minutes give codes 20 apart. The int sum may wrap around on
    // overflow.
    return PendingIntent.getBroadcast(context, task.hashCode() + actionKey.hashCode() + actionValue, taskActionIntent,
        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
  }

  private static NotificationCompat.Builder createBaseNotification(Context context, Task task, boolean high, PendingIntent
      pendingIntent) {
    // Decoded from resources on every notification.
    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    NotificationCompat.Builder nb = new NotificationCompat.Builder(context).setContentTitle(task.getText()).setSmallIcon(icon).setLargeIcon(largeIcon)
        .setContentIntent(pendingIntent).setAutoCancel(true);

    if (task instanceof BirthdayTask) {
      buildBirthdayNotificationActions(context, (BirthdayTask) task, nb);
    } else {
      buildNotificationActions(context, task, nb);
    }
    nb.setDeleteIntent(buildDeleteIntent(context, task));
    return nb;
  }

  /**
   * Only when the screen is off, a full wake lock with ACQUIRE_CAUSES_WAKEUP turns the display on
   * and is released after 1000 ms; ON_AFTER_RELEASE keeps it lit a little longer. Any exception is
   * swallowed, so the notification already posted is unaffected.
   */
  private static void lightUpScreen(Context context) {
    try {
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      boolean screenOn = powerManager.isScreenOn();
      if (!screenOn) {
        PowerManager.WakeLock wl =
            powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                "MyLock");
        wl.acquire(1000);
      }
    } catch (Exception e) {
      // If even this failed, make no effect
    }
  }

  public static void sendNotification(Context context, Task task, boolean highPriority) {
    Intent notificationIntent = null;
    // Birthday taps open the task list; other tasks open their detail screen.
    if (task instanceof BirthdayTask) {
      notificationIntent = new Intent(context, TaskListActivity.class);
    } else {
      notificationIntent = new Intent(context, TaskDetailActivity.class);
    }
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    notificationIntent.putExtra("com.du.task.parcel", task);
    // Marks the launch as coming from a notification, next to the task parcel.
    notificationIntent.putExtra("com.du.task.parcel.from.notification", true);

    // FLAG_UPDATE_CURRENT with the task hash means a newer notification for the same task
    // refreshes the extras of the tap intent.
    PendingIntent mainActivityPI =
        PendingIntent.getActivity(context, task.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    // Manage all builder arguments
    NotificationCompat.Builder nb = createBaseNotification(context, task, highPriority, mainActivityPI);
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification n = nb.build();
    // By default notification supports these
    n.defaults = Notification.DEFAULT_LIGHTS;
    n.flags |= Notification.FLAG_AUTO_CANCEL;

    setNotificationSound(n, context);
    // With the task hash as id, a later notification for the same task replaces the earlier one
    // instead of stacking.
    nm.notify(task.hashCode(), n);
    lightUpScreen(context);
  }

  private static void setNotificationSound(Notification n, Context context) {
    SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(context);

    boolean isNotificationEnabled = saved.getBoolean("notifications_enabled", true);
    String notificationsRingtone = saved.getString("notifications_ringtone", "content://settings/system/notification_sound");
    boolean shouldNotificationVibrate = saved.getBoolean("notifications_vibrate", true);

    // With notifications disabled, neither sound nor vibration is set, but the notification is
    // still posted with lights.
    if (isNotificationEnabled) {
      n.sound = Uri.parse(notificationsRingtone);
      if (shouldNotificationVibrate) {
        // Vibrate pattern: wait 0 ms, vibrate 500, pause 500, vibrate 800, played once.
        n.vibrate = new long[] { 0, 500, 500, 800 };
      }
    }
  }
}
