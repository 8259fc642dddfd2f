package com.rm.oomphi;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
