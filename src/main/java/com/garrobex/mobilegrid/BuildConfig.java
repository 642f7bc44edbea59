package com.garrobex.mobilegrid;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.garrobex.mobilegrid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cih";
  public static final int VERSION_CODE = 1775;
  public static final String VERSION_NAME = "6.1.67 [cih_main]";
  public static final boolean isGPlayVersion = true;
  public static final String CIH_DOMAIN = "sync-host.example";
  public static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
  public static final String ENCRYPT_INIT_VECTOR = "YOUR_IV_HERE";
}
