/*
 * Declares a permission name as a constant in a nested permission class.
 */
package com.du.android.core;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.du.android.permission.MAPS_RECEIVE";
  }
}
