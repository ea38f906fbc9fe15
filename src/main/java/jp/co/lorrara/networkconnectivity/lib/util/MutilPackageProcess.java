/*
 * Decides which of several installed packages that receive the same alarm broadcast should run.
 * getMaxWeightPackageName finds every receiver of ACT_START_ALARM and reads its "weight"
 * meta-data, skipping packages whose weight is undefined. It also skips other packages whose
 * opt-in flag is false, read from their content provider through isPermitLogFlag, and keeps the
 * package with the highest weight. isMutilRun compares that winner with its own package, records
 * the outcome in Preference and returns whether this app should run.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.util.Log;

import java.util.List;

/**
 * 複数パッケージに対して処理を行うためのユーティリティクラス
 */
public class MutilPackageProcess {

    /** アラーム起動用Intentアクション */
    public static final String ACT_START_ALARM = "jp.co.lorrara.networkconnectivity.ACT_START_ALARM";
    /** 起動パッケージのパッケージ名格納のIntentキー */
    public static final String KEY_EXTRA_PACKAGE = "key_extra_package";
    /** Weightが未定義の場合に持つWeight値 ※登録されるWeightは0以上の値とする */
    private static final int DEFAULT_WEIGHT = -1;

    /**
     * 自身のパッケージ名を返す
     * @param context
     * @return
     */
    public static String getPackageName(Context context) {
        // Taken from the application info, so it is this app's own package.
        String packageName = context.getApplicationInfo().packageName;
        return packageName;
    }

    /**
     * 自アプリが最もWeightが大きい（複数パッケージを考慮して）
     * もしくは他のパッケージの同意設定がOFFであるかを判定する
     * @param context
     * @return
     */
    public static boolean isMutilRun(Context context) {
        // Weightが一番大きいもしくは他のパッケージの同意設定がOFFの場合に
        // アプリを起動する

        // 最大Weightのパッケージが求まらない場合はそのままアプリを起動
        String _packageName = getMaxWeightPackageName(context);
        // A null result means there are no receivers or this package declares no weight; the app
        // then runs without updating Preference.
        if (_packageName == null){
            // Weightが未定義の場合はそのままでStart
            Log.d(getPackageName(context), "Weight is not defined:start");
            return true;
        }
        if (getPackageName(context).equals(_packageName)){
            // 自アプリがWeightが一番大きいので起動
            Log.d(getPackageName(context), "MaxWeight:will be started");
            Preference.setMaxWeightAlarm(context, true);
            return true;
        } else {
            Log.d(getPackageName(context), "Not MaxWeight:will be stopped");
            Preference.setMaxWeightAlarm(context, false);
            // MaxWeightのパッケージが他のパッケージのため自アプリは起動しない
            return false;
        }
    }

    /**
     * Weightが最大となるパッケージのパッケージ名を返す。
     * @param context
     * @return 自パッケージと同意ONの他パッケージのうち、最大のWeightを持つパッケージのパッケージ名。
     *         対象パッケージが存在しない場合、または自パッケージのWeight値が定義されていない場合はnull。
     */
    public static String getMaxWeightPackageName(Context context) {
        PackageManager pm;
        // 最大のWeight値
        int maxWeight = DEFAULT_WEIGHT;
        // 最大のWeightパッケージ
        String maxWeightPackageName = null;
        // 自パッケージの定義が存在するフラグ
        boolean existFlag = false;

        pm = context.getPackageManager();

        Intent i = new Intent();
        i.setAction(ACT_START_ALARM);
        // インストールパッケージの取得
        List<ResolveInfo> activities = pm.queryBroadcastReceivers(i, PackageManager.GET_META_DATA);
        // 対象パッケージが無い場合はnullを返す
        if (activities == null || activities.size() == 0){
            return maxWeightPackageName;
        }
        String targetPackageName;
        String myPackageName = getPackageName(context);
        for (ResolveInfo ri : activities) {
            targetPackageName = ri.activityInfo.packageName;
            // Weight値を取得。失敗時はundefinedとする。
            int _weight = DEFAULT_WEIGHT;
            // If metaData is null, getInt throws; the exception is swallowed and the weight stays
            // DEFAULT_WEIGHT.
            try {
                _weight = ri.activityInfo.metaData.getInt("weight", DEFAULT_WEIGHT);
            } catch(Exception e){
                // 何もしない
            }
            // A weight explicitly declared as -1 is treated the same as a missing one.
            if (_weight == DEFAULT_WEIGHT) {
                // Weight値が未定義の場合
                continue;
            }
            // 自アプリは存在する
            if (myPackageName.equals(targetPackageName)){
                existFlag = true;
            }
            Log.d(getPackageName(context), "package:" + targetPackageName + ":weight:" + _weight);
            if (!myPackageName.equals(targetPackageName)) {
                // パッケージのPermitLogFlagを取得して、 falseの場合は継続
                boolean permitLogFlag = isPermitLogFlag(context, targetPackageName);
                Log.d(getPackageName(context), targetPackageName + ":permitFlag:" + permitLogFlag);
                if (!permitLogFlag) {
                    Log.d(getPackageName(context), "package:" + targetPackageName + ":OPTIN: OFF");
                    continue;
                }
            }
            // 最大のWeight値を持つパッケージを保持
            if (maxWeight < _weight) {
                maxWeight = _weight;
                maxWeightPackageName = targetPackageName;
            }
        }
        // Even when other packages have weights, the result is null unless this package declared
        // one.
        if (!existFlag) {
            // 自パッケージのWeight定義が存在しない
            return null;
        }
        Log.d(getPackageName(context), "MaxWeightPackageName:" + maxWeightPackageName);
        return maxWeightPackageName;
    }

    /**
     * 指定パッケージのPermitLogFlagを取得
     *
     * @param context      コンテキスト
     * @param packageName  パッケージ名
     *
     * @return true
     *         同意設定(対象アプリがオプトイン設定ONの場合)
     *         false
     *         非同意設定(対象アプリがオプトイン設定OFFの場合)
     */
    public static boolean isPermitLogFlag(Context context, String packageName){
        Cursor cursor = null;
        // Stays false when there is no cursor or any error occurs, so such a package counts as
        // opted out.
        boolean _isBackgroundMode = false;
        try {
            cursor = context.getContentResolver().query(AbstractPermitLogProvider.getProviderUri(packageName), null, null, null, null);
            if (cursor != null){
                // The first column of the first row is read as text, and Boolean.valueOf gives
                // true only for "true" in any case. An empty cursor makes getString throw; that
                // exception is caught here and the result stays false.
                cursor.moveToFirst();
                _isBackgroundMode = Boolean.valueOf(cursor.getString(0));
            }
        } catch(Exception e) {
            // コンテントプロバイダー関連のエラー
            Log.e(getPackageName(context), "ContentsProvideError:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return _isBackgroundMode;
    }
}
