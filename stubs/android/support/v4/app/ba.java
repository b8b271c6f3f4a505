// Stand-in for support-v4's NavUtils, handing on to it.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class ba {
    /** navigateUpTo(Activity, Intent) */
    public static void b(Activity activity, Intent upIntent) {
        NavUtils.navigateUpTo(activity, upIntent);
    }
}
