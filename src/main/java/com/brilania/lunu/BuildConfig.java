package com.brilania.lunu;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
