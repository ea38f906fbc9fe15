/*
 * Shows one user's tweets or favorites in a pull-to-refresh list; intent extras choose which user
 * and which data. create builds a DataList for the current account and that user, connects it to a
 * TimelineAdapter, starts a refresh and draws the tweets already stored. The list's change events
 * and the refresh callback are posted to the UI thread, either to redraw rows or to end the pull
 * animation. onDestroy detaches the listener and the adapter.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefresh;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.utils.GoHomeHelper;

import java.util.ArrayList;

public class UserTimeline extends BaseActivity {

	public static final String EXTRA_NAME_USER_ID = "extra_id";
	public static final String EXTRA_NAME_USER_NAME = "extra_name";
	public static final String EXTRA_NAME_DATA_TYPE = "data_type";
	public static final int EXTRA_DATA_TYPE_TIMELINE = 0;
	public static final int EXTRA_DATA_TYPE_FAVORITES = 1;

	/**
	 * Clears the BaseActivity flags sessionRequired and showMenu. When there is no session, create
	 * later hides the compose, home and separator controls.
	 */
	public UserTimeline(){
		sessionRequired = false;
		showMenu = false;
	}

	PullToRefresh list_timeline;
	TextView footer_right_text;
	TimelineAdapter timelineAdapter;

	@Override
	protected void create1(Bundle savedInstanceState) {
		// create looks up all of its views in this layout, so the layout must be set before create
		// runs.
		setContentView(R.layout.lists_timeline);
	}

	private DataList dataList;

	/**
	 * runOnUiThread makes the view call happen on the UI thread, whatever thread reports
	 * completion. Nothing is posted once the activity is finishing.
	 */
	private final BaseDataList.DataListCallback updateCallback = new BaseDataList.DataListCallback() {
        @Override
        public void updateComplete(int tweet_count) {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	list_timeline.onRefreshComplete();
                    }
                });
            }
        }
    };

	@Override
	public void create(Bundle savedInstanceState) {
		footer_right_text = (TextView) findViewById(R.id.footer_right_text);
		// A missing user id falls back to 0. Any data type other than EXTRA_DATA_TYPE_FAVORITES
		// loads the timeline.
		long user_id = getIntent().getLongExtra(EXTRA_NAME_USER_ID, 0);
		String user_name = getIntent().getStringExtra(EXTRA_NAME_USER_NAME);
		int dataType = getIntent().getIntExtra(EXTRA_NAME_DATA_TYPE, EXTRA_DATA_TYPE_TIMELINE);
		TextView header = (TextView)findViewById(R.id.list_text);
		header.setText("@" + user_name);

		// account_id stays 0 when there is no session. Otherwise it is the session user's string
		// id, parsed as a long.
		long account_id = 0;
		SessionBase session = Tweetcaster.kernel.getCurrentSession();
		if(Tweetcaster.kernel.getCurrentSession() != null) {
			account_id = Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id);
		}
		if (dataType == EXTRA_DATA_TYPE_FAVORITES) {
			dataList = DataList.Factory.getUserFavorites(account_id, user_id, new DbTweetStorage(Tweetcaster.kernel.db), session);
		} else {
			dataList = DataList.Factory.getUserTimeline(account_id, user_id, new DbTweetStorage(Tweetcaster.kernel.db), session);
		}

		timelineAdapter = new TimelineAdapter(this, dataList);

		list_timeline = (PullToRefresh) findViewById(R.id.list_timeline);
		list_timeline.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
			public void onRefresh() {
				onUpdateList();
			}
		});
		list_timeline.setAdapter(timelineAdapter);
        list_timeline.setOnItemClickListener(new TimelineClickHandler(this, dataList, true));

		dataList.addEventsListener(ltlistener);
		dataList.refresh(this, updateCallback);

		if (is_premium) {
			View ad = findViewById(R.id.ad);
			ad.setVisibility(View.GONE);
		}


		findViewById(R.id.list_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), AccountProfile.class);
				intent.putExtra("com.handmark.tweetcaster.screen_name", getIntent().getStringExtra(EXTRA_NAME_USER_NAME));
				startActivity(intent);
			}
		});

		findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(UserTimeline.this, NewTwitActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish removes this screen after going home, so Back does not return to it.
				new GoHomeHelper(UserTimeline.this).goHome();
				finish();
			}
		});

		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(UserTimeline.this, SearchActivity.class);
				startActivity(intent);
			}
		});

		if(!Tweetcaster.isHaveSession()){
			findViewById(R.id.sep).setVisibility(View.GONE);
			findViewById(R.id.create).setVisibility(View.GONE);
			findViewById(R.id.home).setVisibility(View.GONE);
		}

		// Draws what the list already holds. Later changes arrive through ltlistener.
		displayNewData();
	}


	private void onUpdateList() {
		dataList.refresh(this, updateCallback);
	}

	public void displayNewData(){
		ArrayList<TweetData> data = dataList.fetchTweets();
        timelineAdapter.displayNewData(data);
	}

	/**
	 * Runs on every change to the data list. The redraw is posted to the UI thread and skipped
	 * once the activity is finishing; isAfterStreaming is ignored.
	 */
	private BaseDataList.EventsListener ltlistener = new BaseDataList.EventsListener(){
		@Override
		public void onChange(boolean isAfterStreaming) {
			if(!isFinishing()) runOnUiThread(new Runnable() {
				@Override public void run() {
					displayNewData();
				}
			});
		}
	};

	@Override
	public void onDestroy() {
		// Detaching the listener stops the data list from calling into this destroyed activity,
		// and clearing the adapter releases it from the list view.
		dataList.removeEventsListener(ltlistener);
		if(timelineAdapter != null ) {
			timelineAdapter.Destroy();
		}
		list_timeline.setAdapter(null);
		super.onDestroy();
	}
}
