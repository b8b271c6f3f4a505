// Stand-in for GooglePlayServicesUtil: no Play services to ask here, so they are reported available (0, SUCCESS).
package com.google.android.gms.common;

import android.content.Context;

public class g {
    public static int a(Context context) {
        return 0;
    }
}
