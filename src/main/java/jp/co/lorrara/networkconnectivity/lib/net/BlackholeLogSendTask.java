/*
 * Sends every row that JsonRawDataDao returns from findUnsend through BlackholeLog, and deletes
 * those rows once the listener reports success. A class-wide lock makes concurrent run calls from
 * any instance go through the query-and-register step one at a time. Rows stay in the table when
 * sending fails, so a later run picks them up again.
 */
package jp.co.lorrara.networkconnectivity.lib.net;

import android.content.Context;
import android.util.Log;

import java.util.List;

import jp.co.lorrara.networkconnectivity.lib.db.JsonRawDataDao;
import jp.co.lorrara.networkconnectivity.lib.db.dto.JsonRawData;
import jp.co.lorrara.networkconnectivity.lib.net.handler.BlackholeLog;

public class BlackholeLogSendTask  implements Runnable{

    private static final String TAG = "BlackholeLogSendTask";

    /**
     * Static, so one lock is shared by every instance of the task.
     */
    private static Object lock = new Object();
    private Context _context;

    public BlackholeLogSendTask(Context context) {
        _context = context;
    }

    @Override
    public void run() {
        synchronized (lock) {
            sendLog();
        }
    }

    private void sendLog() {
        try {
            final JsonRawDataDao dao = JsonRawDataDao.getInstance(_context);

            final List<JsonRawData> datas = dao.findUnsend();

            // No sender is created when nothing is pending. The deletes in onSuccess use this same
            // list, so only the rows handed to register here are removed.
            if (datas.size() > 0) {
                BlackholeLog alog = new BlackholeLog(_context, new BlackholeLog.BlackholeLogListener(){

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "logSending onSuccess");
                        for(JsonRawData data : datas) {
                            dao.delete(data.getId());
                        }
                    }

                    @Override
                    public void onFinish() {
                        Log.d(TAG, "onFinish");
                    }

                    @Override
                    public void onFailere() {
                        Log.d(TAG, "onFailere");
                    }

                });
                alog.register(datas);
            }
        } catch (Exception e) {
            Log.e(TAG, "LogSendHandler", e);
        }
    }

}
