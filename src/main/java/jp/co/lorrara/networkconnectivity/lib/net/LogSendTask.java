/*
 * Sends up to 100 unsent ActionLog rows through ALog and updates the table according to the
 * outcome. On success each row is deleted or marked as sent, depending on Commons.isAutoDeleteLog;
 * on failure the rows are left untouched. In both cases, if Preference holds a receiver class name
 * and Commons.isSendlogCallback allows it, a broadcast carries the action, the rows and SUCCESS or
 * FAIL to that class. A static lock makes run calls from all instances take turns.
 */
package jp.co.lorrara.networkconnectivity.lib.net;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.lorrara.networkconnectivity.lib.db.ActionLogDao;
import jp.co.lorrara.networkconnectivity.lib.db.dto.ActionLog;
import jp.co.lorrara.networkconnectivity.lib.net.handler.ALog;
import jp.co.lorrara.networkconnectivity.lib.util.Commons;
import jp.co.lorrara.networkconnectivity.lib.util.Preference;

public class LogSendTask implements Runnable{

    private static final String TAG = "LogSendTask";

    private static Object lock = new Object();
    private Context _context;
    /**
     * Null when the one-argument constructor is used, and that null is then put into the broadcast
     * as the action extra.
     */
    private String _action;
    private boolean _deleteSendLog;

    public LogSendTask(Context context) {
        _context = context;
    }

    public LogSendTask(Context context, String action) {
        _context = context;
        _action = action;
    }

    @Override
    public void run() {
        synchronized (lock) {
            sendLog();
        }
    }

    public void sendLog() {
        try {
            final ActionLogDao dao = ActionLogDao.getInstance(_context);

            // 100 is passed as the batch limit. Only the rows returned here are reported and
            // updated by the callbacks.
            final List<ActionLog> actionLogs = dao.findUnsendWithMaxCnt(100);
            if (actionLogs.size() > 0) {
                ALog alog = new ALog(_context, new ALog.ALogListener(){

                    @Override
                    public void onSuccess() {
                        String onNetworkConnectivityLisner = Preference.getOnNetworkConnectivityListener(_context);
                        if( onNetworkConnectivityLisner != null && Commons.isSendlogCallback(LogSendTask.this._context) ){
                            // Copied into an ArrayList, which is Serializable, so the list can go
                            // into the intent through putExtra.
                            ArrayList<ActionLog> serializeList = new ArrayList<ActionLog>(actionLogs);
                            Intent intent = null;
                            try {
                                // The stored name is resolved with Class.forName into an explicit
                                // intent. An unknown name is only logged, and the row updates
                                // below still happen.
                                intent = new Intent(_context, Class.forName(onNetworkConnectivityLisner));
                                intent.putExtra("key_on_network_connectivity_listener_action", _action);
                                intent.putExtra("key_on_network_connectivity_listener_data", serializeList);
                                intent.putExtra("key_on_network_connectivity_listener_result", "SUCCESS");
                                _context.sendBroadcast(intent);
                            } catch (ClassNotFoundException e) {
                                Log.e(TAG, "broadcast send failed", e);
                            }
                        }

                        Log.d(TAG, "logSending onSuccess");
                        for(ActionLog al : actionLogs) {
                            // The auto-delete setting is read again for every row. Rows that are
                            // kept are flagged with setSend(true) and written back through update.
                            if(Commons.isAutoDeleteLog(LogSendTask.this._context) == true) {
                                dao.delete(al.getId());
                            } else {
                                al.setSend(true);
                                dao.update(al);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        Log.d(TAG, "onFinish");
                    }

                    @Override
                    public void onFailere() {
                        Log.d(TAG, "onFailere");
                        // Failure sends the same broadcast with FAIL but changes no rows, so they
                        // stay unsent.
                        String onNetworkConnectivityLisner = Preference.getOnNetworkConnectivityListener(_context);
                        if( onNetworkConnectivityLisner != null && Commons.isSendlogCallback(LogSendTask.this._context) ){
                            ArrayList<ActionLog> serializeList = new ArrayList<ActionLog>(actionLogs);
                            Intent intent = null;
                            try {
                                intent = new Intent(_context, Class.forName(onNetworkConnectivityLisner));
                                intent.putExtra("key_on_network_connectivity_listener_action", _action);
                                intent.putExtra("key_on_network_connectivity_listener_data", serializeList);
                                intent.putExtra("key_on_network_connectivity_listener_result", "FAIL");
                                _context.sendBroadcast(intent);
                            } catch (ClassNotFoundException e) {
                                Log.e(TAG, "broadcast send failed", e);
                            }
                        }
                    }

                });
                alog.register(actionLogs);
            }
        } catch (Exception e) {
            Log.e(TAG, "LogSendHandler", e);
        }
    }

}
