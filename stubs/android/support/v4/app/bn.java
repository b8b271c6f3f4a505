// Stand-in for support-v4's NotificationCompat.Builder, handing on to it.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class bn {
    private final NotificationCompat.Builder builder;

    public bn(Context context) {
        builder = new NotificationCompat.Builder(context);
    }

    public bn a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public bn a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public bn a(Bitmap largeIcon) {
        builder.setLargeIcon(largeIcon);
        return this;
    }

    public bn a(PendingIntent contentIntent) {
        builder.setContentIntent(contentIntent);
        return this;
    }

    public bn a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public bn a(int icon, CharSequence title, PendingIntent intent) {
        builder.addAction(icon, title, intent);
        return this;
    }

    public bn b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public bn b(PendingIntent deleteIntent) {
        builder.setDeleteIntent(deleteIntent);
        return this;
    }

    public Notification a() {
        return builder.build();
    }
}
