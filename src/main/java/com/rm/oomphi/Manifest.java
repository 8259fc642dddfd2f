package com.rm.oomphi;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Custom permission string used to receive push messages.
   */
  public static final class permission {
    /**
     * Permission to receive remote notifications from the Google Play Services
     * server.
     */
    public static final String C2D_MESSAGE = "com.rm.oomphi.permission.C2D_MESSAGE";
  }
}
