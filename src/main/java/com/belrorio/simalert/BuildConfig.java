package com.belrorio.simalert;

// Fields from default config.
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
}
