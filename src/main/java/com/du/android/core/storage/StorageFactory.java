/*
 * Creates the preference-backed TaskStorage, always bound to the application context.
 */
package com.du.android.core.storage;

import android.content.Context;

public class StorageFactory {
	
    public static TaskStorage createStorage(Context context) {
        return new PrefTaskStorage(context.getApplicationContext());
    }
}
