/*
 * Dialog that lists users mentioned in one user's tweets as follow suggestions. onCreate starts a
 * two-stage asynchronous lookup. First it fetches that user's timeline and collects the mentions
 * in each tweet, then it looks those names up and keeps profiles not yet followed, other than the
 * user himself. fillSimilarUsersInUI posts the outcome to the UI thread into a
 * SimilarUserDataList, and displayNewData copies its fetched data into the adapter. Tapping a
 * normal row opens that profile, and tapping an error row asks its data list to load more.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.QuickFollowActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.Kernel;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SimularUsersFragment extends DialogFragment {

	private FollowersAdapter2 adapter;
	private QuickFollowActivity.SimilarUserDataList dataSimilar;
	private String userId;

	/**
	 * A null user leaves the arguments empty, so userId ends up null in onCreate.
	 */
	public static SimularUsersFragment newInstance(TwitUser user) {
		SimularUsersFragment f = new SimularUsersFragment();
		Bundle args = new Bundle();
		if (user != null) {
			args.putString("user.id", user.id);
		}
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			userId = getArguments().getString("user.id");
		}

		dataSimilar = new QuickFollowActivity.SimilarUserDataList();
		// The lookup starts before the adapter exists; its results reach the adapter only through
		// fillSimilarUsersInUI, which runs on the UI thread later.
		this.getSimilarUsers(null);
		adapter = new FollowersAdapter2(getActivity(), true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().setTitle(R.string.similar_users);
		View thisView = inflater.inflate(R.layout.tablet_simular_users,
				container, false);
		ListView listView = (ListView) thisView.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		// Shows whatever the data list already holds, such as results that arrived before the view
		// was built.
		displayNewData();

		return thisView;
	}

	private void displayNewData() {
		ArrayList<SuperData<TwitUser>> data = dataSimilar
				.fetchData();

		adapter.setData(data);
		adapter.notifyDataSetChanged();
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SuperData<TwitUser> superItem = adapter.getItem(position);

			if (superItem.type == ItemStatus.NORMAL) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), ProfileActivity.class);
				intent.putExtra("com.handmark.tweetcaster.screen_name",
						superItem.data.screen_name);
				startActivity(intent);
			} else if (superItem.type == ItemStatus.ERROR) {
				// Error rows act as retry buttons by loading more on their own data list.
				superItem.dataList.loadMore(getActivity(), null, true);
			}
		}
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/**
	 * Runs in two stages: with null it requests the timeline, and its callback calls back in with
	 * the tweets. The guard returns silently when the activity is gone or finishing, or the
	 * fragment is being removed, leaving the list unchanged.
	 */
	private void getSimilarUsers(final ArrayList<TwitStatus> user_tweets) {
		if (Tweetcaster.kernel.getCurrentSession().timeline == null
				|| getActivity() == null || getActivity().isFinishing()
				|| isRemoving())
			return;

		ArrayList<String> profiles = new ArrayList<String>();

		if (user_tweets == null) {
			SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback = new SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitStatus>>() {

				@Override
				public void ready(SessionBase.TwitSerivceResultData<ArrayList<TwitStatus>> result) {
					if (result.success) {
						getSimilarUsers(result.data);
					} else {
						// A failed timeline fetch still fills the UI, so the dialog shows an empty
						// list instead of staying as it was.
						fillSimilarUsersInUI(null);
					}
				}
			};
			Tweetcaster.kernel.getCurrentSession().getUserTimeline(this.userId,
					null, null, getActivity(), callback);
		} else {
			for (TwitStatus ts : user_tweets) {
				ArrayList<String> prs = Kernel
						.extractProfiles2(ts.text);
				if (prs != null && prs.size() > 0) {
					for (String s : prs) {
						// Every "@" is stripped to get bare screen names, e.g. "@bob" becomes
						// "bob".
						profiles.add(s.replace("@", ""));
					}
				}
			}
			String me = Tweetcaster.kernel.getCurrentSession().user.screen_name;
			// Every occurrence of the current user is dropped. Repeated mentions of anyone else
			// stay in the list.
			while (profiles.contains(me)) {
				profiles.remove(me);
			}

			// Only the first 100 names in tweet order are looked up, duplicates included; 130
			// mentions leave the first 100.
			if (profiles.size() > 100) {
				profiles = new ArrayList<String>(profiles.subList(0, 100));
			}

			SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitUser>> callback = new SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitUser>>() {
				@Override
				public void ready(
						SessionBase.TwitSerivceResultData<ArrayList<TwitUser>> result) {
					ArrayList<TwitUser> friends = new ArrayList<TwitUser>();
					if (result.success) {
						for (TwitUser tu : result.data) 	{
							// following is compared as a string: null or "false" counts as not
							// followed, and the viewed user's own id is skipped even if mentioned.
							if ((tu.following == null || tu.following.equals("false")) && !tu.id.equals(userId)) {
								friends.add(tu);
                                                        }
						}
					}
					// Called on failure too, with an empty list.
					fillSimilarUsersInUI(friends);
				}
			};
			Tweetcaster.kernel.getCurrentSession().lookupUsers(null, profiles, getActivity(), callback);
		}
	}

	private void fillSimilarUsersInUI(final ArrayList<TwitUser> friends) {
		if (getActivity() == null || getActivity().isFinishing()
				|| isRemoving())
			return;

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A null from the failed timeline fetch becomes an empty list, so the data list is
				// always updated.
				if (friends == null) {
					dataSimilar
							.newUpdateData(new ArrayList<TwitUser>(), 0);
				} else {
					dataSimilar.newUpdateData(friends, 0);
				}

				displayNewData();
			}
		});
	}
}
