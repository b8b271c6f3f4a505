/*
 * Listens for the refresh broadcast that DuExtension registers and forces the extension to
 * republish its data whenever a broadcast arrives.
 */
package com.du.android.core.dashclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class TaskChangeReceiver extends BroadcastReceiver {
    final DuExtension extension;

    TaskChangeReceiver(DuExtension extension) {
        this.extension = extension;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DuExtension", "Received task changed broadcast");
        // The reason code 0 is passed, though onUpdateData ignores its argument.
        extension.onUpdateData(0);
    }
}
