/*
 * Sends a batch of stored log records to the server's blackhole endpoint as one JSON array in a
 * POST, and reports the outcome through an optional listener. The constructor fixes the target URL
 * from the server base URL, the fixed path and the application name plus "_android", and reads the
 * authentication key once. register() does all the work synchronously on the calling thread,
 * blocking for up to the connect and read timeouts.
 */
package jp.co.lorrara.networkconnectivity.lib.net.handler;

import static jp.co.lorrara.networkconnectivity.lib.util.CodeDefines.NetworkConst.CONNECT_TIMEOUT;
import static jp.co.lorrara.networkconnectivity.lib.util.CodeDefines.NetworkConst.CONTENT_TYPE;
import static jp.co.lorrara.networkconnectivity.lib.util.CodeDefines.NetworkConst.METHOD_POST;
import static jp.co.lorrara.networkconnectivity.lib.util.CodeDefines.NetworkConst.READ_TIMEOUT;
import static jp.co.lorrara.networkconnectivity.lib.util.CodeDefines.NetworkConst.X_AUTHENTICATION_LORRARA;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import jp.co.lorrara.networkconnectivity.lib.db.dto.JsonRawData;
import jp.co.lorrara.networkconnectivity.lib.util.Commons;
import jp.co.lorrara.networkconnectivity.lib.util.Preference;

/**
 * ぶらっくほーるログの送信をおこなう。
 */
public class BlackholeLog {

    public static final String  PATH_LOG = "/blackhole";
    private static final String TAG      = "BlackholeLog";

    private Context             _context = null;
    private String              _apiUrl;
    private String              _authKey;
    private BlackholeLogListener _listener = null;

    /**
     * インスタンス化処理
     *
     * @param context
     *            アプリコンテキスト
     * @param listener
     *            結果を受け取るListener
     */
    public BlackholeLog(Context context, BlackholeLogListener listener) {
        _context = context;
        _authKey = Preference.getLorraraAuthenticateKey(context);
        String tag = Commons.getApplicationName(context) + "_android";
        // For package name com.example.foo and base B, the URL is B/blackhole/foo_android, because
        // getApplicationName keeps only the segment after the last dot.
        _apiUrl = String.format("%s%s/%s",  Preference.getLorraraServerBaseUrl(context), PATH_LOG, tag);
        _listener = listener;

    }

    /**
     * ログの送信
     *
     * @param datas
     *            送信対象ログ
     */
    public void register(List<JsonRawData> datas) {
        // The getJson() text of each record is inserted verbatim, so each record must already be a
        // valid JSON value; three records give "[a,b,c]" and an empty list gives "[]".
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < datas.size(); i++) {
            builder.append(datas.get(i).getJson());
            if (i != datas.size() - 1) {
                builder.append(",");
            }
        }
        builder.append("]");

        String jsonParam = builder.toString();
        HttpURLConnection urlConn = null;
        try {
            URL _url = new URL(_apiUrl);
            urlConn = (HttpURLConnection) _url.openConnection();
            urlConn.setRequestMethod(METHOD_POST);
            urlConn.setConnectTimeout(CONNECT_TIMEOUT);
            urlConn.setReadTimeout(READ_TIMEOUT);
            urlConn.setRequestProperty(X_AUTHENTICATION_LORRARA, _authKey);
            urlConn.setRequestProperty(CONTENT_TYPE, "application/json");
            // Required before getOutputStream so that the connection can carry a request body.
            urlConn.setDoOutput(true);
            urlConn.connect();
            PrintWriter writer = new PrintWriter(urlConn.getOutputStream());
            writer.write(jsonParam);
            writer.flush();
            writer.close();
            // Reading the status after the writer is closed sends the body and waits for the
            // reply.
            int code = urlConn.getResponseCode();
            String msg = urlConn.getResponseMessage();
            Log.d(TAG, String.format("Response: %s(%s)", code, msg));

            // Only 201 counts as success; any other status calls neither onSuccess nor onFailere,
            // only onFinish.
            if (code == 201) {
                if (_listener != null) {
                    _listener.onSuccess();
                }
            }
        } catch (Exception e) {
            // Any exception, including a timeout or a malformed URL, is reported as failure.
            if (_listener != null) {
                _listener.onFailere();
            }
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }

            // onFinish comes last on every path, after onSuccess or onFailere if either one ran.
            if (_listener != null) {
                _listener.onFinish();
            }
        }
    }


    /**
     * Callbacks for register(); the listener may be null, in which case no callback is made.
     */
    public interface BlackholeLogListener {
        void onSuccess();

        void onFailere();

        void onFinish();

    }
}
