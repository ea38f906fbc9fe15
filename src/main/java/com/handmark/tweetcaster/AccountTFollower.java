/*
 * Shows one Twitter user passed in through intent extras, a follow/unfollow button for that user,
 * and the accounts that user follows, ranked by follower-to-friend ratio. On startup create1 reads
 * the extras, then setSelectedUser asks the current session for the friendship state and
 * setFollower starts loading the friends cursor. Session callbacks drive isFollow and the button
 * image, and each cursor change rebuilds the whole list on the UI thread. Tapping a listed user
 * opens another instance of this activity for that user, so the screen can be followed from user
 * to user.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.tweetcaster.data.CursorDataList;
import com.handmark.tweetcaster.data.DataList;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.twitapi.TwitRelationshipResponse;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.GoHomeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AccountTFollower extends BaseActivity {
	private String user_id;
	private String screen_name;
	private String name;
	private String profile_image_url;
	private ListView listView;
	private ArrayList<SuperData<TwitUser>> result;
	CursorDataList<TwitUser> followersCursor;
	/**
	 * True when the signed-in user follows the displayed user; it picks both the button image and
	 * whether a tap creates or destroys the friendship.
	 */
	protected boolean isFollow;
	protected ProgressBar progressbar;
	private ImageView iv;
	private ArrayList<TwitUser> dataFromCursor;

	@Override
	protected void create1(Bundle savedInstanceState) {
		super.create1(savedInstanceState);
		setContentView(R.layout.account_t_followers);
		listView = (ListView) findViewById(R.id.selected_user_list_follower);
		screen_name = getExtra("screen_name");
		name = getExtra("name");
		profile_image_url = getExtra("profile_image_url");
		user_id = getExtra("user_id");
		findViewById(R.id.go_to_timeline).setOnClickListener(goToTimeLineClick);
		findViewById(R.id.home).setOnClickListener(goToTimeLineClick);
		setSelectedUser();
		setFollower();
	}

	/**
	 * All extras use the "com.handmark.tweetcaster." prefix, and usersClickListener writes its
	 * extras with the same prefix; for example, the field "name" reads
	 * "com.handmark.tweetcaster.name".
	 */
	private String getExtra(String field) {
		return getIntent().getStringExtra("com.handmark.tweetcaster." + field);
	}

	@Override
	protected void create(Bundle savedInstanceState) {
		super.create(savedInstanceState);
	}

	private void setSelectedUser() {
		LinearLayout lay = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.qiuck_follow_followers_item, null);
		LinearLayout rLay = (LinearLayout) findViewById(R.id.selected_user);
		TextView screen_nameV = (TextView) lay.findViewById(R.id.item_screen_name);
		TextView full_name = (TextView) lay.findViewById(R.id.item_full_name);
		TextView hint_user = (TextView) findViewById(R.id.hint_user_follow);
		ImageView profile_img = (ImageView) lay.findViewById(R.id.item_image_profile);
		progressbar = (ProgressBar) lay.findViewById(R.id.progressbar);
		iv = (ImageView) lay.findViewById(R.id.checkbox);
		// The button stays hidden until friendship_callback knows the relationship, so a tap
		// cannot act on an unknown isFollow.
		iv.setVisibility(View.GONE);
		iv.setOnClickListener(addClick);
		// The source is the signed-in user and the target is the displayed user, so
		// target.followed_by tells whether the signed-in user follows them.
		Tweetcaster.kernel.getCurrentSession().showFriendship(Tweetcaster.kernel.getCurrentSession().user.id, user_id, this, friendship_callback);
		screen_nameV.setText(screen_name);
		full_name.setText(name);
		hint_user.setText(name + " " + getBaseContext().getString(R.string.who_likes));
		profile_img.setTag(user_id);
		Tweetcaster.displayUserImage(profile_image_url, profile_img);
		rLay.addView(lay);
		rLay.setOnClickListener(userClick);
	}

	SessionBase.TwitSerivceCallbackResultData<TwitRelationshipResponse> friendship_callback = new SessionBase.TwitSerivceCallbackResultData<TwitRelationshipResponse>() {

		@Override
		public void ready(com.handmark.tweetcaster.data.SessionBase.TwitSerivceResultData<TwitRelationshipResponse> result) {
			if (result.success && AccountTFollower.this != null && !AccountTFollower.this.isFinishing()) {
				// followed_by is compared as the text "true"; any other value counts as not
				// following and shows the follow button.
				if (!result.data.relationship.target.followed_by.equals("true")) {
					iv.setBackgroundResource(R.drawable.button_follow);
					isFollow = false;
				} else {
					iv.setBackgroundResource(R.drawable.button_unfollow);
					isFollow = true;
				}
				iv.setVisibility(View.VISIBLE);
			}
		}
	};

	private void setFollower() {
		// The listener added below runs completeFollowers on every change the cursor reports.
		followersCursor = Tweetcaster.kernel.getCurrentSession().getUserFriends2(user_id, null);
		followersCursor.fireLoadNextData(this);
		followersCursor.addEventsListener(new DataList.EventsListener() {

			@Override
			public void onChange() {
				if (AccountTFollower.this != null && !AccountTFollower.this.isFinishing()) {
					// completeFollowers touches views, so it is posted to the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							completeFollowers();
						}
					});
				}
			}

		});
	}

	@Override
	protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
		super.onActivityResult2(requestCode, resultCode, data);
	}

	View.OnClickListener addClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button is hidden while the request runs so it cannot be tapped twice;
			// followCallback shows it again.
			progressbar.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
			if (isFollow) {
				Tweetcaster.kernel.getCurrentSession().destroyFriendship(false, user_id, null, AccountTFollower.this, followCallback);
			} else {
				Tweetcaster.kernel.getCurrentSession().createFriendship(user_id, null, false, AccountTFollower.this, followCallback);
			}
		}
	};

	private void completeFollowers() {
		// Each call rebuilds the list from everything the cursor holds so far and installs a new
		// adapter.
		dataFromCursor = followersCursor.getAll();
		result = new ArrayList<SuperData<TwitUser>>();
		((LinearLayout) findViewById(R.id.loading_more_ff)).setVisibility(View.GONE);
		// Highest followers-to-friends ratio first
		Comparator<TwitUser> comparator = new Comparator<TwitUser>() {
			@Override
			public int compare(TwitUser lUser, TwitUser rUser) {
				Float LRatio;
				// A user who follows nobody gets ratio 0 instead of a division by zero, so they
				// sort among users with no followers. For example, 300 followers and 100 friends
				// gives 3.0, which sorts ahead of 50 and 100 giving 0.5.
				if (Long.valueOf(lUser.friends_count) == 0) {
					LRatio = 0f;
				} else {
					LRatio = (float) Long.valueOf(lUser.followers_count) / Long.valueOf(lUser.friends_count);
				}
				Float RRatio;
				if (Long.valueOf(rUser.friends_count) == 0) {
					RRatio = 0f;
				} else {
					RRatio = (float) Long.valueOf(rUser.followers_count) / Long.valueOf(rUser.friends_count);
				}
				return (LRatio > RRatio) ? -1 : (LRatio < RRatio) ? 1 : 0;
			}
		};
		// The sort happens in place on dataFromCursor, and result is built from it in the same
		// order, so position i in usersClickListener picks dataFromCursor.get(i).
		Collections.sort(dataFromCursor, comparator);
		for (int i = 0; i < dataFromCursor.size(); i++) {
			TwitUser user = dataFromCursor.get(i);
			SuperData<TwitUser> sd = new SuperData<TwitUser>();
			sd.dataList = followersCursor;
			sd.data = user;
			sd.type = ItemStatus.NORMAL;
			result.add(sd);
		}
		
		FollowersAdapterWithFilter adapter = new FollowersAdapterWithFilter(this);
		adapter.setData(result);
		listView.setOnItemClickListener(usersClickListener);
		listView.setAdapter(adapter);
		
	}

	private AdapterView.OnItemClickListener usersClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TwitUser user = dataFromCursor.get(position);
			if (user != null) {
				Intent intent = new Intent();
				intent.setClass(AccountTFollower.this, AccountTFollower.class);
				intent.putExtra("com.handmark.tweetcaster.screen_name", user.screen_name);
				intent.putExtra("com.handmark.tweetcaster.name", user.name);
				intent.putExtra("com.handmark.tweetcaster.profile_image_url", user.profile_image_url);
				intent.putExtra("com.handmark.tweetcaster.user_id", user.id);
				startActivity(intent);
			}
		}
	};

	private View.OnClickListener goToTimeLineClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new GoHomeHelper(AccountTFollower.this).goHome();
			finish();
		}
	};

	private View.OnClickListener userClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(AccountTFollower.this, AccountProfile.class);
			intent.putExtra("com.handmark.tweetcaster.screen_name", screen_name);
			startActivity(intent);
		}
	};

	SessionBase.TwitSerivceCallbackResultData<TwitUser> followCallback = new SessionBase.TwitSerivceCallbackResultData<TwitUser>() {

		@Override
		public void ready(com.handmark.tweetcaster.data.SessionBase.TwitSerivceResultData<TwitUser> result) {
			progressbar.setVisibility(View.GONE);
			// Only a successful call flips isFollow and swaps the image; the progress bar is
			// hidden either way.
			if (result.success) {
				if (isFollow) {
					isFollow = false;
					iv.setBackgroundResource(R.drawable.button_follow);
				} else {
					isFollow = true;
					iv.setBackgroundResource(R.drawable.button_unfollow);
				}
				iv.setVisibility(View.VISIBLE);
			}
		}
	};
}
