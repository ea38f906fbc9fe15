/*
 * Static helpers shared across the library for package and version details, device and network
 * state, location, drawables, hashing, padding and a per-day session ID. Most methods read system
 * services or PackageManager through the given Context on each call and keep no state of their
 * own. The exceptions are the session helpers, which store a session ID, its expiry and a separate
 * day-switch expiry in the default SharedPreferences. getSessionID creates a new ID through
 * generateSessionID whenever the stored one is missing or past its end-of-day expiry, and
 * isChangeSession tracks its own expiry independently.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.ServiceState;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 共通的に処理する関数をまとめたクラス。<br>
 */
public class Commons {

    private static final String TAG = "Commons";

    // セッションID関連
    private static final String PREF_KEY_SESSION_ID     = "pref_key_session_id";
    /**
     * Epoch milliseconds at which the stored session ID stops being reused.
     */
    private static final String PREF_KEY_SESSION_EXPIRE = "pref_key_session_expire";
    /**
     * Written and read only by isChangeSession, so it advances independently of the session ID
     * expiry.
     */
    private static final String PREF_KEY_SWITCH_EXPIRE = "pref_key_switch_expire";

    /**
     * Private, so the class is used only through its static methods.
     */
    private Commons() {
    }

    /**
     * パッケージインストーラに表示されるバージョンコードを取得する。<br>
     * <br>
     * <strong>注意:</strong> バージョンコードがない時は-1を取得する。
     *
     * @param context
     *            コンテキスト
     * @return バージョンコード
     */
    public static int getVersionCode(Context context) {
        // Stays -1 when the package lookup throws NameNotFoundException.
        int ver = -1;

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            ver = info.versionCode;
        } catch (NameNotFoundException e) {
            Log.e(TAG, "Package name not found.", e);
        }

        return ver;
    }

    /**
     * AndroidManifest上に設定されたバージョンを取得する。<br>
     * <br>
     * <strong>注意:</strong> バージョンで使用されている文字列を数値に変換できない場合、-1を返す。
     *
     * @param context
     *            コンテキスト
     * @return バージョン
     */
    public static float getVersion(Context context) {
        float ver = -1f;

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // 例: android:versionName="1.0 (XXX)"が設定してあると、 1.0に変換される。
            String[] vers = info.versionName.split(" ");
            // Only the text before the first space is parsed, so "1.0 (XXX)" gives 1.0f, while a
            // name such as "1.2.3" throws NumberFormatException and leaves -1.
            ver = Float.parseFloat(vers[0]);
        } catch (NameNotFoundException e) {
            Log.e(TAG, "Package name not found.", e);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Failed to convert version name.", e);
        }

        return ver;
    }

    /**
     * AndroidManifest上に設定されたバージョンを文字列で取得する。
     *
     * @param context
     *            コンテキスト
     * @return バージョン
     */
    public static String getVersionName(Context context) {
        // Returned as the empty string when the package lookup fails.
        String ver = "";

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            ver = info.versionName;
        } catch (NameNotFoundException e) {
            Log.e(TAG, "Package name not found.", e);
        }

        return ver;
    }

    /**
     * アプリケーションの名前を取得します。<br>
     * <strong>注意:</strong>
     * アプリケーションの名前は一意的ではありませんので、AndroidManifest.xml上でpackageを一意的な名前に設定してください。<br>
     *
     * @param context
     *            コンテキスト
     * @return アプリケーションの名前
     */
    public static String getApplicationName(Context context) {
        String packageName = context.getPackageName();
        // Keeps the text after the last dot, so "com.example.foo" gives "foo"; a name with no dot
        // gives lastIndexOf -1, so the substring starts at 0 and the whole name is returned.
        String appName = packageName.substring(packageName.lastIndexOf(".") + 1, packageName.length());
        return appName;
    }

    /**
     * 指定されたパスのディレクトリファイルを作成する。
     *
     * @param path
     *            ディレクトリパス
     * @return 作成された場合、true。既に存在している場合、falseを返す。
     */
    public static boolean makeDirectory(String path) {
        File file = new File(path);
        // Returns false when the path already exists, even if it is a plain file; otherwise it
        // returns the mkdirs result, which is false if creation fails.
        return (!file.exists()) ? file.mkdirs() : false;
    }

    /**
     * URIからBitmapを生成する。
     *
     * @param context
     *            コンテキスト
     * @param uri
     *            画像のURI
     * @param inSampleSize
     *            生成するサイズ
     * @return Bitmapまたは、生成できない場合、nullが返る。
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, int inSampleSize) {
        Bitmap bitmap = null;
        BufferedInputStream bis = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes a downscaled image: inSampleSize 4 turns a 4000x3000 source into about
            // 1000x750, a sixteenth of the pixels.
            options.inSampleSize = inSampleSize;
            bis = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
            // decodeStream returns null when the data cannot be decoded, which the caller receives
            // unchanged.
            bitmap = BitmapFactory.decodeStream(bis, null, options);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found.", e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close InputStream.", e);
                }
            }
        }

        return bitmap;
    }

    /**
     * SDカードがマウントされていることを確認する。
     *
     * @return マウントされている場合true
     */
    public static boolean isSDCardMounted() {
        String status = Environment.getExternalStorageState();
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it counts as not mounted here.
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    /**
     * 緯度・経度の離れている距離をメートル単位で取る。
     *
     * @param startLat
     *            開始緯度
     * @param startLon
     *            開始経度
     * @param endLat
     *            終了緯度
     * @param endLon
     *            終了経度
     * @return メートル単位で離れている距離
     */
    public static int computeDistance(double startLat, double startLon, double endLat, double endLon) {
        float results[] = new float[1];
        // Computes the distance between two points on the Earth.
        Location.distanceBetween(startLat, startLon, endLat, endLon, results);
        // The cast truncates toward zero, so 12.9 metres is returned as 12.
        return (int) results[0];
    }

    /**
     * Wi-Fi、またはモバイルネットワークのIPアドレスを取得する。
     *
     * @return IPアドレス（取得できない場合は127.0.0.1）
     */
    public static String getIPAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                Enumeration<InetAddress> addresses = ni.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress ia = addresses.nextElement();
                    // localhostを除き、IPv4アドレスの場合
                    if (!ia.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ia.getHostAddress())) {
                        return ia.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "Failed to get network interface information.", e);
        }

        return "127.0.0.1";
    }

    /**
     * ドローラブルを中央寄せする。
     *
     * @param marker
     *            対象のドローラブル
     */
    public static void boundCenter(Drawable marker) {
        // Centres the drawable on the origin; a 32x20 marker gets bounds (-16, -10, 16, 10), and
        // odd sizes lose a pixel to integer division, so width 31 spans -15 to 15.
        marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight() / 2,
                marker.getIntrinsicWidth() / 2, marker.getIntrinsicHeight() / 2);
    }

    /**
     * ドローラブルを中央/下寄せする。
     *
     * @param marker
     *            対象のドローラブル
     */
    public static void boundCenterBottom(Drawable marker) {
        // Places the bottom centre on the origin; a 32x20 marker gets (-16, -20, 16, 0), which
        // suits a pin whose tip marks a point.
        marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() / 2, 0);
    }

    /**
     * 位置情報が有効か判定する。<br>
     * 位置情報を提供するのは、GPSやモバイルネットワークなど取得手段を問わない。
     *
     * @param context
     *            コンテキスト
     * @return
     */
    public static boolean isProviderEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True if either the GPS or the network provider is enabled; it reports the setting, not
        // whether a fix has been obtained.
        return (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * ネットワークに接続されているか判定する。<br>
     * Wi-Fiまたはモバイルネットワーク両方ともネットワーク接続されているか取得する。
     *
     * @param context
     *            コンテキスト
     * @return
     *         true:接続されている時<br>
     *         false:接続されていない時
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Looks only at the active network; with no active network getActiveNetworkInfo returns
        // null and the result is false.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Wi-Fiが接続されているか判定する。
     *
     * @param context
     *            コンテキスト
     * @return
     *         true:接続されている時<br>
     *         false:接続されていない時
     */
    public static boolean isWifiConnected(Context context) {
        // Starts true and is cleared unless the active network is both Wi-Fi and connected.
        boolean connected = true;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (!(info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected())) {
                connected = false;
            }
        } else {
            connected = false;
        }

        return connected;
    }


    /**
     * WiMaxが接続されているか判定する。
     *
     * @param context
     *            コンテキスト
     * @return
     *         true:接続されている時<br>
     *         false:接続されていない時
     */
    public static boolean isWiMaxConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Same check as isWifiConnected, but for TYPE_WIMAX.
        return (info != null && 
                info.getType() == ConnectivityManager.TYPE_WIMAX && info.isConnected());
    }


    /**
     * サービスが取れているかを基づきサービスが確保しているかどうか
     *
     * @param serviceState
     * @return
     */
    public static boolean hasService(int serviceState) {
        boolean result = false;
        // Only STATE_IN_SERVICE yields true; out of service, emergency only and power off all give
        // false.
        switch (serviceState) {
        case ServiceState.STATE_IN_SERVICE:
            result = true;
            break;

        default:
            break;
        }
        return result;
    }

    /**
     * 位置情報のプロバイダを一つ取得する。
     *
     * @param manager
     *            位置情報を取得するマネージャ
     * @return
     *         取得されたプロバイダ（取得されない場合、Nullが返される。）
     */
    public static String getBestProvider(LocationManager manager) {
        Criteria criteria = new Criteria();
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setSpeedRequired(false);
        // The criteria drop bearing, altitude and speed, and enabledOnly true restricts the choice
        // to enabled providers, so the result is null when none is enabled.
        return manager.getBestProvider(criteria, true);
    }

    /**
     * サムソン端末か判定する。
     *
     * @return
     *         true:サムソン端末の場合<br>
     *         false:その他の端末の場合
     */
    public static boolean isSamsungDevice() {
        String makerName = Build.MANUFACTURER;
        // Upper-cases the manufacturer before the substring test, so "samsung" and "Samsung" both
        // match.
        return makerName.toUpperCase().contains("SAMSUNG");
    }

    /**
     * debugablefagを取得する。
     */
    public static boolean isDebuggable(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the application's flags.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * セッションIDを生成する。<br>
     *
     * @param context
     * @return
     *         セッションID
     */
    public static String generateSessionID(Context context) {
        // セッションID生成
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // A fresh random UUID on every call, which overwrites the stored ID and expiry; commit
        // writes synchronously, so the following getSessionID sees the new values.
        String sessionID = UUID.randomUUID().toString();
        Calendar cal = new GregorianCalendar();
        // Expiry is the end of the current local day, 23:59:59.999, so the ID changes on the first
        // call after midnight.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        long expire = cal.getTimeInMillis();
        editor.putString(PREF_KEY_SESSION_ID, sessionID);
        editor.putLong(PREF_KEY_SESSION_EXPIRE, expire);
        editor.commit();
        return sessionID;
    }

    /**
     * セッションIDを取得する。<br>
     * 当日の終わりに期限切れとなり、以降は新しいセッションIDが生成される。<br>
     *
     * @param context
     * @return
     *         セッションID
     */
    public static String getSessionID(Context context) {
        String sessionID = null;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        sessionID = pref.getString(PREF_KEY_SESSION_ID, null);
        // A missing expiry defaults to 0, which is always in the past, so a stored ID without an
        // expiry is replaced.
        long expire = pref.getLong(PREF_KEY_SESSION_EXPIRE, 0L);

        // An ID made at 10:00 expires at 23:59:59.999 the same day and is reused until then; the
        // first call at or after midnight generates a new one.
        if (TextUtils.isEmpty(sessionID) || (expire < System.currentTimeMillis())) {
            // セッション未生成・期限切れの場合は新規で生成する。
            sessionID = generateSessionID(context);
        }
        return sessionID;
    }

    /**
     * セッション切替判定を行う（0時をまたいだ場合にtrue）<br>
     *
     * @param context
     * @return
     */
    public static boolean isChangeSession(Context context) {
        boolean isChangeSession = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        long expire = pref.getLong(PREF_KEY_SWITCH_EXPIRE, 0L);

        // True on the very first call and on the first call after the stored end of day; the new
        // expiry is saved at once, so later calls on the same day return false.
        if (expire == 0L || expire < System.currentTimeMillis()) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            Calendar cal = new GregorianCalendar();
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);
            expire = cal.getTimeInMillis();
            editor.putLong(PREF_KEY_SWITCH_EXPIRE, expire);
            editor.commit();
            isChangeSession = true;
        }
        return isChangeSession;
    }


    /**
     * generate sha256
     * @param base strings
     * @return sha256 result
     */
    public static String generateSHA256Str(String base) {
        String sha256 = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on devices with different defaults.
            byte[] digest = digester.digest(base.getBytes());

            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // "%02x" on a Byte formats negative values as unsigned, so -1 becomes "ff"; 32
                // digest bytes give 64 lowercase hex characters.
                builder.append(String.format("%02x", b));
            }
            sha256 = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns null only if the runtime lacks SHA-256.
            sha256 = null;
        }
        return sha256;
    }

    /**
     * Obtain True-False of whether the roaming is carried out.
     * @param context
     * @return
     */
    public static boolean isRoaming(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // False when there is no active network, because there is nothing to query.
        return networkInfo != null ? networkInfo.isRoaming() : false;
    }

    /**
     * Obtain library version.
     *
     * @return library version
     */
    public static String getLibraryVersion() {
        // Plain concatenation, so "3.01" becomes "3.0101".
        String ver = CodeDefines.LibraryConst.VERSION + "01";
        return ver;
    }

    /**
     * return of whether it is auto deletion logfor caller
     *
     * @param context ApplicationContext
     * @return shoud delete log
     */
    public static boolean isAutoDeleteLog(Context context) {
        // The context is ignored; the result is the compile-time constant.
        return CodeDefines.LibraryConst.DELETE_AUTO_LOG;
    }

    /**
     * return of whether it is sendlog callback  for caller
     *
     * @param context ApplicationContext
     * @return sendlog callback
     */
    public static boolean isSendlogCallback(Context context) {
        // The context is ignored; the result is the compile-time constant.
        return CodeDefines.LibraryConst.SENDLOG_CALLBACK;
    }

    /**
     * UUIDの取得
     * @return UUID
     */
    public static String getUUID() {
        // A new random value on every call, unrelated to the stored session ID.
        return UUID.randomUUID().toString();
    }

    /**
     * OSバージョンの取得
     * @return
     */
    public static String getFirmwareNo() {
        // デバイスのアンドロイドバージョンを取得
        return Build.VERSION.RELEASE;
    }

    /**
     * 桁が足りない分を指定した文字で左に補充する<br>
     *
     * @param orgStr
     *            元の文字列
     * @param fillStr
     *            補充したい文字
     * @param times
     *            補充後の桁数
     * @return 補充した文字列
     */
    public static String appendChar(String orgStr, String fillStr, int times) {
        StringBuffer sb = new StringBuffer();
        // Left-pads: ("7", "0", 3) gives "007", while "1234" with times 3 is returned unchanged.
        // fillStr is repeated once per missing character, so a multi-character fill such as ("7",
        // "ab", 3) gives "abab7", longer than times.
        if (orgStr.length() < times) {
            for (int i = 0; i < (times - orgStr.length()); i++) {
                sb.append(fillStr);
            }
        }
        sb.append(orgStr);
        return sb.toString();
    }

}
