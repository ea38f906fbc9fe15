/*
 * Dumps the device log by running "logcat -d" on an AsyncTask, writes the text to log.txt in a
 * folder on external storage, and opens SendLogActivity with that file's path. The static collect
 * method builds a helper and starts the task. onPreExecute shows a cancelable, indeterminate
 * progress dialog. Cancelling the dialog cancels the task while it is still running. Otherwise
 * onPostExecute writes the file, starts the activity and dismisses the dialog. The dialog and task
 * fields are shared by the task callbacks and the dialog's cancel listener, all of which run on
 * the UI thread.
 */
package com.handmark.tweetcaster.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SendLogActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CollectLogHelper {

	private final Activity activity;
	private ProgressDialog mProgressDialog;
	private CollectLogTask mCollectLogTask;
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	public CollectLogHelper(final Activity activity) {
		this.activity = activity;
	}

	public static void collect(final Activity activity) {
		new CollectLogHelper(activity).startCollect();
	}
	
	public void startCollect(){
		// execute returns the base AsyncTask type, so the cast is needed to keep the reference
		// that cancelCollectTask uses to stop the task.
		mCollectLogTask = (CollectLogTask) new CollectLogTask().execute();
	}
	
	private void showProgressDialog(String message) {
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so after a
				// cancel no file is written and no activity is started.
				cancelCollectTask();
			}
		});
		mProgressDialog.show();
	}
	
	private void cancelCollectTask() {
		// Only a task that is still RUNNING is cancelled. A null task or one that has already
		// finished is left alone.
		if (mCollectLogTask != null
				&& mCollectLogTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCollectLogTask.cancel(true);
			mCollectLogTask = null;
		}
	}
	
	private void dismissProgressDialog() {
		// The guard and the reset to null make repeated calls harmless.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}	
		
    private class CollectLogTask extends AsyncTask<Void, Void, StringBuilder>
    {
		@Override
        protected void onPreExecute(){
			showProgressDialog(activity.getString(R.string.title_please_wait));
		}
    
        // dumps the current logcat output
        @Override
        protected StringBuilder doInBackground(Void... params){
            // logcat -d exits after it dumps the current buffer, so readLine eventually returns
            // null. If any exception occurs, it is printed and whatever text was read so far is
            // returned, so this method never returns null.
            StringBuilder log = new StringBuilder();
            try {
            	ArrayList<String> commandLine = new ArrayList<String>();
            	commandLine.add("logcat");
            	commandLine.add("-d");

            	Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
            	BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            	try {
            		String line;
            		while ((line = bufferedReader.readLine()) != null) {
            			log.append(line);
            			log.append(LINE_SEPARATOR);
            		}
            	} finally {
            		// The nested finally runs process.destroy even when closing one of the streams
            		// throws.
            		try {
            			bufferedReader.close();
            			process.getErrorStream().close();
            			process.getOutputStream().close();
            		} finally {
            			process.destroy();
            		}
            	}
            } catch (Exception e) {
            	e.printStackTrace();
			}
            return log;
        }
    
        @Override
        protected void onPostExecute(StringBuilder log){
        	if(log != null){
        		sendLogs(log);
        		dismissProgressDialog();
        	}else{
				sendLogs(new StringBuilder());
        		dismissProgressDialog();
        	}
        }
    }

	private void sendLogs(StringBuilder log) {
		// writeText returns null if writing fails, and that null path is still passed to
		// SendLogActivity.getOpenIntent.
		String filepath = writeText("log.txt", log.toString());
		activity.startActivity(SendLogActivity.getOpenIntent(activity, filepath));
	}
	
	private String writeText(String filename, String text){
		// mkdirs creates any missing parent folders. Its result is ignored, so a folder that
		// cannot be created only surfaces later as a write exception.
		File path = new File(Environment.getExternalStorageDirectory(), "Handmark/Tweetcaster");
		path.mkdirs();
		File file = new File(path, filename);
		// An existing file is deleted first, so each run replaces the previous log.
		if(file.exists())
			file.delete();
		try {
		    BufferedWriter buf = new BufferedWriter(new FileWriter(file));
		    try {
		        buf.write(text);
		        buf.flush();
		    } finally {
		        buf.close();
		    }
		    // Returns the absolute path on success. Any exception while opening or writing makes
		    // the method print it and return null.
		    return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
