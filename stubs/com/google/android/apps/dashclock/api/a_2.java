// Stand-in for DashClock's DashClockExtension: a Service the host drives through initialize/update.
package com.google.android.apps.dashclock.api;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public abstract class a_2 extends Service {
    public static final int UPDATE_REASON_SCREEN_ON = 5;

    private BroadcastReceiver screenOnReceiver;
    private ExtensionData publishedData;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        setUpdateWhenScreenOn(false);
        super.onDestroy();
    }

    protected void onInitialize(boolean isReconnect) {
    }

    protected abstract void onUpdateData(int reason);

    /** Called by the host when it connects. */
    public void initialize(boolean isReconnect) {
        onInitialize(isReconnect);
    }

    /** Called by the host to ask for new data. */
    public void update(int reason) {
        onUpdateData(reason);
    }

    protected final void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
        if (updateWhenScreenOn && screenOnReceiver == null) {
            screenOnReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onUpdateData(UPDATE_REASON_SCREEN_ON);
                }
            };
            registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        } else if (!updateWhenScreenOn && screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver);
            screenOnReceiver = null;
        }
    }

    protected final void publishUpdate(ExtensionData data) {
        publishedData = data;
    }

    public ExtensionData getPublishedData() {
        return publishedData;
    }
}
