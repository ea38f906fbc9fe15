/*
 * Persists measurement results through DAOs. writeJsonRaw wraps a JSON string for JsonRawDataDao.
 * writeLatencyLog turns a download round-trip result, the network info captured at the start, a
 * location and the current signal state into one ActionLog saved by ActionLogDao. When the signal
 * resolver reports the PHS state API, that write waits for the asynchronous PHS state callback;
 * otherwise it happens at once. Successive calls share the last known redirect host through
 * Preference, and the action type stored in the log is chosen from the result's error code.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;

import jp.co.lorrara.networkconnectivity.lib.db.ActionLogDao;
import jp.co.lorrara.networkconnectivity.lib.db.JsonRawDataDao;
import jp.co.lorrara.networkconnectivity.lib.db.dto.ActionLog;
import jp.co.lorrara.networkconnectivity.lib.db.dto.JsonRawData;
import jp.co.lorrara.networkconnectivity.lib.net.ImageDownloadLatency;

public class LogManager {

    // 測位、回線測定時のアクションタイプ
    public static final int ACTION_TYPE_UNDEFINED = 0;
    public static final int ACTION_TYPE_USERID_UPDATE = 1;
    public static final int ACTION_TYPE_VIEWCHANGE = 2;
    public static final int ACTION_TYPE_VIEWCHANGE_PLACEINFO = 3;
    public static final int ACTION_TYPE_BUTTONPUSH = 4;
    public static final int ACTION_TYPE_OUTOFSERVICE = 5;
    public static final int ACTION_TYPE_TOPACTION = 6;
    public static final int ACTION_TYPE_ADTAP = 7;
    public static final int ACTION_TYPE_INSERVICE = 8;
    public static final int ACTION_TYPE_NOTIFICATION_SEND = 9;
    public static final int ACTION_TYPE_NOTIFICATION_TAP = 10;
    public static final int ACTION_TYPE_NOSERVICE_ERROR = 11;
    public static final int ACTION_TYPE_TIMEOUT_ERROR = 12;
    public static final int ACTION_TYPE_CALL_IS_ACTIVE_ERROR = 13;
    public static final int ACTION_TYPE_CONNECT_ERROR = 100;


    // ログタイプ
    public static final int LOG_TYPE_APPLICATION_START = 1;
    public static final int LOG_TYPE_BUTTON = 2;
    public static final int LOG_TYPE_VIEW_CHANGE = 3;
    public static final int LOG_TYPE_SEARCH = 4;
    public static final int LOG_TYPE_FOREGROUND_TO_BACKGROUND = 5;
    public static final int LOG_TYPE_BACKGROUND_TO_FOREGROUND = 6;
    public static final int LOG_TYPE_NETWORK_CHANGE = 7;
    public static final int LOG_TYPE_CONNECTION_LATENCY = 10;
    public static final int LOG_TYPE_BACKGROUND_NETWORK = 11;
    public static final int LOG_TYPE_GET_IMAGE_SIGNIFICANT_LOCATION_WAIT_TIME = 12;
    public static final int LOG_TYPE_PUSH_NOTIFICATION = 13; // プッシュ通知イベントログタイプ
    public static final int LOG_TYPE_PUSH_NOTIFICATION_TAP = 14; // プッシュ通知タップイベントログタイプ
    public static final int LOG_TYPE_IMAGE_SIGNIFICANT_LOCATION_WAIT_TIME = 15;
    public static final int LOG_TYPE_IMAGE_BACKGROUND = 16;
    public static final int LOG_TYPE_RECOMMEND_SIGNIFICANT_LOCATION = 17;
    public static final int LOG_TYPE_RECOMMEND_BACKGROUND = 18;
    public static final int LOG_TYPE_IMAGE_BACKGROUND_2 = 19;
    public static final int LOG_TYPE_GET_IMAGE_SIGNIFICANT_LOCATION_WAIT_TIME_2 = 20;
    public static final int LOG_TYPE_GET_IMAGE_SIGNIFICANT_LOCATION_WAIT_TIME_FOREGROUND = 21;
    public static final int LOG_TYPE_GET_IMAGE_SIGNIFICANT_LOCATION_WAIT_TIME_FOREGROUND_2 = 22;

    /**
     * JSON生データの書き込み
     *
     * @param context コンテキスト
     * @param jsonString 保存するJSON文字列
     */
    public static void writeJsonRaw(Context context,String jsonString) {
        JsonRawDataDao rawDataDao = JsonRawDataDao.getInstance(context);

        // Each call stores exactly one record holding the string as given, with no parsing or
        // validation.
        JsonRawData rawData = new JsonRawData(jsonString);
        rawDataDao.save(rawData);
    }

    /**
     * 往復測定後診断ログ書き込み
     *
     * @param signalResolver SignalStrengthResolverオブジェクト
     * @param currentLocation 測位時の位置情報
     * @param downloadResult 往復測定結果
     * @param logType
     *        LOG_TYPE_APPLICATION_START      起動診断
     *        LOG_TYPE_BUTTON                 ボタン押下診断
     *        LOG_TYPE_VIEW_CHANGE            画面遷移診断
     *        LOG_TYPE_SEARCH                 検索操作診断
     *        LOG_TYPE_FOREGROUND_TO_BACKGROUND   バックグラウンド移行診断（バックグラウンドへ移行直前にログを取得）
     *        LOG_TYPE_BACKGROUND_TO_FOREGROUND   バックグラウンド復帰診断（バックグラウンドから復帰直後にログを取得）
     *        LOG_TYPE_NETWORK_CHANGE         ネットワーク変更診断
     *        LOG_TYPE_CONNECTION_LATENCY     回線往復：アクティブ通信時ログタイプ

     *        LOG_TYPE_BACKGROUND_NETWORK     ネットワーク変更背景診断（インサービスログ）
     */
    public static void writeLatencyLog(final Context context, final SignalStrengthResolver signalResolver,
                                       final CustomLocation location, final ImageDownloadLatency.DownloadResult downloadResult,
                                       final int logType, final StartNetworkInfo startSignal) {
        // The listener ignores the PHS data it receives and reruns the writer with the original
        // arguments, so the log reads the resolver's state at callback time.
        if (signalResolver.isPhsStateInfoApi()) {
            // Phsの場合コールバックで処理するのでここで早期リターン
            signalResolver.updatePhsStateInfo(new PhsStateInfo.PhsStateReceiveListener() {
                @Override
                public void onResultPhsState(PhsStateInfo.PhsStateInfoData phsStateInfoData) {
                    _writeLatencyLog(context, signalResolver,
                            location, downloadResult,
                            logType, startSignal);
                }
            });
            // Without this return the log would be written twice, once now and once from the
            // callback.
            return;
        }

        _writeLatencyLog(context, signalResolver, location, downloadResult, logType, startSignal);
    }

    /**
     * Builds and saves exactly one ActionLog per call. Both branches copy the same latency, host,
     * class name, response code, error code and start/end network fields; they differ only in the
     * action type.
     */
    private static void _writeLatencyLog(Context context, SignalStrengthResolver signalResolver, CustomLocation location,
            ImageDownloadLatency.DownloadResult downloadResult, int logType, StartNetworkInfo startSignal) {
        ActionLogDao logDao = ActionLogDao.getInstance(context);

        String requestUrl = downloadResult.url;
        String errorCode = downloadResult.errorCode;
        if (requestUrl.indexOf("?") > -1) {
            requestUrl = requestUrl.substring(0, requestUrl.indexOf("?"));
        }

        // 転送先ホストの判定
        if ("".equals(downloadResult.responseRedirectedHost) || downloadResult.responseRedirectedHost == null) {
            downloadResult.responseRedirectedHost = Preference.getResponseRedirectHost(context);
        } else {
            Preference.setResponseRedirectHost(context, downloadResult.responseRedirectedHost); // 転送ホストがあれば保管
        }

        ActionLog log = null;
        // Any non-null, non-empty error code counts as a failure. For example "-2004" gives
        // TIMEOUT_ERROR, "-1003" gives NOSERVICE_ERROR, and any other code such as "-1005" gives
        // CONNECT_ERROR.
        if (!"".equals(errorCode) && errorCode != null) {
            // エラーイベント記録

            // アクションの選定
            int actionType;
            if (errorCode.equals("-1001") || errorCode.equals("-1004") ||
                    errorCode.equals("-2001") || errorCode.equals("-2004")) {
                actionType = ACTION_TYPE_TIMEOUT_ERROR;
            } else if (errorCode.equals("-1003")) {
                actionType = ACTION_TYPE_NOSERVICE_ERROR;
            } else {
                actionType = ACTION_TYPE_CONNECT_ERROR;
            }

            // On CDMA, when Wi-Fi is not connected and a call is busy, the type chosen above is
            // overridden by CALL_IS_ACTIVE_ERROR, even for a timeout.
            if (signalResolver.isCdma()) {
                if (!Commons.isWifiConnected(context) && signalResolver.isCallBusy()) {
                    // wifi接続されておらず、電話通話している場合は特殊エラー
                    actionType = ACTION_TYPE_CALL_IS_ACTIVE_ERROR;
                }
            }

            log = new ActionLog(context, signalResolver, location, actionType, logType);
            log.setLatencyTime(downloadResult.latencyTimeMillis);
            log.setLatencyUrl(downloadResult.responseRedirectedHost);
            log.setLatencyClassName(downloadResult.className);
            log.setResponseCode(downloadResult.responseStatusCode);
            log.setErrorCode(downloadResult.errorCode);

            // ネットワーク情報
            log.setNetworkType(startSignal.getNetworkType());
            log.setRadioNetworkType(startSignal.getRadioNetworkType());
            log.setEndRadioNetworkType(signalResolver.getRadioNetworkType());
            log.setEndNetworkType(signalResolver.getNetworkType(log.getEndRadioNetworkType()));

            logDao.save(log);
        } else {
            // 正常イベント記録
            log = new ActionLog(context, signalResolver, location, ACTION_TYPE_INSERVICE, logType);

            log.setLatencyTime(downloadResult.latencyTimeMillis);
            log.setLatencyUrl(downloadResult.responseRedirectedHost);
            log.setLatencyClassName(downloadResult.className);
            log.setResponseCode(downloadResult.responseStatusCode);
            log.setErrorCode(downloadResult.errorCode);

            log.setNetworkType(startSignal.getNetworkType());
            log.setRadioNetworkType(startSignal.getRadioNetworkType());
            log.setEndRadioNetworkType(signalResolver.getRadioNetworkType());
            log.setEndNetworkType(signalResolver.getNetworkType(log.getEndRadioNetworkType()));
            logDao.save(log);
        }
    }
}
