/*
 * Groups the library's fixed constants into nested interfaces, whose fields are implicitly public
 * static final, so other classes read them as CodeDefines.NetworkConst.CONNECT_TIMEOUT or through
 * a static import. The outer class cannot be instantiated.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

/**
 * 固定定数定義用
 *
 */
public class CodeDefines {

    /**
     * Private, so the class serves only as a namespace for the nested interfaces.
     */
    private CodeDefines() {
    }

    /**
     * Error codes are negative numbers held as strings, so callers must compare them with equals
     * rather than as ints.
     */
    public interface ErrorCode {
        String ERROR_OTHER_ALL = "-9999";
        String ERROR_CONNECT_TIMEOUT1 = "-1004";
        String ERROR_CONNECT_TIMEOUT2 = "-2004";
        String ERROR_REQUEST_TIMEOUT1 = "-1001";
        String ERROR_REQUEST_TIMEOUT2 = "-2001";
        String ERROR_CONNECT_OUTSITE = "-1003";
        String ERROR_REQUEST_FAILCODE = "-1005";
    }

    /**
     * Timeouts are in milliseconds: 10 * 1000 is 10 seconds for ordinary requests and 60 * 1000 is
     * 60 seconds for log sending; both handlers in this document use the 10-second pair, including
     * the log POST.
     */
    public interface NetworkConst {
        // 接続タイムアウト
        int CONNECT_TIMEOUT = 10 * 1000;
        // ログ送信時の接続タイムアウト
        int LOG_CONNECT_TIMEOUT = 60 * 1000;
        // ログ送信時の読み取りタイムアウト
        int LOG_READ_TIMEOUT = 60 * 1000;
        // 読み取りタイムアウト
        int READ_TIMEOUT = 10 * 1000;
        // 受信文字コード
        String ACCEPT_CHARSET = "Accept-Charset";
        // メソッド(GET)
        String METHOD_GET = "GET";
        // メソッド(POST)
        String METHOD_POST = "POST";
        // コンテントタイプ
        String CONTENT_TYPE = "Content-Type";
        // 認証ヘッダ
        String X_AUTHENTICATION_LORRARA = "X-Authentication-Lorrara";
        // 認証キー
        String LORRARA_AUTHENTICATION_KEY = "authentication_agplife";

        // 端末認証ヘッダ
        String X_AUTHENTICATION_DEVICE = "X-Authentication-Device";
        // フォーマット：日付
        String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

        // STATUS CODE
        int STATUS_CODE_CANCEL = 0;
        int STATUS_CODE_TIMEOUT = 1;
        int STATUS_CODE_READ_TIMEOUT = 2;
        int STATUS_CODE_UNDEFINED = -1;

        int NETWORK_TYPE_0 = 0;
        int NETWORK_TYPE_1 = 1;
        int NETWORK_TYPE_2 = 2;
        int NETWORK_TYPE_4 = 4;
        int NETWORK_TYPE_6 = 6;
    }

    /**
     * Device types are the strings "0" to "3", not ints, so they are compared with equals.
     */
    public interface DeviceType {
        // デバイスタイプ(unknown)
        String UNKNOWN = "0";

        // デバイスタイプ(IPHONE)
        String IPHONE = "1";

        // デバイスタイプ(Android)
        String ANDROID = "2";

        // デバイスタイプ(WEB)
        String WEB = "3";
    }


    public interface LibraryConst {

        String NAME = "NetworkConnectivityLogLib";
        /**
         * Commons.getLibraryVersion appends "01" to this value, giving "3.0101".
         */
        String VERSION = "3.01";
        //自動削除ログ
        boolean DELETE_AUTO_LOG = true;
        //ログコールバック
        boolean SENDLOG_CALLBACK = false;

        //ローカル切替のチェック用フラグ
        boolean IS_SECRET = true;
        //common
        String DEFAULT_AUTH_KEY = "YOUR_DEFAULT_AUTH_KEY";

        //GPS_HIGHPRECIOUSE
        boolean GPS_HIGHPRECIOUSE = false;

        //多言語対応の強制制御
        boolean LOCALE_MUTILPLEX_CONTROL = false;
    }
}
