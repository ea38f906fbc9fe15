/*
 * Shows a list of referral tweet texts and returns the one the user picks to the caller as a
 * result Intent holding the text and its keyword. A built-in default entry always comes first;
 * further entries are downloaded once by a background task and kept in a static list, so later
 * openings of the screen reuse them without fetching again. The download runs only while that list
 * is empty. The response is split on a separator into keyword/text pairs, and the adapter is
 * rebuilt with the default entry first and then the loaded entries.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.utils.Helper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ReferralSelectTweetTextActivity extends BaseActivity {
	public final static String RESULT_EXTRA_NAME_TEXT = "referral_select_tweet_text";
	public final static String RESULT_EXTRA_NAME_KEYWORD = "referral_select_tweet_keyword";
	
	/**
	 * Static, so it outlives this activity: once filled, later instances skip the network load; an
	 * empty list means "not loaded yet".
	 */
	private static final ArrayList<RefarralTweet> tweets = new ArrayList<RefarralTweet>();
	private ArrayAdapter<RefarralTweet> adapter;
	
	@Override
	protected void create1(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.referral_select_tweet_text_activity_layout);
		
		ListView list = (ListView) findViewById(R.id.list);
		adapter = new ArrayAdapter<RefarralTweet>(this,R.layout.referral_tweet_text_item);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ReferralSelectTweetTextActivity.this.select((RefarralTweet)parent.getAdapter().getItem(position));
			}
		});
		
		// The default entry is added before anything else so it stays at position 0 whether or not
		// the download succeeds.
		addDefaultTweet();
		if(tweets.size()==0){
			new LoadTweetsTask().execute();
		}else{
			addTweets();
		}
	}
	
	private void addDefaultTweet(){
		// The default entry carries the keyword "DEFAULT" so the caller can tell it apart from
		// downloaded entries.
		RefarralTweet defaultTweet = new RefarralTweet(getString(R.string.default_referral_text),"DEFAULT");
		adapter.add(defaultTweet);
		adapter.notifyDataSetChanged();
	}
	
	private void addTweets(){
		for(RefarralTweet tweet: tweets){
			adapter.add(tweet);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Hands the chosen entry back through both result extras and closes the screen.
	 */
	private void select(RefarralTweet tweet){
		Intent result=new Intent();
		result.putExtra(RESULT_EXTRA_NAME_TEXT, tweet.getText());
		result.putExtra(RESULT_EXTRA_NAME_KEYWORD, tweet.getKeyword());
		setResult(Activity.RESULT_OK, result);
		finish();
	}
	
	
	private class LoadTweetsTask extends AsyncTask<Void,Void,String>{
		@Override
		protected String doInBackground(Void... arg0) {
			String response = null;
            try {
                URL url = new URL("https://www.vendor.example/downloads/rm/tweetcaster/referralprogram.txt");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Any status other than 200 is turned into an exception and caught below, so the
                // task returns null.
                int code = con.getResponseCode();
                if (code == 200) {
                    InputStream stream = con.getInputStream();
                    response = Helper.convertStreamToString(stream);
                }else{
                	throw new Exception("Load referral tweets error code=" + code);                	
                }
            } catch (Exception e) {
                e.printStackTrace();                
            }
			return response;
			
		}
		
		@Override
		protected void onPreExecute() {
			findViewById(R.id.progress_refresh).setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(String resp) {
			findViewById(R.id.progress_refresh).setVisibility(View.GONE);
			// A null response (failed load) leaves the list showing only the default entry and the
			// cache empty, so the next opening retries.
			if(resp!=null){
				ArrayList<RefarralTweet> loadedTweets = new ArrayList<RefarralTweet>();
				if(resp.length()>0){
					// after the leading part, entries alternate keyword and text
					String[] tmp = resp.split("!@~");
					if(tmp!= null && tmp.length>1){
						for(int i=1;i+1<tmp.length;i+=2){
							if(tmp[i].length()>1 && tmp[i+1].length()>1){
								loadedTweets.add(new RefarralTweet(tmp[i+1], tmp[i]));							
							}
						}
					}
				}
				// The cache is replaced even when no pair parsed; an empty result leaves it empty,
				// so the next opening downloads again.
				tweets.clear();
				tweets.addAll(loadedTweets);
				// Clearing and re-adding the default keeps it first instead of duplicating it.
				adapter.clear();
				addDefaultTweet();
				addTweets();
			}
		}
	}
	
	private static class RefarralTweet{
		private final String text;
		private final String keyword;
		
		public RefarralTweet(String text, String keyword){
			this.text = text;
			this.keyword = keyword;
		}
		
		public String getText(){
			return text;
		}
		
		public String getKeyword(){
			return keyword;
		}
		@Override
		public String toString() {
			// ArrayAdapter shows each row using toString, so rows display the tweet text.
			return text;
		}
	}

}
