/*
 * Stores and reads the library's action logs in the local SQLite table ActionLog, and turns them
 * into JSON text for sending. It also holds the library's preference getters and setters, some of
 * which pass through AES and Base64. Other helpers cover date formatting, the app version,
 * permission checks and a daily session id. The last part picks one package among those whose
 * receivers handle the start-alarm action and carry a weight. Logs are read through findUnsent in
 * blocks of at most 100, serialized with toJsonArray, and removed one at a time with deleteById.
 */
package jp.co.lorrara.networkconnectivity.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.lang.reflect.Field;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import jp.co.lorrara.networkconnectivity.lib.db.dto.ActionLog;
import jp.co.lorrara.networkconnectivity.lib.db.dto.ActionLogDto;
import jp.co.lorrara.networkconnectivity.lib.util.AbstractPermitLogProvider;
import jp.co.lorrara.networkconnectivity.lib.util.DebugLog;
import jp.co.lorrara.networkconnectivity.lib.util.PreferenceHelper;

import org.json.JSONObject;

final public class ActionLogDao {

    /**
     * Lazily created single instance returned by getInstance; every other member is static and
     * does not read it.
     */
    private static ActionLogDao instance = null;

    /**
     * Synchronized so that two threads calling at the same moment cannot each build an instance.
     */
    public static synchronized ActionLogDao getInstance() {

        if (instance == null) {
            instance = new ActionLogDao();
        }
        return instance;
    }
    /**
     * Returns up to 100 rows with isSend = 0, oldest id first, each mapped through
     * ActionLogDto.fromCursor. When no row matches, or the query fails before any row is added, it
     * returns null instead of an empty list, so callers must check for null.
     */
    public static List findUnsent(final Context context) {

        List actionLogList = new ArrayList();

        ConnLibDatabaseHelper helper = ConnLibDatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("");
            sb.append("SELECT * ");
            sb.append(" FROM ");
            sb.append("ActionLog");
            sb.append(" WHERE ");
            sb.append("isSend");
            sb.append(" = 0 ");
            sb.append(" ORDER BY ");
            sb.append("id");
            sb.append(" asc ");
            // The 100-row cap keeps each block small. A caller that needs every unsent row must
            // call again after deleting or marking the rows it already handled.
            sb.append(" LIMIT "
                    + 100 + ";");
            
            cursor = db.rawQuery(sb.toString(), null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ActionLogDto dto = new ActionLogDto();
                    actionLogList.add(dto.fromCursor(cursor));
                }
            }
        } catch (Exception e) {
            // A failure part way through is only logged, and any rows already read are still
            // returned.
            DebugLog.error(context, "ActionLogDao", "findUnsendWithMaxCnt", e);
        } finally {
            // The cursor is closed in finally so it is released even when fromCursor throws.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        
        if (actionLogList.size() != 0) {
            return actionLogList;
        }
        return null;
    }
    
    /**
     * Counts the same rows that findUnsent selects, but with no 100-row cap. It returns 0 when the
     * query fails.
     */
    public static int countUnsent(final Context context) {

        int unsentLogCount = 0;
        
        ConnLibDatabaseHelper helper = ConnLibDatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;

        try {
                StringBuilder sb = new StringBuilder();
                sb.append("");
                sb.append("SELECT COUNT(");
                sb.append("id");
                sb.append(") ");
                sb.append("FROM ");
                sb.append("ActionLog");
                sb.append(" WHERE ");
                sb.append("isSend");
                sb.append(" = 0 ");
            cursor = db.rawQuery(sb.toString(), null);
            if (cursor != null) {
                cursor.moveToFirst();
                // COUNT always yields one row; the getCount check only guards against an empty
                // cursor before getInt reads column 0.
                if (cursor.getCount() > 0) {
                    unsentLogCount = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            DebugLog.error(context, "ActionLogDao", "countUnsend", e);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return unsentLogCount;
    }
    /**
     * Inserts one log row whose columns come from ActionLogDto.toContentValues; it does not change
     * isSend itself.
     */
    public static void save(final Context context, final ActionLog actionLog) {
        
        ContentValues ct = new ContentValues();
        ActionLogDto dto = new ActionLogDto();
        dto.toContentValues(ct, actionLog);
        ConnLibDatabaseHelper helper = ConnLibDatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, so both
            // paths are logged.
            if (db.insert("ActionLog", null, ct) == -1) {
                DebugLog.debug(context, "ActionLogDao",
                        "Error. failed to insert Database.");

            }
        } catch (Exception e) {
            DebugLog.error(context, "ActionLogDao", "save", e);
        }
    }
    
    /**
     * Deletes the row whose id is bound as a selection argument; an id with no matching row
     * deletes nothing and raises no error.
     */
    public static void deleteById(final Context context, final int id) {
        
        String conditions = "id" + "=?";
        String[] args = new String[] {String.valueOf(id)};
        
        ConnLibDatabaseHelper helper = ConnLibDatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            if (db.delete("ActionLog", conditions, args) == -1) {
                DebugLog.debug(context, "ActionLogDao",
                        "Error. failed to delete Database.");
            }
        } catch (Exception e) {
            DebugLog.error(context, "ActionLogDao", "delete", e);
        }
        
    }
    
    // Serializes the declared fields of the object into a JSON string via reflection.
    private static String toJsonString(final Class type, final Object test) {
        
        // Any exception inside the loop leaves log as the empty string, so the whole object
        // serializes to "" and not to partial JSON.
        JSONObject jsonObject;
        String log = "";

        try {

            
            Field[] members = type.getDeclaredFields();
            
            jsonObject = new JSONObject();
            for (int i = 0; i < members.length; i++) {
                boolean isDefaultAccessible = members[i].isAccessible();
                members[i].setAccessible(true);
                Object obj = members[i].get(test);
                
                String typeName = getTypeName(members[i].getType());
               
                
                // A field counts as a date when the name of its type contains "Date", so
                // java.util.Date matches. Such values are written with a numeric time zone offset,
                // and null becomes JSON null.
                if (typeName != null
                        && typeName.indexOf("Date") >= 0) {
                    jsonObject.put(members[i].getName(),
                     (obj == null)
                      ? JSONObject.NULL
                      : new SimpleDateFormat(
                         "yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(obj));
                } else {
                    jsonObject.put(members[i].getName(),
                     (obj == null) ? JSONObject.NULL : obj);
                }
                members[i].setAccessible(isDefaultAccessible);
            }
            log = jsonObject.toString();
        } catch (Exception e) {
        }

        return log;
    }

    /**
     * Builds a readable type name for array types by recursion, so int[][] gives "int[]" + "[]" =
     * "int[][]"; plain classes give Class.getName().
     */
    private static String getTypeName(final Class t) {
    	
    	return t.isArray() ? getTypeName(t.getComponentType()) + "[]" : t.getName();
    }
    
    /**
     * Formats in the device's default time zone with millisecond precision; null input gives null.
     */
    public static String formatDate(final Date dt) {

        String result = null;

        if (dt != null) {
            result = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)).format(dt);
        }
        return result;
    }
    
    /**
     * Reverses formatDate using the same pattern, so formatDate output parses back to the same
     * instant in the same time zone; null or unparsable text gives null.
     */
    public static Date parseDate(final String dt) {

        Date result = null;

        if (dt != null) {
            try {
                result = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)).parse(dt);
            } catch (ParseException e) {
                result = null;
            }
        }
        return result;
    }
  /**
   * Keeps at most len characters: ("abcdef", 3) gives "abc", ("ab", 3) gives "ab", and null gives
   * null. len must not be negative.
   */
  public static String truncate(final String str, final int len) {
        
        String result = null;
        
        if (str == null) {
            result = null;
        } else if (str.length() > len) {
            result = str.substring(0, len);
        } else {
            result = str;
        }
        
        return result;
    }
    
    
  // Pads the string on the left to a width of 7 with the given filler.
  public static String padLeft(final String str, final String test) {
      // With str "42" and filler "0", 7 - 2 = 5 fillers give "0000042". A filler longer than one
      // character makes the result wider than 7, and strings of 7 or more characters are returned
      // unchanged.
      StringBuffer buf = new StringBuffer();
      if (str.length() < 7) {
          for (int i = 0; i < 7 - str.length(); i++) {
                buf.append(test);
            }
      }
        buf.append(str);
        return buf.toString();
    }

    /**
     * Joins each element, cast to ActionLog and serialized by toJsonString, into a JSON array. An
     * empty list gives "[]", and an element of another type throws ClassCastException.
     */
    public static String toJsonArray(final List alList) {

        StringBuilder json = new StringBuilder("");
        json.append("[");
        int length = alList.size();
        int idx = 0;
        for (Object aro : alList) {
            json.append(toJsonString(ActionLog.class, (ActionLog) aro));
            idx++;
            // Adds a comma only between elements, so the last one has no trailing comma.
            if (idx < length) {
                json.append(",");
            }
        }
        json.append("]");
        return json.toString();
    }


     public static void setExcludeHoursFlag(final Context context, final Boolean flg) {
         PreferenceHelper ap = new PreferenceHelper(context);
         ap.putBoolean("pref_log_exclude_hours_flag", flg);
     }
    /**
     * Stores the interval as given; getLogInterval returns 600 until it has been set.
     */
    public static void setLogInterval(final Context context, final int interval) {
        PreferenceHelper ap = new PreferenceHelper(context);
        ap.putInt("pref_log_interval_key", interval);

    }

    public static void setUnsendLimit(final Context context, final int limit) {
        PreferenceHelper ap = new PreferenceHelper(context);
        ap.putInt("pref_log_unsend_limit", limit);

    }
    /**
     * The key is stored encrypted. If encryption throws, an empty string is stored, which
     * getAuthenticationKey treats the same as no key.
     */
    public static void setAuthenticationKey(final Context context, final String authKey) {
        PreferenceHelper ap = new PreferenceHelper(context);
        String encryptStr = "";
        try {
            // The same key string must be passed to decrypt in getAuthenticationKey, or the stored
            // value cannot be read back.
            encryptStr = encrypt("KEY_PLACEHOLDER1", authKey);

        } catch (Exception e) {
            DebugLog.debug(context, "Preference", e.getMessage());
        }
        ap.putString("pref_key_lorrara_authentication_key", encryptStr);

    }

    /**
     * Same scheme as setAuthenticationKey, with its own key string that getServerBaseUrl must
     * match.
     */
    public static void setServerBaseUrl(final Context context, final String serverBaseUrl) {
        PreferenceHelper ap = new PreferenceHelper(context);
        String encryptStr = "";
        try {
            encryptStr = encrypt(
                    "KEY_PLACEHOLDER2", serverBaseUrl);
        } catch (Exception e) {
            DebugLog.debug(context, "Preference", e.getMessage());
        }
        ap.putString(
                "pref_key_lorrara_server_base_url_key", encryptStr);

    }
    
    public static void setDownloadUrl(final Context context, final String downloadUrl) {
        PreferenceHelper ap = new PreferenceHelper(context);
        ap.putString("pref_download_url", downloadUrl);

    }

    public static void setLogSendEnabled(final Context context, final boolean enabled) {
        PreferenceHelper ap = new PreferenceHelper(context);
        ap.putBoolean("pref_key_log_send_onoff", enabled);

    }

    public static void setStartAlarm(final Context context, final Boolean flg) {
        PreferenceHelper ap = new PreferenceHelper(context);

        ap.putBoolean("pref_is_start_alarm", flg);
    }
    public static void setMaxAlarm(final Context context, final Boolean flg) {
        PreferenceHelper ap = new PreferenceHelper(context);

        ap.putBoolean("pref_is_max_alarm", flg);
    }

    /**
     * Returns the stored interval, or 600 when none has been stored.
     */
    public static int getLogInterval(final Context context) {
        PreferenceHelper ap = new PreferenceHelper(context);

        int logInterval = 600;
        return ap.getInt(
                "pref_log_interval_key", logInterval);


    }

    /**
     * When nothing is stored, decrypt is given null and throws, which is caught here, so the
     * default key is returned. Any other decryption failure or empty result falls back the same
     * way.
     */
    public static String getAuthenticationKey(final Context context) {
        PreferenceHelper ap = new PreferenceHelper(context);

        String authKey = null;
        try {
            String encryptStr = ap.getString(
                    "pref_key_lorrara_authentication_key", null);
            authKey = decrypt(
                    "KEY_PLACEHOLDER1", encryptStr);
        } catch (Exception e) {
            DebugLog.debug(context, "Preference", e.getMessage());
        }

        if (authKey == null || "".equals(authKey)) {
            authKey = "YOUR_AUTHENTICATION_KEY";
        }
        
        return authKey;
    }
    /**
     * Falls back to the built-in base URL when the stored value is missing, cannot be decrypted,
     * or decrypts to an empty string.
     */
    public static String getServerBaseUrl(final Context context) {
        PreferenceHelper ap = new PreferenceHelper(context);
        String serverBaseUrl;
        String decryptedUrl = null;
        try {
            String encryptStr = ap.getString(
                    "pref_key_lorrara_server_base_url_key", null);
            decryptedUrl = decrypt(
                    "KEY_PLACEHOLDER2", encryptStr);
        } catch (Exception e) {
            DebugLog.debug(context, "Preference", e.getMessage());
        }
       

        if (decryptedUrl == null || "".equals(decryptedUrl)) {
            serverBaseUrl = "https://log.example/mobile";
        } else {
            serverBaseUrl = decryptedUrl;
        }
        

        return serverBaseUrl;
    }
    
    /**
     * Returns "" rather than null when no download URL has been stored.
     */
    public static String getDownloadUrl(final Context context) {
        PreferenceHelper ap = new PreferenceHelper(context);
        
        String downloadUrl = ap.getString(
                "pref_download_url", "");
        
        return downloadUrl;
    }

    /**
     * Returns the versionName of this package, or "" if the package cannot be found.
     */
    public static String getAppVersion(final Context context) {
        PackageInfo packageInfo = null;
        String versionName = "";
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.error(context, "Commons", "Version not found.", e);
        }
        return versionName;
    }

    public static boolean hasPermission(final Context context, final String permission) {
        // From Android M on, runtime grants must be checked against the calling or current
        // process. Older releases grant at install time, so asking the package manager about this
        // package is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (context.checkCallingOrSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED);
        } else {
            final PackageManager pm = context.getPackageManager();

            return (pm.checkPermission(permission, context.getPackageName())
                        == PackageManager.PERMISSION_GRANTED);
        }
    }

    public static String getConnectivityListenerKey(final Context context) {
        PreferenceHelper ap = new PreferenceHelper(context);

        // Returns null when the listener key has never been stored.
        return ap.getString("pref_on_network_connectivity_listener_key", null);

    }

    /**
     * Returns the text after the last dot, so "a.b.c" gives "c". A name with no dot gives
     * lastIndexOf -1, so the whole name is returned.
     */
    public static String getPackageSuffix(final Context context) {
        String packageName = context.getPackageName();

        return packageName.substring(packageName.lastIndexOf(".") + 1, packageName.length());
    }

    /**
     * The key string's bytes are used directly as the AES key, so its byte length must be a valid
     * AES key size or init throws InvalidKeyException. The ciphertext is Base64-encoded for
     * storage in preferences.
     */
    private static String encrypt(final String key, final String value)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        byte[] raw = key.getBytes();
        byte[] src = value.getBytes();

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // The transformation "AES" leaves mode and padding to the provider's default, so encrypt
        // and decrypt must keep using this same transformation.
        Cipher cipher = Cipher.getInstance("AES");

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(src);

        return Base64.encodeToString(encrypted, Base64.DEFAULT);

    }
    /**
     * Reverses encrypt: it Base64-decodes and then decrypts with the same key bytes and
     * transformation. A null value throws NullPointerException, and a wrong key usually ends in
     * BadPaddingException.
     */
    private static String decrypt(final String key, final String value)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        byte[] encrypted1 = Base64.decode(value.getBytes(), Base64.DEFAULT);

        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");

        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] original = cipher.doFinal(encrypted1);

        // The bytes are decoded with the platform default charset, the same charset getBytes used
        // in encrypt.
        return new String(original);

    }

    // Returns the current session id, creating a new one that expires at the end of the day when missing or expired.
    public static String getSessionId(final Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String sessionId = sp.getString("pref_key_session_id", null);
        long sessionExpire = sp.getLong("pref_key_session_expire", 0);

        PreferenceHelper ap = new PreferenceHelper(context);
        // The time zone recorded at the last renewal is used to notice a time zone change between
        // sessions.
        String beforTimezone = ap.getString("pref_key_lorrara_before_timezone", null);
        String nowtimezone = TimeZone.getDefault().getID();

        // A new session is made when none exists or the stored expiry has passed; otherwise the
        // stored id is returned unchanged.
        if (TextUtils.isEmpty(sessionId) || sessionExpire < System.currentTimeMillis()) {
            // Time zone bookkeeping happens only when an expired session id exists. On the first
            // ever call it is skipped, so no time zone is recorded until the first renewal.
            if (!TextUtils.isEmpty(nowtimezone) && !TextUtils.isEmpty(sessionId)) {

                // If the zone changed since the last renewal, the expiring id is kept as the old
                // session id; if it did not, any earlier old id is removed. With no recorded zone,
                // neither is done.
                if (beforTimezone != null) {
                    if (!nowtimezone.equals(beforTimezone)) {
                        ap.putString(
                                "pref_key_lorrara_old_sessionid", sessionId);
                    } else {
                        ap.removePreference(
                                "pref_key_lorrara_old_sessionid");
                    }
                }
                ap.putString("pref_key_lorrara_before_timezone", nowtimezone);
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

            // For example, a session created at 10:00 local time is valid until 23:59:59.999 of
            // the same day.
            sessionId = UUID.randomUUID().toString();
            // Expiry is the end of the current local day, 23:59:59.999, so a session renews
            // at the first call after local midnight.
            Calendar ca = new GregorianCalendar();
            ca.set(Calendar.HOUR_OF_DAY, 23);
            ca.set(Calendar.MINUTE, 59);
            ca.set(Calendar.SECOND, 59);
            ca.set(Calendar.MILLISECOND, 999);
            long millis = ca.getTimeInMillis();

            editor.putString("pref_key_session_id", sessionId);
            editor.putLong("pref_key_session_expire", millis);
            // commit writes synchronously, so the new id and expiry are saved before they are
            // returned.
            editor.commit();
        }

        return sessionId;
    }
     // Asks the other package's content provider whether it permits logging.
     private static boolean isPermitted(final Context context, final String packageName) {
         Cursor cursor = null;
         boolean flag = false;
         try {
             cursor = context.getContentResolver().query(
                         AbstractPermitLogProvider.getProviderUri(packageName), null, null, null, null);
             if (cursor != null) {
                 // If the cursor has no rows, moveToFirst fails, getString throws, and the catch
                 // leaves flag false.
                 cursor.moveToFirst();
                 // Boolean.valueOf is true only for the text "true" in any letter case; null or
                 // any other text gives false.
                 flag = Boolean.valueOf(cursor.getString(
                         0));
             }
         } catch (Exception e) {
             DebugLog.error(context, context.getApplicationInfo().packageName,
                     "ContentsProvideError", e);
         } finally {
             if (cursor != null) {
                 cursor.close();
             }
         }
         return flag;

     }

    /**
     * Returns false until setStartAlarm has stored a value.
     */
    public static boolean isStartAlarm(final Context context) {
        PreferenceHelper ap = new PreferenceHelper(context);
        return ap.getBoolean("pref_is_start_alarm", false);
    }
    // Finds the permitted package with the highest "weight" meta-data among the receivers of the alarm action.
    public static String findMaxWeightPackage(final Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction("jp.co.lorrara.networkconnectivity.ACT_START_ALARM");
        int flags = PackageManager.GET_META_DATA;
        
        List<ResolveInfo> resolveInfoList = packageManager.queryBroadcastReceivers(intent, flags);
        // Only receivers for this action are considered, and none at all gives null.
        if (null == resolveInfoList || resolveInfoList.size() == 0) {
            return null;
        } else {
            String maxWeightPkgName = null;
            boolean isContainsMe = false;
            String myPackageName = context.getApplicationInfo().packageName;
            int maxWeight = -1;
            for (ResolveInfo aInfo : resolveInfoList) {
                String infoPackageName = aInfo.activityInfo.packageName;
                int infoWeight = -1;
                try {
                    // Packages with no meta-data make metaData null; the exception is swallowed
                    // and the weight stays -1, so the package is skipped.
                    infoWeight = aInfo.activityInfo.metaData.getInt(
                            "weight", -1);
                } catch (Exception e) {
                }
                if (infoWeight != -1) {
                    if (!isContainsMe && myPackageName.equals(infoPackageName)) {
                        isContainsMe = true;
                    }
                    DebugLog.debug(context, context.getApplicationInfo().packageName,
                            "package:" + infoPackageName + ":weight:" + infoWeight);
                    // This package is never checked through isPermitted; every other package must
                    // grant permission through its provider before it can win.
                    if (!myPackageName.equals(infoPackageName)) {
                        boolean permitFlag = isPermitted(context, infoPackageName);
                        DebugLog.debug(context, context.getApplicationInfo().packageName,
                                infoPackageName + ":permitFlag:" + permitFlag);
                        if (!permitFlag) {
                            DebugLog.debug(context, context.getApplicationInfo().packageName,
                                    "package:" + infoPackageName + ":OPTIN: OFF");
                            continue;
                        }
                    }

                    // The strict comparison keeps the first package found when weights tie. For
                    // example, with this package at weight 5 and a permitted package at 10, the
                    // other package wins. If that package is not permitted, this package wins.
                    if (maxWeight < infoWeight) {
                        maxWeight = infoWeight;
                        maxWeightPkgName = infoPackageName;
                    }
                }
            }
            // Unless this package itself declares a weight, null is returned whatever the other
            // packages declare.
            if (isContainsMe) {
                DebugLog.debug(context, context.getApplicationInfo().packageName,
                                "MaxWeightPackageName:" + maxWeightPkgName);
                return maxWeightPkgName;
            } else {
                return null;
            }
        }

    }
    /**
     * Only the stored value "L" turns high precision off; "H", the default "-1" and any other
     * value give true.
     */
    public static boolean isHighPrecise(final Context context) {
        PreferenceHelper ap = new PreferenceHelper(context);
        
        boolean result;

        String value = ap.getString("pref_key_log_high_precise", "-1");

        if ("H".equals(value)) {
            result = true;
        } else if ("L".equals(value)) {
            result = false;
        } else {
            result = true;
        }
        return result;

    }

}
