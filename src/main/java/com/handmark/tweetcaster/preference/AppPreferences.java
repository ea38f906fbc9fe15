/*
 * Holds the app's global settings in static fields, read once from the default SharedPreferences
 * when the class is first used, and offers typed get/put wrappers over that same store. Each mode
 * setting is stored as a string and mapped by an updateX method to one of the int constants
 * declared here, so callers compare against constants rather than raw strings. The updateX methods
 * are package-visible, so a cached value can be refreshed after its stored string changes. Other
 * settings, such as the trends location, upload and read-later services and the consent fields,
 * are read straight from the store on every call. Keys are either literal strings or string
 * resource ids resolved through the application context, optionally followed by a numeric id.
 */
package com.handmark.tweetcaster.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.utils.ThemesHelper;

public class AppPreferences {

  /**
   * Upload service codes returned by getPhotoService and getVideoService; the numbers only
   * identify a service and carry no order.
   */
  public final static int TWITRPIX = 5000;
  public final static int YOUTUBE = 1000;
  public final static int YFROG = 2000;
  public final static int MOBYPICTURE = 3000;
  public final static int IMGUR = 4000;
  public final static int TWITTER = 6000;
  public final static int TWITTER_VIDEO = 7000;

  /**
   * Read-later codes chosen so getReadLaterService can add them up and still tell one service from
   * a mix: 10, 100 and 200 give the sums 110, 210, 300 and 310, and none of these equals a single
   * code.
   */
  public final static int READABILITY = 200;
  public final static int POCKET = 100;
  public final static int INSTAPAPER = 10;

  /**
   * URL shortener codes returned by getShortenUrlService.
   */
  public final static int TCO = 100;
  public final static int ISGD = 200;
  public final static int BITLY = 300;

  public final static int MARKER_MODE_NONE = 100;
  public final static int MARKER_MODE_TWEETCASTER = 200;
  public final static int MARKER_MODE_TWEETMARKER = 300;

  public static final int AVATARS_MODE_SQUARE = 100;
  public static final int AVATARS_MODE_ROUND = 200;
  public static final int AVATARS_MODE_HIDE = 300;

  public static final int DATE_FORMAT_MODE_RELATIVE = 100;
  public static final int DATE_FORMAT_MODE_ABSOLUTE = 200;
  public static final int DATE_FORMAT_MODE_OPTIMAL = 300;

  public static final int NAMES_DISPLAY_MODE_USERNAME = 100;
  public static final int NAMES_DISPLAY_MODE_FULLNAME = 200;
  public static final int NAMES_DISPLAY_MODE_BOTH = 300;

  public static final int PREVIEWS_MODE_NONE = 100;
  public static final int PREVIEWS_MODE_SMALL = 200;
  public static final int PREVIEWS_MODE_LARGE = 300;

  /**
   * Cached values filled by the static block; they are package-visible, so code in this package
   * can overwrite them without going through the store.
   */
  static float fontSizeMultiplier;
  static boolean usePullToRefresh;
  static boolean showNamesInZipItItems;
  static boolean tabletUI;
  private static final boolean largeScreen;

  /**
   * Points subtracted from every tablet font size; it stays 0 unless the static block finds a
   * large, not extra-large, screen.
   */
  private static float tabletFontSizeModifier = 0;
  private static long updatePeriod;
  private static int markerMode;
  private static int previewsMode;
  private static int namesDisplayMode;
  private static int dateFormatMode;
  private static int messagesToLoad;
  private static int avatarsMode;
  /**
   * Holds -1 only until the static block calls updateTheme.
   */
  private static int theme = -1;

  /**
   * These two must stay declared above the static block, because static initializers run in text
   * order; moved below it, they would still be null when the block reads preferences.
   */
  private static final Context appContext = TweetCasterApplication.getApplication();
  private static final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

  static {
    // Each updateX call parses the stored string into its cached mode; the second argument is the
    // value used when the key was never saved.
    updateMarkerMode(AppPreferences.getString(R.string.key_sync_with, "0"));
    updatePreviewsMode(AppPreferences.getString(R.string.key_previews_mode, appContext.getString(R.string.key_previews_mode_large)));
    updateNamesDisplayMode(AppPreferences.getString(R.string.key_title_name_display_type, "0"));
    updateDateFormatMode(AppPreferences.getString(R.string.key_date_format_options, "2"));
    updateUpdatePeriod(AppPreferences.getString(R.string.key_timer_interval, "5"));
    updateAvatarsMode(AppPreferences.getString(R.string.key_avatars_mode, "square"));
    updateCountToLoad(AppPreferences.getString(R.string.key_messages_to_load_options, "50"));

    // Stored as a whole percentage; the float cast happens before the division, so 150 becomes 1.5
    // rather than integer 1.
    fontSizeMultiplier = (float) AppPreferences.getInt(R.string.key_font_size_options, 100) / 100;
    usePullToRefresh = AppPreferences.getBoolean(R.string.key_use_pull_to_refresh, true);
    showNamesInZipItItems = AppPreferences.getBoolean(R.string.key_zipit_show_names, false);

    // The mask keeps only the screen-size bits of screenLayout.
    int screenLayout = appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    // The tablet layout is used on large and extra-large screens unless the user forces the phone
    // layout.
    tabletUI = (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE)
        && !AppPreferences.getBoolean(R.string.key_force_phone_ui, false);
    // Only plain large screens get the font reduction; extra-large screens keep the full sizes.
    largeScreen = screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE;
    if (largeScreen) {
      tabletFontSizeModifier = 3f;
    }

    // Runs last, once prefs and appContext are ready, and replaces the -1 placeholder.
    updateTheme();
  }

  public static float getFontSizeMultiplier() {
    return fontSizeMultiplier;
  }

  /**
   * Each base size is scaled by the user multiplier, then reduced on large screens: with
   * multiplier 1.2 on a large screen, 18 * 1.2 - 3 = 18.6.
   */
  public static float getTabletFontSizeLarge() {
    return 18 * fontSizeMultiplier - tabletFontSizeModifier;
  }

  public static float getTabletFontSizeExtraLarge() {
    return 20 * fontSizeMultiplier - tabletFontSizeModifier;
  }

  public static float getTabletFontSizeMedium2() {
    return 16 * fontSizeMultiplier - tabletFontSizeModifier;
  }

  public static float getTabletFontSizeMedium() {
    return 14 * fontSizeMultiplier - tabletFontSizeModifier;
  }

  public static float getTabletFontSizeSmall() {
    return 12 * fontSizeMultiplier - tabletFontSizeModifier;
  }

  public static boolean isUsePullToRefresh() {
    return usePullToRefresh;
  }

  public static int getCountToLoad() {
    return messagesToLoad;
  }

  /**
   * Only the four listed strings are recognised; any other value leaves messagesToLoad unchanged,
   * and it is 0 if no valid value was ever set.
   */
  static void updateCountToLoad(final String newCountToLoadString) {
    switch (newCountToLoadString) {
    case "10":
      messagesToLoad = 10;
      break;
    case "200":
      messagesToLoad = 200;
      break;
    case "100":
      messagesToLoad = 100;
      break;
    case "50":
      messagesToLoad = 50;
      break;
    }
  }

  public static int getPreviewsMode() {
    return previewsMode;
  }

  static void updatePreviewsMode(final String newModeString) {
    // Compared with resource strings; anything that is neither the none value nor the small value,
    // including an unknown one, selects the large mode.
    if (newModeString.equals(appContext.getString(R.string.key_previews_mode_none))) {
      previewsMode = PREVIEWS_MODE_NONE;
    } else if (newModeString.equals(appContext.getString(R.string.key_previews_mode_small))) {
      previewsMode = PREVIEWS_MODE_SMALL;
    } else {
      previewsMode = PREVIEWS_MODE_LARGE;
    }
  }

  public static int getNamesDisplayMode() {
    return namesDisplayMode;
  }

  static void updateNamesDisplayMode(final String newModeString) {
    // The stored default "0" means both names; any value other than "0" or "1" falls to the full
    // name.
    switch (newModeString) {
    case "0":
      namesDisplayMode = NAMES_DISPLAY_MODE_BOTH;
      break;
    case "1":
      namesDisplayMode = NAMES_DISPLAY_MODE_USERNAME;
      break;
    default:
      namesDisplayMode = NAMES_DISPLAY_MODE_FULLNAME;
      break;
    }
  }

  public static int getDateFormatMode() {
    return dateFormatMode;
  }

  static void updateDateFormatMode(final String newModeString) {
    // Unknown values, like the stored default "2", give the optimal format.
    switch (newModeString) {
    case "0":
      dateFormatMode = DATE_FORMAT_MODE_RELATIVE;
      break;
    case "1":
      dateFormatMode = DATE_FORMAT_MODE_ABSOLUTE;
      break;
    default:
      dateFormatMode = DATE_FORMAT_MODE_OPTIMAL;
      break;
    }
  }

  public static int getAvatarsMode() {
    return avatarsMode;
  }

  static void updateAvatarsMode(final String newModeString) {
    // Only "hide" and "round" are special; every other string, including the "square" default,
    // gives square avatars.
    switch (newModeString) {
    case "hide":
      avatarsMode = AVATARS_MODE_HIDE;
      break;
    case "round":
      avatarsMode = AVATARS_MODE_ROUND;
      break;
    default:
      avatarsMode = AVATARS_MODE_SQUARE;
      break;
    }
  }

  public static boolean isShowNamesInZipItItems() {
    return showNamesInZipItItems;
  }

  public static boolean isTabletUI() {
    return tabletUI;
  }

  public static boolean isLargeScreen() {
    return largeScreen;
  }

  public static int getTheme() {
    return theme;
  }

  static void updateTheme(final String prefValue) {
    // Integer.parseInt throws NumberFormatException on a non-numeric value; ThemesHelper turns the
    // number into the theme that is cached.
    theme = ThemesHelper.getAppConfiguredTheme(Integer.parseInt(prefValue));
  }

  static void updateTheme() {
    // Uses the literal key "theme" with default "3", the same key and default as
    // getIntegerThemeType, so both read one stored value.
    updateTheme(AppPreferences.getString("theme", "3"));
  }

  public static long getUpdatePeriod() {
    return updatePeriod;
  }

  static void updateUpdatePeriod(final String prefValue) {
    // The stored string is an index into the timer_values resource array, not a duration; the
    // entry is in seconds and is multiplied by 1000 to give milliseconds. The default "5" picks
    // the sixth entry, and a non-numeric value or an index past the end of the array throws.
    updatePeriod = appContext.getResources().getIntArray(R.array.timer_values)[Integer.parseInt(prefValue)] * 1000;
  }

  public static int getMarkerMode() {
    return markerMode;
  }

  static void updateMarkerMode(final String newModeString) {
    // The stored default "0" falls to none, as does any unknown value.
    switch (newModeString) {
    case "1":
      AppPreferences.markerMode = MARKER_MODE_TWEETCASTER;
      break;
    case "2":
      AppPreferences.markerMode = MARKER_MODE_TWEETMARKER;
      break;
    default:
      AppPreferences.markerMode = MARKER_MODE_NONE;
      break;
    }
  }

  public static boolean isUseExternalBrowser() {
    // The stored flag means the internal browser, so it is negated; when the flag is unset, the
    // internal browser is used.
    return !AppPreferences.getBoolean("internal_browser_option", true);
  }

  public static void setTrendsLocation(long woeid, String name) {
    // Id 1 is treated as the default location: instead of storing it, both keys are removed, so
    // the getters fall back to 1 and the worldwide label.
    if (woeid == 1) {
      remove("trends_place_id");
      remove("trends_place_name");
    } else {
      putLong("trends_place_id", woeid);
      putString("trends_place_name", name);
    }
  }

  public static long getTrendsLocationId() {
    return getLong("trends_place_id", 1);
  }

  public static String getTrendsLocationName() {
    return getString("trends_place_name", appContext.getString(R.string.worldwide));
  }

  public static int getShortenUrlService() {
    // The default label sits just above case "0", so any unknown value falls through into that
    // case and returns TCO.
    switch (getString(R.string.key_shorten_service, "0")) {
    default:
    case "0":
      return TCO;

    case "1":
      return BITLY;

    case "2":
      return ISGD;
    }
  }

  public static int getPhotoService() {
    // As above, an unknown value falls through the default label into case "9" and returns
    // TWITTER.
    switch (getString(R.string.key_image_service, "9")) {
    case "8":
      return TWITRPIX;

    default:
    case "9":
      return TWITTER;

    case "7":
      return MOBYPICTURE;

    case "5":
      return IMGUR;

    case "1":
      return YFROG;
    }
  }

  public static int getVideoService() {
    return YOUTUBE;
  }

  public static int getReadLaterService() {
    // Each service with a non-empty login or token adds its code; for example, INSTAPAPER plus
    // POCKET gives 110.
    int service = 0;
    if (getString(R.string.key_instapaper_login, "").length() > 0) {
      service += INSTAPAPER;
    }
    if (getString(R.string.key_pocket_access_token, "").length() > 0) {
      service += POCKET;
    }
    if (getString(R.string.key_readability_login, "").length() > 0) {
      service += READABILITY;
    }

    // A code is returned only when exactly one service is set up; a mix such as 110, or no service
    // at all, gives 0.
    if (!((service == INSTAPAPER) || (service == POCKET) || (service == READABILITY))) {
      service = 0;
    }

    return service;
  }

  /**
   * The stored theme number itself (the "theme" preference), as the ad views use it.
   */
  public static int getIntegerThemeType() {
    return Integer.parseInt(getString("theme", "3"));
  }

  /**
   * The theme number saved at the last start; the current one until a start has saved it.
   */
  public static Integer getPreviousThemeType() {
    return getInt("previous_theme_type", getIntegerThemeType());
  }

  public static void savePreviousThemeType(int themeType) {
    putInt("previous_theme_type", themeType);
  }

  /*
   * CCPA consent
   */
  public static boolean isCCPAAccepted() {
    return getBoolean("ccpa_accepted", false);
  }

  public static void setCCPAAccepted() {
    putBoolean("ccpa_accepted", true);
  }

  public static void setCCPADialogShown() {
    putBoolean("ccpa_dialog_shown", true);
  }

  public static void setCCPADialogHidden() {
    putBoolean("ccpa_dialog_shown", false);
  }

  public static boolean isCCPAFlagOPTOUT() {
    return getBoolean("ccpa_opt_out", false);
  }

  public static void setCCPAOptOutFlag(boolean optOut) {
    putBoolean("ccpa_opt_out", optOut);
  }

  public static String getCurrentGAID() {
    return getString("ccpa_current_gaid", "");
  }

  public static void setCurrentGAID(String gaid) {
    putString("ccpa_current_gaid", gaid);
  }

  public static String getPrevGAID() {
    return getString("ccpa_prev_gaid", "");
  }

  /**
   * The current GAID becomes the previous one.
   */
  public static void setPrevGAID() {
    putString("ccpa_prev_gaid", getCurrentGAID());
  }

  public static String getCCPAUniqueId() {
    return getString("ccpa_unique_id", "");
  }

  public static void saveCCPAUniqueId(String id) {
    putString("ccpa_unique_id", id);
  }

  public static void setLastCCPAGetApiLastFiredTime(String time) {
    putString("ccpa_api_last_fired_time", time);
  }

  public static int getPrivacyPolicyVersion() {
    return getInt("privacy_policy_version", 0);
  }

  public static void setPrivacyPolicyVersion(int version) {
    putInt("privacy_policy_version", version);
  }

  public static void setPrivacyPolicyVersionUpdate(boolean updated) {
    putBoolean("privacy_policy_version_update", updated);
  }

  /*
   * preferences keys/id operations
   */
  public static boolean contains(String key) {
    return prefs.contains(key);
  }

  public static boolean contains(int keyId) {
    return contains(appContext.getString(keyId));
  }

  public static void remove(String key) {
    prefs.edit().remove(key).apply();
  }

  public static void remove(int keyId) {
    remove(appContext.getString(keyId));
  }

  /**
   * An id-suffixed key is the resource string followed by the id, so key "k" with id 42 becomes
   * "k42"; the same rule holds in the get and put overloads below.
   */
  public static void remove(int keyId, long id) {
    remove(appContext.getString(keyId) + id);
  }

  /*
   * preferences String access
   */
  public static String getString(int keyId, long id, String defaultValue) {
    return getString(appContext.getString(keyId) + id, defaultValue);
  }

  public static String getString(int keyId, String defaultValue) {
    return getString(appContext.getString(keyId), defaultValue);
  }

  public static String getString(String key, String defaultValue) {
    return prefs.getString(key, defaultValue);
  }

  public static void putString(int keyId, long id, String newValue) {
    putString(appContext.getString(keyId) + id, newValue);
  }

  public static void putString(int keyId, String newValue) {
    putString(appContext.getString(keyId), newValue);
  }

  public static void putString(String key, String newValue) {
    // apply() updates the in-memory store at once and writes to disk in the background, so a read
    // straight after the put already sees the new value.
    prefs.edit().putString(key, newValue).apply();
  }

  /*
   * preferences boolean access
   */
  public static boolean getBoolean(int keyId, long id, boolean defaultValue) {
    return getBoolean(appContext.getString(keyId) + id, defaultValue);
  }

  public static boolean getBoolean(int keyId, boolean defaultValue) {
    return getBoolean(appContext.getString(keyId), defaultValue);
  }

  public static boolean getBoolean(String key, boolean defaultValue) {
    return prefs.getBoolean(key, defaultValue);
  }

  public static void putBoolean(int keyId, long id, boolean newValue) {
    putBoolean(appContext.getString(keyId) + id, newValue);
  }

  public static void putBoolean(int keyId, boolean newValue) {
    putBoolean(appContext.getString(keyId), newValue);
  }

  public static void putBoolean(String key, boolean newValue) {
    prefs.edit().putBoolean(key, newValue).apply();
  }

  /*
   * preferences int access
   */
  public static int getInt(int keyId, int defaultValue) {
    return getInt(appContext.getString(keyId), defaultValue);
  }

  public static int getInt(String key, int defaultValue) {
    return prefs.getInt(key, defaultValue);
  }

  public static void putInt(int keyId, int newValue) {
    putInt(appContext.getString(keyId), newValue);
  }

  public static void putInt(String key, int newValue) {
    prefs.edit().putInt(key, newValue).apply();
  }

  /*
   * preferences long access
   */
  public static long getLong(int keyId, long defaultValue) {
    return getLong(appContext.getString(keyId), defaultValue);
  }

  public static long getLong(String key, long defaultValue) {
    return prefs.getLong(key, defaultValue);
  }

  public static void putLong(int keyId, long newValue) {
    putLong(appContext.getString(keyId), newValue);
  }

  public static void putLong(String key, long newValue) {
    prefs.edit().putLong(key, newValue).apply();
  }

  /*
   * preferences double access
   */
  public static double getDouble(int keyId, double defaultValue) {
    return getDouble(appContext.getString(keyId), defaultValue);
  }

  public static double getDouble(String key, double defaultValue) {
    // Doubles are stored as their raw long bits because SharedPreferences has no double type; the
    // contains check is needed since decoding the getLong fallback 0 would give 0.0 instead of
    // defaultValue.
    return contains(key) ? Double.longBitsToDouble(prefs.getLong(key, 0)) : defaultValue;
  }

  public static void putDouble(int keyId, double newValue) {
    putDouble(appContext.getString(keyId), newValue);
  }

  public static void putDouble(String key, double newValue) {
    // Must stay paired with getDouble: the bits are written as a long, so reading this key with
    // getLong returns the bit pattern, not the number.
    prefs.edit().putLong(key, Double.doubleToLongBits(newValue)).apply();
  }
}
