/*
 * Holds the app's custom permission name as a string constant.
 */
package com.du.android.more;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.du.android.permission.MAPS_RECEIVE";
    }
}
