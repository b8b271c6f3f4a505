// Stand-in for Google Analytics v3 EasyTracker: writes activity starts, stops and hits to the log.
package com.google.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import java.util.Map;

public class p {
    private static final p INSTANCE = new p();

    public static p a(Context context) {
        return INSTANCE;
    }

    public void a(Activity activity) {
        Log.i("GAV3", "activityStart " + activity.getClass().getName());
    }

    public void b(Activity activity) {
        Log.i("GAV3", "activityStop " + activity.getClass().getName());
    }

    public void a(Map<String, String> hit) {
        Log.i("GAV3", "send " + hit);
    }
}
