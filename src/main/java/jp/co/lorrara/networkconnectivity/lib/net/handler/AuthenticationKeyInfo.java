/*
 * Asks the log server, with a GET carrying the stored authentication key, whether logging may
 * continue, and passes the answer to a listener. The constructor reads the key and the server base
 * URL from Preference once, so later preference changes do not affect an existing instance. run()
 * makes the blocking request through judgeShutLog, which reads the body with readContent, and then
 * calls onShutLog or onContinueLog. A static lock makes runs from all instances take turns, one
 * request at a time.
 */
package jp.co.lorrara.networkconnectivity.lib.net.handler;

import static jp.co.lorrara.networkconnectivity.lib.util.CodeDefines.NetworkConst.CONNECT_TIMEOUT;
import static jp.co.lorrara.networkconnectivity.lib.util.CodeDefines.NetworkConst.CONTENT_TYPE;
import static jp.co.lorrara.networkconnectivity.lib.util.CodeDefines.NetworkConst.METHOD_GET;
import static jp.co.lorrara.networkconnectivity.lib.util.CodeDefines.NetworkConst.READ_TIMEOUT;
import static jp.co.lorrara.networkconnectivity.lib.util.CodeDefines.NetworkConst.X_AUTHENTICATION_LORRARA;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.lorrara.networkconnectivity.lib.util.Preference;

import org.json.JSONObject;

/**
 * 認証キーの管理サーバでOKかどうか記録してよいか判定する。
 *
 */
public class AuthenticationKeyInfo implements Runnable {

    /**
     * Callback for the decision; both methods are invoked on the thread that calls run(), while
     * the class-wide lock is still held.
     */
    public interface AuthenticationListener {
        void onContinueLog();

        void onShutLog();
    }

    /**
     * Appended to the server base URL, so base B gives B/log/authenticationkey.
     */
    public static final String   PATH_LOG = "/log/authenticationkey";
    private static final String  TAG      = "Authenticationkey";

    private Context              _context = null;
    private String               _apiUrl;
    private String               _authKey;
    private AuthenticationListener _listener = null;

    /**
     * インスタンス化処理
     *
     * @param context
     *            アプリコンテキスト
     * @param listener
     *            結果を受け取るListener
     */
    public AuthenticationKeyInfo(Context context, AuthenticationListener listener) {
        _context = context;
        _listener = listener;
        _authKey = Preference.getLorraraAuthenticateKey(context);
        _apiUrl = String.format("%s%s",  Preference.getLorraraServerBaseUrl(context), PATH_LOG);
    }

    /**
     * Static, so it is shared by every instance and two checks are never in flight at the same
     * time.
     */
    private static Object lock = new Object();

    @Override
    public void run() {
        synchronized (lock) {

            // judgeShutLog returns true only when the server explicitly reports logging as
            // unavailable; every other outcome continues logging.
            if (this.judgeShutLog()) {
                _listener.onShutLog();
            } else {
                _listener.onContinueLog();
            }
        }

    }

    /**
     * 認証キーの確認
     *
     * @return true:ログ送信を中止, false:ログ送信しても良い
     */
    private boolean judgeShutLog() {

        HttpURLConnection urlConn = null;
        // Starts false so that a non-200 status, a timeout or an exception all leave logging
        // enabled; only a 200 response with isAvailable false sets it.
        boolean retCheckAuthentication = false;
        try {
            URL _url = new URL(_apiUrl);
            urlConn = (HttpURLConnection) _url.openConnection();
            urlConn.setRequestMethod(METHOD_GET);
            urlConn.setConnectTimeout(CONNECT_TIMEOUT);
            urlConn.setReadTimeout(READ_TIMEOUT);
            urlConn.setRequestProperty(X_AUTHENTICATION_LORRARA, _authKey);
            urlConn.setRequestProperty(CONTENT_TYPE, "application/json");
            urlConn.setUseCaches(false);
            urlConn.connect();
            int code = urlConn.getResponseCode();
            String msg = urlConn.getResponseMessage();

            Log.d(TAG, String.format("Response: %s(%s)", code, msg));

            // Other statuses, such as 401 or 500, skip parsing and keep the default false.
            if (code == 200) {

                String responseMessage = readContent(urlConn);
                JSONObject json = null;
                if (!TextUtils.isEmpty(responseMessage)) {
                    json = new JSONObject(responseMessage);
                }
                // getBoolean throws JSONException when the key is missing or is not a boolean,
                // which lands in the catch below and so also means continue logging.
                Boolean isAvailable = json.getBoolean("isAvailable");

                if (isAvailable != null && !isAvailable) {
                    retCheckAuthentication = true;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            retCheckAuthentication = false;
        } finally {
            // Runs on both success and failure, releasing the connection after the body has been
            // read.
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        return retCheckAuthentication;
    }


    /**
     * Reads the whole response body as a string. The charset is everything after "charset=" in the
     * Content-Type header, so "application/json; charset=Shift_JIS" decodes as Shift_JIS; without
     * that parameter UTF-8 is used. An unknown charset name makes the String constructor throw
     * UnsupportedEncodingException, an IOException that propagates to the caller.
     */
    private String readContent(HttpURLConnection conn) throws IOException {
        String encode = "UTF-8";
        String contentType = conn.getContentType();
        if (!TextUtils.isEmpty(contentType)) {
            int indexCharset = contentType.indexOf("charset=");
            if (indexCharset != -1) {
                encode = contentType.substring(indexCharset + "charset=".length());
            }
        }

        // 解析結果の読み込み
        InputStream input = new BufferedInputStream(conn.getInputStream());

        // 処理時間短縮のため、Streamのサイズをコンテントの長さに合わせる
        ByteArrayOutputStream output = null;
        // getContentLength returns -1 when the length header is absent, so the buffer is presized
        // only for a known positive length, such as 512 bytes, and otherwise grows as data
        // arrives.
        int length = conn.getContentLength();
        if (length > 0) {
            output = new ByteArrayOutputStream(length);
        } else {
            output = new ByteArrayOutputStream();
        }

        byte[] buff = new byte[10 * 1024]; // 10KBごとに読み込む
        while (true) {
            // read blocks until data arrives and returns -1 at end of stream; a zero-length read
            // is skipped rather than treated as the end.
            int readLen = input.read(buff);
            if (readLen == -1) {
                break;
            }
            if (readLen > 0) {
                output.write(buff, 0, readLen);
            }
        }

        return new String(output.toByteArray(), encode);
    }
}
