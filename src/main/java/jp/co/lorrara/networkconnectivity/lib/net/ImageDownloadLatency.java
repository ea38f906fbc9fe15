/*
 * Times one HTTP GET of a given URL and returns the outcome as a DownloadResult. execute checks
 * connectivity and connects with 10-second connect and read timeouts. On a 200 response it reads
 * and discards the whole body, measuring elapsed time from just before connect. Failures are
 * caught and mapped to string error codes by where they happen, so exceptions reach the caller
 * only as codes in the returned result.
 */
package jp.co.lorrara.networkconnectivity.lib.net;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import jp.co.lorrara.networkconnectivity.lib.util.Commons;
import jp.co.lorrara.networkconnectivity.lib.util.CustomLocation;

public class ImageDownloadLatency {

    private static final String TAG = "ImageDownloadRequestTask";

    private final Context _context;

    private String _downloadUrl;

    public ImageDownloadLatency(Context context, CustomLocation loc, String downloadUrl) throws MalformedURLException {
        _context = context;
        _downloadUrl = downloadUrl;
    }

    public DownloadResult execute() {
        int responseCode = -1;
        String responseRedirectUrl = "";
        String errorCode = "";
        long startTime = 0;
        long latencyTime = 0;
        URL url = null;
        HttpURLConnection urlConn = null;
        boolean isConnected = false;
        BufferedInputStream bis = null;

        try {
            url = new URL(_downloadUrl);

            if (!Commons.isNetworkConnected(_context)) {
                //ネットワーク未接続
                errorCode = "-1003";
                // The generic catch below keeps -1003 instead of overwriting it with -9999.
                // Latency stays 0 because that catch does not measure time.
                throw new Exception("Network unreachable");
            }

            Log.d(TAG, "download start ");

            //URL接続処理
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("GET");
            urlConn.setConnectTimeout(10 * 1000);
            urlConn.setReadTimeout(10 * 1000);
            urlConn.setUseCaches(false);

            urlConn.setIfModifiedSince(0L);
            // Asks the server to close the connection after the response, so a measurement does
            // not run over a reused connection.
            urlConn.setRequestProperty("Connection", "close");

            // Timing starts just before connect, so it covers connection setup, the response and,
            // for a 200, the full body transfer.
            startTime = System.currentTimeMillis();
            urlConn.connect();
            // Set only after connect returns. The catches use it to tell a failure before the
            // connection (-1004, -2004) from one after it (-1001, -2001).
            isConnected = true;
            //レスポンス取得
            responseCode = urlConn.getResponseCode();

            // Any status other than 200 gets -1005 and the body is left unread, so latency then
            // runs only until the response code arrived.
            if (responseCode != 200) {
                //responseCode is false
                errorCode = "-1005";
                Log.d(TAG, "download false:" + responseCode);
            } else {
                bis = new BufferedInputStream(urlConn.getInputStream());
                //レスポンスボディを最後まで読み捨てる
                while ((bis.read()) != -1) {
                }
                if (!url.getHost().equals(urlConn.getURL().getHost())) {
                    //Redirect
                    Log.d(TAG, "url was redirected");
                }

                // getURL reflects redirects followed by HttpURLConnection, so this is the host
                // that finally served the body.
                responseRedirectUrl = urlConn.getURL().getHost();
                Log.d(TAG, "download success");
            }

            latencyTime = System.currentTimeMillis() - startTime;

        } catch (SocketTimeoutException e) {
            Log.e(TAG, "Connection time out.", e);
            latencyTime = System.currentTimeMillis() - startTime;
            if (isConnected) {
                //コネクトした後に時間オーバー
                errorCode = "-1001";
            } else {
                //コネクトする前に時間オーバー
                errorCode = "-1004";
            }

        } catch (IOException e) {
            Log.e(TAG, String.format("IOException (%s).", responseCode), e);
            latencyTime = System.currentTimeMillis() - startTime;
            if (isConnected) {
                //コネクトした後のIO系の例外
                errorCode = "-2001";
            } else {
                //コネクトする前のIO系の例外
                errorCode = "-2004";
            }


        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            if (!errorCode.equals("-1003")) {
                errorCode = "-9999";
            }
        } finally {

            if (urlConn != null) {
                urlConn.disconnect();
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception ignore) {
                }
            }

        }

        DownloadResult result = new DownloadResult();
        result.latencyTimeMillis = latencyTime;
        // Falls back to the raw string when URL parsing failed and url is still null.
        result.url = url != null ? url.toString() : _downloadUrl;
        result.className = getClass().getName();
        result.responseRedirectedHost = responseRedirectUrl;
        result.responseStatusCode = responseCode;
        result.errorCode = errorCode;

        Log.d(TAG, String.format("statusCode=%d, latency=%d", responseCode, latencyTime));

        return result;

    }

    /**
     * A non-static inner class, so each instance holds a reference to the ImageDownloadLatency
     * that created it.
     */
    public class DownloadResult {
        public long latencyTimeMillis;
        public String url;
        public String className;
        public String responseRedirectedHost;
        public int responseStatusCode;
        public String errorCode;
    }

}
