package com.handmark.tweetcaster.dev;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.handmark.tweetcaster";
  public final static String BUILD_TYPE = "market";
  public final static String FLAVOR = "free";
  public final static int VERSION_CODE = 122;
  public final static String VERSION_NAME = "9.2.6";
  public final static String FLURRY_KEY = "YOUR_FLURRY_KEY";
  public final static boolean AMAZON = false;
  public final static boolean PINK = false;
  public final static boolean PREMIUM = false;
}
