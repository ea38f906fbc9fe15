/*
 * Runs on its own thread to get one location fix and report it to a CurrentLocationListener. A
 * LocationResolver is bound to a provider type, and its change listener stores each update in
 * shared fields. The waiting method then either polls those fields once a second, or sleeps for
 * the whole window and afterwards picks the most accurate stored fix. The listener gets
 * onCurrentLocationFixed or onCurrentLocationUnFixed, and then destory drops the listener and the
 * stored fixes.
 */
package jp.co.lorrara.networkconnectivity.lib.net;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.lorrara.networkconnectivity.lib.util.CustomLocation;
import jp.co.lorrara.networkconnectivity.lib.util.LocationResolver;

/**
 * The type Current location task.
 */
public class CurrentLocationTask extends Thread {

    private static final String TAG = "CurrentLocationTask";
    private static final int LOCATION_UPDATE_TIMEOUT_SECONDS = 60;
    private static final int LOCATION_UPDATE_TIMEOUT_HIGH_ACCURACY = 10;
    private static final int LOCATION_UPDATE_TIMEOUT_NORMAL_ACCURACY = 50;

    private CurrentLocationListener _currentLocationListener = null;

    private final List<CustomLocation> _locations = new ArrayList<CustomLocation>();
    /**
     * Latest fix from the resolver. It is volatile so that the once-a-second polling loop sees
     * writes made on any other thread.
     */
    private volatile CustomLocation _currentLocation;

    /**
     * Records each update both in the candidate list used by getBestLocation and as the newest fix
     * polled by locationUpdateInterval.
     */
    private LocationResolver.LocationChangeListener _changeListener = new LocationResolver.LocationChangeListener() {
        @Override
        public void onLocationChanged(CustomLocation location) {
            // ベストな位置情報の候補として、現状のロケーションを保持
            // (ベスト判定は位置情報取得完了後に1度だけ実行する)
            _locations.add(location);
            _currentLocation = location;
        }
    };
    private LocationResolver _resolver;

    /**
     * CurrentLocationTaskコンストラクタ.
     *
     * @param context the context
     */
    public CurrentLocationTask(Context context, CurrentLocationListener currentLocationListener) {
        _resolver = new LocationResolver(context);
        _currentLocationListener = currentLocationListener;
    }

    @Override
    public void run() {
        // Only the low-accuracy path runs here: provider type 3, polled for up to 60 seconds.
        nonPrecious();
    }

    /**
     * 高精度.
     */
    private void highPrecious() {
        Log.d(TAG, "INTENT_highPrecious");

        // プロバイダ種別1で最も精度の高い位置情報を待つ
        // 取得できない場合はプロバイダ種別2で直近の位置情報更新を待つ
        if (!locationUpdateBest(1,
                LOCATION_UPDATE_TIMEOUT_HIGH_ACCURACY)) {
            // Reached only when the best-effort pass found no usable fix. The worst case is 10 s
            // of sleep plus up to 50 one-second polls.
            if (!locationUpdateInterval(2,
                    LOCATION_UPDATE_TIMEOUT_NORMAL_ACCURACY)) {
                _currentLocationListener.onCurrentLocationUnFixed();
            }
        }

        //位置情報取得完了処理
        destory();
    }

    /**
     * 低精度.
     */
    private void nonPrecious() {
        Log.d(TAG, "INTENT_nonPrecious");

        // プロバイダ種別3で直近の位置情報更新を待つ
        if (!locationUpdateInterval(3,
                LOCATION_UPDATE_TIMEOUT_SECONDS)) {
            // Called whether the window ran out or an exception ended polling early, since both
            // leave result false.
            _currentLocationListener.onCurrentLocationUnFixed();
        }

        //位置情報取得完了処理
        destory();
    }

    /**
     * 位置情報更新監視(ベストエフォート方式).
     * 指定した秒数の監視を行い、その間の位置情報を保持し続ける。
     * 監視完了後に最も精度の高い位置情報を選択する。
     *
     * @param provider 位置情報プロバイダ種別
     * @param seconds  監視秒数
     * @return 位置情報が取得できた場合はtrue、取得できなかった場合はfalseを返す。
     */
    private boolean locationUpdateBest(int provider, int seconds) {

        boolean result = false;

        //リスナー登録
        this._resolver.setLocationChangeListener(_changeListener);

        //ロケーションサービスへバインド
        this._resolver.bindLocation(provider);

        try {
            //更新を待つ
            Log.d(TAG, "Waiting location update(best).");
            // Sleeps through the whole window without checking for early fixes, so unless
            // interrupted the call takes at least seconds*1000 ms. An interrupt lands in the catch
            // and gives false.
            Thread.sleep(seconds * 1000);
            //アンバインド
            this._resolver.unbindLocation();

            //最適な位置情報を取得
            CustomLocation location = getBestLocation();
            // Returning here still runs the finally block, so the resolver is unbound on this path
            // too.
            if (location == null) {
                //位置情報未更新
                return false;
            }

            //位置情報更新完了
            Log.d(TAG, "Location updated(best).");

            _currentLocationListener.onCurrentLocationFixed(location);
            result = true;

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            this._resolver.unbindLocation();
        }

        return result;
    }

    /**
     * 位置情報更新監視(直近優先方式).
     * 指定の秒数の監視を行い、その間に位置情報が置き換わった場合、
     * いつでも直近の位置情報を優先して保持し続ける。
     * 1秒毎に位置情報の更新が行われたかを確認する。
     *
     * @param provider 位置情報プロバイダ種別
     * @param seconds  監視秒数
     * @return 位置情報が取得できた場合はtrue、取得できなかった場合はfalseを返す。
     */
    private boolean locationUpdateInterval(int provider, int seconds) {

        boolean result = false;

        //リスナー登録
        this._resolver.setLocationChangeListener(_changeListener);

        //ロケーションサービスへバインド
        this._resolver.bindLocation(provider);

        try {
            //更新を待つ
            Log.d(TAG, "Waiting location update(interval).");
            // Checks once per second, so a fix is noticed up to one second late. With seconds=60
            // there are at most 60 checks and about 60 s of waiting.
            for (int i = 0; i < seconds; i++) {
                //1秒待機
                Thread.sleep(1 * 1000);
                // A zero longitude or latitude counts as no fix, the same filter that
                // getBestLocation applies.
                if (_currentLocation != null
                        && _currentLocation.getLongitude() != 0
                        && _currentLocation.getLatitude() != 0) {
                    //位置情報更新完了
                    Log.d(TAG, "Location updated(interval).");

                    _currentLocationListener.onCurrentLocationFixed(_currentLocation);
	                result = true;
                    break;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            this._resolver.unbindLocation();
        }

        return result;
    }

    /**
     * 直近保持している位置情報データの中から最適な位置情報を取得する。
     * null が返された場合は位置情報未更新
     *
     * @return 位置情報(エラー時は null を返す)
     */
    private CustomLocation getBestLocation() {
        CustomLocation location = null;

        //TODO: どの条件で判定するか調整が必要。
        double accuracy = Double.MAX_VALUE;
        // Keeps the fix with the smallest accuracy value. The strict comparison keeps the earlier
        // of equal values, so accuracies 30, 12, 12 select the first 12. If every entry is null or
        // has a zero coordinate, null is returned.
        for (Iterator<CustomLocation> iter = this._locations.iterator(); iter.hasNext(); ) {
            CustomLocation loc = iter.next();
            if (loc == null || loc.getLongitude() == 0 || loc.getLatitude() == 0) {
                continue;
            }
            double acc = loc.getAccuracy();
            // 精度の値が小さい方のロケーションを採用
            if (accuracy > acc) {
                location = loc;
                accuracy = acc;
            }
        }
        return location;
    }

    private void destory() {
        // Drops the references to the caller's listener and to the collected fixes once the result
        // has been reported.
        this._currentLocationListener = null;
        this._currentLocation = null;
        this._locations.clear();
    }

    /**
     * The interface Current location listener.
     */
    public interface CurrentLocationListener {
        /**
         * On current location fixed.
         *
         * @param customLocation the custom location
         */
        void onCurrentLocationFixed(CustomLocation customLocation);

        /**
         * On current location un fixed.
         */
        void onCurrentLocationUnFixed();
    }
}
