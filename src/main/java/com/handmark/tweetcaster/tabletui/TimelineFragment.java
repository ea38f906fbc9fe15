/*
 * Shows one account's tweet timeline on a tablet, either as a pull-to-refresh list or as an image
 * grid, depending on the selected content filter. A DataList, optionally joined by
 * MergedListsStorage, is attached through setData. Change events from those sources are posted to
 * the UI thread, where notifyDataSetChanged merges, sorts, de-duplicates and filters the tweets
 * and hands them to one of two adapters. Scroll position is saved per account and identifier when
 * the fragment pauses or hides, and restored on resume, unhide, refresh completion and data
 * rebuilds. onCreate must run before onCreateView, because it builds the filter helper and
 * adapters that the view wiring uses.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefresh;
import com.handmark.pulltorefresh.PullToRefresh.OnRefreshListener;
import com.handmark.tweetcaster.PhotoPreviewActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.ZipActivity;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.datalists.MergedListsStorage;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.streaming.LongPoll;
import com.handmark.tweetcaster.tabletui.TimelineAdapter.OnTweetActionsClickListener;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.FilterHelper.ContentFilter;
import com.handmark.utils.FilterItem;
import com.handmark.utils.Helper;
import com.handmark.utils.IActionLong;
import com.handmark.utils.IExternalFilterView;
import com.handmark.utils.IJumpToTop;
import com.handmark.utils.MediaHelper;
import com.handmark.utils.MediaHelper.ContentMedia;
import com.handmark.utils.MediaHelper.MediaType;
import com.handmark.utils.MediaHelper.OnMediaTypeResolved;
import com.handmark.utils.OnTopInvisibleCountChangedListener;
import com.handmark.utils.PositionsData;
import com.handmark.utils.SaveAndRestorePositionHelper;
import com.handmark.utils.TimelineFilterHelper;
import com.handmark.utils.TweetMarkerHelper;
import com.handmark.utils.TweetMarkerHelper.RestoreCallback;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment configured by the boolean ARG_ arguments. It serves jump-to-top, an externally driven
 * filter selector and a long-press action through its three interfaces.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TimelineFragment extends Fragment implements IJumpToTop, IExternalFilterView, IActionLong {
	/**
	 * Boolean argument keys, read once in onCreate. Either ARG_NO_FILTER or ARG_EXTERNAL_FILTER
	 * hides the built-in filter menu, and ARG_EXTERNAL_FILTER also makes isEnabled return true.
	 */
	public static final String ARG_NO_FILTER = "arg_no_filter";
	public static final String ARG_EXTERNAL_FILTER = "arg_external_filter";
	public static final String ARG_SHOW_MERGE_MARK = "show_merge_mark";
	public static final String ARG_SHOW_RETWEET_COUNT = "show_retweet_count";
	public static final String ARG_DEPENDS_LONG_PULL = "depends_long_pull";
	public static final String ARG_HIDE_REPLIES_SUPPORT = "arg_hide_replies_support";
	public static final String ARG_RELOAD_IF_REFRESH = "arg_reload_if_refresh";
	public static final String ARG_JUMP_TO_MARK_SUPPORT = "arg_jump_to_mark_support";
	
	private boolean isNoFilterView = false;
	private PullToRefresh dataListView;
	
	private TimelineFilterHelper filterHelper = null;
	
	private DataList data;
	private MergedListsStorage mergedLists;
	private GridView gImages;
	private TimelineAdapter timelineAdapter;
	private ImagelineAdapter imagelineAdapter;
	/**
	 * Id of a tweet waiting to be scrolled to, where 0 means none. scrollToMarkedTweet clears it
	 * only after it actually moves the list, so a pending mark is reapplied on each
	 * restorePosition.
	 */
	private long markedTweetId = 0;
	
	private boolean onlyRetweets = false;
	/**
	 * Read only in onCreateView, so setDataUserProtected must be called before the view is built
	 * for the empty text to change.
	 */
	private boolean data_user_protected = false;
	private boolean dependsOnLongPoll = false;
	private boolean hideRetweets = false;
	private boolean reloadIfRefresh = false;
	private boolean jumpToMarkSupport = false;
	
	private SaveAndRestorePositionHelper positionsHelper;
	
	private boolean hideReplies = false;
	private boolean hideRepliesSupport = false;
	private OnFilterReadyListener onFilterReadyListener = null;
	
	/**
	 * Passed to data.refresh or data.reload. The default posts updateComplite to the UI thread and
	 * skips it when the activity is gone or finishing. Within this class, only this default ends
	 * the pull-to-refresh state after a refresh, so a replacement set by setUpdateCallback must
	 * call updateComplite itself.
	 */
	private BaseDataList.DataListCallback updateCallback = new BaseDataList.DataListCallback() {
		
		@Override
		public void updateComplete(int count, ArrayList<TwitStatus> twits, ArrayList<TwitMessage> dms) {
			if (getActivity() != null && !getActivity().isFinishing())
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					updateComplite();
				}
			});
		}
	};
	
	/**
	 * This single instance is added to and removed from both data and mergedLists, so removal
	 * matches registration. Each change is rebuilt on the UI thread with the streaming flag passed
	 * through.
	 */
	private final BaseDataList.EventsListener dataCallback = new BaseDataList.EventsListener() {
		
		@Override
		public void onChange(final boolean isAfterStreaming) {
			if (getActivity() != null && !getActivity().isFinishing())
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					notifyDataSetChanged(isAfterStreaming);
				}
			});
		}
	};
	
	/**
	 * The no-op default lets callers invoke the listener without a null check. The setter
	 * therefore must not be given null.
	 */
	private OnTopInvisibleCountChangedListener invisibleCountListener = new OnTopInvisibleCountChangedListener() {
		
		@Override
		public void onTopInvisibleCountChanged(int topInvisibleCount) {
		}
	};
	
	/**
	 * The media type is resolved asynchronously. GIF and VIDEO open through the media object
	 * together with the tweet, IMAGE opens the photo preview, and any other type does nothing.
	 */
	private OnItemClickListener imagelineClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			final ContentMedia media = imagelineAdapter.getItem(position).getMedia();
			MediaHelper.resolveType(media, getActivity(), new OnMediaTypeResolved() {

				@Override
				public void onTypeResolved(MediaType type) {
					if (type == MediaType.GIF || type == MediaType.VIDEO) {
						media.openMedia(getActivity(), imagelineAdapter.getItem(position).getTweetData().twit);
					} else if (type == MediaType.IMAGE) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClass(getActivity(), PhotoPreviewActivity.class);
						// Hands the list over through a static field. The
						// EXTRA_NAME_USE_STATIC_DATALIST extra tells PhotoPreviewActivity to read
						// it instead of its own data.
						PhotoPreviewActivity.dataList = data;
						intent.putExtra(PhotoPreviewActivity.EXTRA_NAME_POSITION, position);
						intent.putExtra(PhotoPreviewActivity.EXTRA_NAME_USE_STATIC_DATALIST, true);
						getActivity().startActivity(intent);
					}
				}
			});
		}
		
	};
	

	private OnScrollListener listener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Reports how many rows sit above the viewport, counting a partly scrolled-off first
			// row. For example, first position 5 with child top -20 reports 6, while top 0 reports
			// 5.
			int firstPosition = view.getFirstVisiblePosition();
			if (view.getChildAt(0) != null && view.getChildAt(0).getTop() < 0)
				invisibleCountListener.onTopInvisibleCountChanged(firstPosition+1);
			else
				invisibleCountListener.onTopInvisibleCountChanged(firstPosition);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	
	
	private TimelineFilterHelper.OnFilterChangedListener filterChangedListener = new TimelineFilterHelper.OnFilterChangedListener() {

		@Override
		public void onFilterChanged(ContentFilter filter) {
			// A filter change rebuilds the list, reselecting the current filter scrolls to the
			// top, and the context-menu request opens the options popup.
			notifyDataSetChanged();
		}

		@Override
		public void onCurrentSelected(ContentFilter filter) {
	        doJumpToTop();
		}

		@Override
		public void onContextMenu(View anchor) {
			showAllTweetsOptions(anchor);
		}
	};

	private OnItemClickListener twit_ClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long arg3) {
			try {
				TweetData tweetData = timelineAdapter.getItem(position);
				ItemStatus status = tweetData.status;
				// ERROR and BREAK rows mark gaps; tapping one asks the row's own list to load the
				// gap starting at that row's tweet id.
				if (status == ItemStatus.ERROR || (status == ItemStatus.BREAK)) {
					Long gap_id = tweetData.twit.id;
					tweetData.dataList.loadGap(gap_id, getActivity(), null);
				} else if (status == ItemStatus.ZIPPER) {
					Intent intent = new Intent();
					intent.putExtra("zip_mode", 2);
					intent.setClass(getActivity(), ZipActivity.class);
					// Started from the activity, so the result for request 4545 arrives in the
					// activity's onActivityResult, not in this fragment.
					getActivity().startActivityForResult(intent, 4545);
				} else if (status == ItemStatus.NORMAL | status == ItemStatus.MY_TWEET) {
					timelineAdapter.setSelectedTweetId(tweetData.twit.id);
					System.out.println("twit click");
				}
			} catch (Throwable th) {
				th.printStackTrace();
				Helper.reportError(th, null);
			}
		}
	};
	private OnTweetActionsClickListener actionsListener = new TimelineAdapter.OnTweetActionsClickListener() {
		
		@Override
		public void onClick(View anchorView, TwitStatus tweet) {
			// Each tap builds a fresh popup bound to the main data list and the tapped tweet.
			TimelineTwitActionsPopupMenu popupMenu = new TimelineTwitActionsPopupMenu(getActivity(), anchorView, true, data, tweet);
			popupMenu.show();
		}
	};
	

	public void setOnTopInvisibleCountChangedListener(OnTopInvisibleCountChangedListener listener) {
		invisibleCountListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before anything else, because a listener stored earlier by setOrRunListener is
		// fired right below and needs the filter list.
		filterHelper = new TimelineFilterHelper(getActivity());
		filterHelper.setOnFilterChangedListener(filterChangedListener);
		if (onFilterReadyListener!=null) {
			onFilterReadyListener.onFilterReady(getItems(), getSelectedItemIndex());
		}
		timelineAdapter = new TimelineAdapter(getActivity(), true);
		timelineAdapter.setOnTweetActionsClickListener(actionsListener);
		imagelineAdapter = new ImagelineAdapter(getActivity());
		// With no arguments, every flag keeps its default of false.
		if (getArguments()!=null) {
			if (getArguments().getBoolean(ARG_SHOW_MERGE_MARK)) {
				timelineAdapter.showMergeMark(true);
			}
			if (getArguments().getBoolean(ARG_NO_FILTER) || getArguments().getBoolean(ARG_EXTERNAL_FILTER)) {
				isNoFilterView = true;
			}
			if (getArguments().getBoolean(ARG_SHOW_RETWEET_COUNT)) {
				timelineAdapter.show_retweet_count = true;
			}
			if (getArguments().getBoolean(ARG_DEPENDS_LONG_PULL)) {
				dependsOnLongPoll = true;
			}
			if (getArguments().getBoolean(ARG_RELOAD_IF_REFRESH)) {
				reloadIfRefresh = true;
			}
			if (getArguments().getBoolean(ARG_JUMP_TO_MARK_SUPPORT)) {
				jumpToMarkSupport = true;
			}
			if (getArguments().getBoolean(ARG_HIDE_REPLIES_SUPPORT)) {
				hideRepliesSupport = true;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.tablet_right_fragment_pull_to_refresh, container, false);
		// filterHelper comes from onCreate. The list and the grid share one empty view, so
		// whichever is visible shows it.
		filterHelper.bindView(getActivity(), (ListView) thisView.findViewById(R.id.filter_menu));
		if (data_user_protected)
			((TextView) thisView.findViewById(R.id.empty_list_view)).setText(R.string.no_data_user_protected);
		dataListView = (PullToRefresh)thisView.findViewById(R.id.timeline);
		dataListView.setEmptyView(thisView.findViewById(R.id.empty_list_view));
		dataListView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		dataListView.setOnScrollListener(listener);
		dataListView.setListViewOnItemClickListener(twit_ClickListener);
		dataListView.setAdapter(timelineAdapter);
		dataListView.setDependsOnLongPoll(dependsOnLongPoll);
		gImages = (GridView)thisView.findViewById(R.id.imageline);
		gImages.setEmptyView(thisView.findViewById(R.id.empty_list_view));
		gImages.setOnItemClickListener(imagelineClickListener);
		gImages.setAdapter(imagelineAdapter);
		if (isNoFilterView) {
			thisView.findViewById(R.id.filter_menu_layout).setVisibility(View.GONE);
			((LayoutParams) dataListView.getLayoutParams()).setMargins(0, 0, 0, 0);
			((LayoutParams) gImages.getLayoutParams()).setMargins(0, 0, 0, 0);
		}
		// Fills the views at once if setData ran before the view existed; otherwise setData
		// triggers this later.
		notifyDataSetChanged();
		return thisView;
	}
	
	public void setData(DataList data, boolean only_retweets) {
		this.onlyRetweets  = only_retweets;
		setData(data);
	}
	
	public void setData(DataList data) {
		// Defaults to account -1 with a null identifier for the position helper.
		setData(data, -1, null);
	}
	
	public void setData(DataList data, long accountId, String identifier) {
		setData(data, null, accountId, identifier);
	}
	
	public void setData(DataList data, MergedListsStorage mergedLists, long accountId, String identifier) {
		// Detaches from the old list before replacing it, so it stops delivering events. Passing
		// null detaches only, and leaves mergedLists and positionsHelper unchanged.
		if (isDataSet())
			this.data.removeEventsListener(dataCallback);
		this.data = data;
		if (this.data != null) {
			this.data.addEventsListener(dataCallback);
			if (this.mergedLists != null)
				this.mergedLists.removeEventsListener(dataCallback);
			this.mergedLists = mergedLists;
			if (this.mergedLists != null)
				this.mergedLists.addEventsListener(dataCallback);
			this.positionsHelper = new SaveAndRestorePositionHelper(accountId,identifier);
			// Without a view there is nothing to fill yet; onCreateView calls notifyDataSetChanged
			// itself.
			if (getView() != null)
				notifyDataSetChanged();
		}
	}
	
	public boolean isDataSet() {
		return data != null;
	}
	
	public DataList getData() {
		return data;
	}
	
	public void notifyDataSetChanged() {
		notifyDataSetChanged(false);
	}
	
	public void notifyDataSetChanged(boolean isAfterStreaming) {
		try {
		if (isAdded() && isDataSet()) {
			ArrayList<TweetData> realData = data.fetchTweets();
			// Merged tweets are appended and then ordered by TweetData's natural ordering.
			// removeDuplicates then removes tweets present in both sources.
			if (mergedLists != null && mergedLists.size() > 0) {
				realData.addAll(mergedLists.fetchTweets());
				Collections.sort(realData);
				realData = Helper.removeDuplicates(realData);
			}
			if (onlyRetweets)
				FilterHelper.doFilter(realData, ContentFilter.RETWEETS, null, false, false);
			ContentFilter filter = filterHelper.getFilter();
			// MEDIA shows only the grid and skips position saving, because saved positions refer
			// to list rows.
			if (filter == ContentFilter.MEDIA) {
				gImages.setVisibility(View.VISIBLE);
				dataListView.setVisibility(View.GONE);
				imagelineAdapter.setData(realData);
			} else {
				gImages.setVisibility(View.GONE);
				dataListView.setVisibility(View.VISIBLE);
				// Captured before new data replaces the rows, so restorePosition can tell whether
				// the user was at the very top.
				int firstPosition = dataListView.getFirstVisiblePosition();
				if (isVisible() && isResumed()) {
					// Saved while the old rows are still shown, so the anchor tweet ids match what
					// the user saw.
					savePosition();
				}
				FilterHelper.doFilter(realData, filter, null, true, hideRetweets);
				if (hideRepliesSupport && hideReplies) {
					FilterHelper.doFilter(realData, ContentFilter.NO_REPLIES);
				}
				if (filter == ContentFilter.LINKS)
					timelineAdapter.setData(realData, true);
				else
					timelineAdapter.setData(realData, false);
				if (isVisible() && isResumed()) {
					restorePosition(firstPosition, isAfterStreaming);
				}
			}
		}
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
			Helper.reportError(oome, null);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding saves the position. Showing restores it only when there is data to position
		// against.
		if (hidden)
			savePosition();
		else {
			if (isDataSet())
				restorePosition(-1,false);
		}
	}
	/**
	 * Returns the id of the topmost visible tweet, or 0. If the top row is not a normal or own
	 * tweet, or carries no tweet, the next row is tried when posTop + 1 < count - 1. For example,
	 * with count 10, posTop 7 uses row 8, but posTop 8 keeps row 8 and may return 0.
	 */
	public long getCurrentTweet() {
		long tweetId = 0;
		if (isAdded() && isDataSet() && timelineAdapter != null) {
			final int posTop = dataListView.getFirstVisiblePosition();
			TweetData tweetData = timelineAdapter.getItem(posTop);
			if (tweetData != null) {
				if (!ItemStatus.NORMAL.equals(tweetData.status) && !ItemStatus.MY_TWEET.equals(tweetData.status) || tweetData.twit == null) {
					if (posTop + 1 < timelineAdapter.getCount() - 1)
						tweetData = timelineAdapter.getItem(posTop + 1);
				}
				if (tweetData != null && tweetData.twit != null)
					tweetId = tweetData.twit.id;
			}
		}
		return tweetId;
	}
	
	public void scrollToTweet(final long tweet_id) {
		// Stored before posting, so a restorePosition that runs first also picks up the mark.
		markedTweetId = tweet_id;
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (isAdded() && isDataSet())
						scrollToMarkedTweet();
				}
			});
		}
	}
	
	private void scrollToMarkedTweet() {
		if (markedTweetId != 0 && timelineAdapter != null) {
			timelineAdapter.markTweet(markedTweetId);
			timelineAdapter.notifyDataSetChanged();
			// When the target is row 0 or already the first visible row, the list is not moved and
			// markedTweetId stays set. The same applies when the tweet is absent (-1).
			final int pos = timelineAdapter.getPositionEx(markedTweetId);
			if (pos != -1) {
				if (pos == 0 || pos == dataListView.getFirstVisiblePosition()) {
					//selected tweet already set at adapter
				} else {
					dataListView.setSelection(pos);
					markedTweetId = 0;
				}
			}
		}
	}
	
	public void setUpdateCallback(BaseDataList.DataListCallback callback) {
		this.updateCallback = callback;
	}
	
	public void updateComplite() {
		if (dataListView != null)
			dataListView.onRefreshComplete();
		// After refreshed items arrive, rows shift, so the saved anchor tweet is re-selected.
		restoreScrollPosition();
	}
	
	public void savePosition() {
		// Saves only when the list belongs to the current session's account, so positions are
		// never stored under the wrong account.
		if (Sessions.hasCurrent() && !isDataListIncorrect()) {
			positionsHelper.savePosition(dataListView);
		}
			
	}
	
	public void restoreScrollPosition() {
		restorePosition(-1, false);
	}
	
	public void restorePosition(int firstVisiblePosition, boolean isAfterStreaming) {
		if (getActivity() != null && timelineAdapter != null && positionsHelper != null) {
			final PositionsData poss = positionsHelper.getSavedPositions();
			// When gaps open from the bottom and a bottom anchor was saved, that anchor is used;
			// otherwise the top anchor is. A pending marked tweet is applied afterwards and can
			// override either.
			if (Helper.isGapOpenedFromBottom(getActivity()) && poss.bottomTweetId != 0)
				restoreScrollPosition(poss.bottomTweetId, poss.bottomTweetOffset);
			else 
				restoreScrollPosition(poss.topTweetId, poss.topTweetOffset);
			scrollToMarkedTweet();
			// Auto-scrolls to the top only after a streaming update, and only if the user was
			// already at row 0 before it.
			if (isAfterStreaming && firstVisiblePosition == 0) 
				tryPinToTop();
		}
	}
	
	private void tryPinToTop() {
		if (LongPoll.isPinToTopEnabled() && isVisible() && isResumed()) {
			try {
				// smoothScrollToPositionFromTop needs Honeycomb, so older versions fall back to a
				// plain smooth scroll. Failures are reported, not thrown.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					dataListView.getListView().smoothScrollToPosition(0);
				else
					dataListView.getListView().smoothScrollToPositionFromTop(0, 0, 1000);
			} catch (Throwable th) {
				th.printStackTrace();
				Helper.reportError(th, null);
			}
		}
	}
	public void fireToTop(long tweetId) {
		// Replaces the saved anchors with this tweet at offset 0 and clears the bottom anchor, so
		// later restores keep using it. Needs setData to have run and destroy not to have.
		PositionsData poss = positionsHelper.getSavedPositions();
		poss.topTweetId = tweetId;
		poss.topTweetOffset = 0;
		poss.bottomTweetId = 0;
		poss.bottomTweetOffset = 0;
		positionsHelper.savePositions(poss);
		restoreScrollPosition(poss.topTweetId, poss.topTweetOffset);
	}
	

	private boolean isDataListIncorrect() {
		// Calls Sessions.getCurrent() unguarded, so callers check Sessions.hasCurrent() first, as
		// both callers do.
		return data == null || data.getAccountId() != Sessions.getCurrent().getUser().id;
	}
	private void restoreScrollPosition(long tweeetId, int offset) {
		try {
			if (getActivity() != null && timelineAdapter != null && Sessions.hasCurrent() && !isDataListIncorrect()) {
				// Id 0 means nothing was saved. Positions -1 (not found) and 0 are skipped, so an
				// anchor on the first row leaves the list where it is.
				if (tweeetId != 0) {
					int pos = timelineAdapter.getPosition(tweeetId);
					if (pos != -1 && pos != 0) {
						dataListView.setSelectionFromTop(pos, offset);
					}
				}
				
			}
		} catch (Throwable th) {
			th.printStackTrace();
			Helper.reportError(th, null);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saves only when visible, because a hidden fragment already saved its position in
		// onHiddenChanged.
		if (isVisible())
			savePosition();
	}
	@Override
	public void onResume() {
		super.onResume();
		restorePosition(-1, false);
		if (dataListView != null) {
			// Restores immediately, then again after the view's queued layout pass, when row
			// positions are valid, and rebuilds the data.
			dataListView.post(new Runnable() {
				
				@Override
				public void run() {
					restorePosition(-1, false);
					notifyDataSetChanged();
				}
			});
		}
	}
	public void refresh() {
		// Requires data to be set. ARG_RELOAD_IF_REFRESH selects a full reload over an incremental
		// refresh. Merged lists get no callback, so refresh completion follows the main list only.
		if (reloadIfRefresh) {
			data.reload(getActivity(), updateCallback);
			if (mergedLists != null)
				mergedLists.reload(getActivity());
		} else {
			data.refresh(getActivity(), updateCallback, false);
			if (mergedLists != null)
				mergedLists.refresh(getActivity());
		}
	}
	public void setDataUserProtected() {
		data_user_protected = true;
	}
	
	private void setHideRetweets(boolean hideRetweets) {
		this.hideRetweets = hideRetweets;
		// Toggling a hide option rebuilds the filtered list right away.
		notifyDataSetChanged();
	}
	
	private void setHideReplies(boolean hide) {
		hideReplies = hide;
		notifyDataSetChanged();
	}
	
	private void jumpToTweetmarker() {
		// Fetches the stored marker for the current session under the "timeline" key and scrolls
		// to it through scrollToTweet.
		TweetMarkerHelper tweetMarkerHelper = new TweetMarkerHelper(getActivity(), "timeline");
		tweetMarkerHelper.restore(Sessions.getCurrent(), new RestoreCallback() {
			
			@Override
			public void restore(long tweetId) {
				scrollToTweet(tweetId);
			}
		});
	}
	
	/**
	 * Items are built per call and matched by reference. item2 and item3 may be null, and a null
	 * entry can never equal a clicked item. The third item appears only for sync setting "1" or
	 * "2", and either label leads to jumpToTweetmarker.
	 */
	private void showAllTweetsOptions(View anchor) {
		PopupMenu pMenu = new PopupMenu(getActivity(), anchor);
		final MenuItem item1;
		if (hideRetweets) {
			item1 = pMenu.getMenu().add(R.string.label_show_rts);
		} else {
			item1 = pMenu.getMenu().add(R.string.label_hide_rts);
		}
		final MenuItem item2;
		if (hideRepliesSupport) {
			if (hideReplies) {
				item2 = pMenu.getMenu().add(R.string.label_show_replies);
			} else {
				item2 = pMenu.getMenu().add(R.string.label_hide_replies);
			}	
		} else
			item2 = null;
		final MenuItem item3;
		if (jumpToMarkSupport) {
			String key_sync_with = AppPreferences.getString(R.string.key_sync_with, "0");
	        final boolean isSavePos = key_sync_with.equals("1");
	        final boolean isTweetMarker = key_sync_with.equals("2");
	        if (isSavePos) {
				item3 = pMenu.getMenu().add(R.string.jump_to_save_position);
	        } else if (isTweetMarker) {
	        	item3 = pMenu.getMenu().add(R.string.jump_to_tweetmarker);
	        } else {
	        	item3 = null;
	        }
		} else {
			item3 = null;
		}
		pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item == item1) {
					setHideRetweets(!hideRetweets);
				} else if (item == item2) {
					setHideReplies(!hideReplies);
				} else if (item == item3) {
					jumpToTweetmarker();
				}
				return true;
			}
		});
		pMenu.show();
	}

	@Override
	public void onDestroy() {
		// Drops listeners and references before the framework finishes destroying the fragment.
		destroy();
		super.onDestroy();
	}
	
	/**
	 * Unregisters the shared callback from both sources and clears all view, adapter and helper
	 * references. Afterwards isDataSet is false, so the guarded methods do nothing.
	 */
	public void destroy() {
		if (data != null)
			data.removeEventsListener(dataCallback);
		data = null;
		if (mergedLists != null)
			mergedLists.removeEventsListener(dataCallback);
		mergedLists = null;
		gImages = null;
		dataListView = null;
		timelineAdapter = null;
		imagelineAdapter = null;
		filterHelper = null;
		positionsHelper = null;
	}
	//IJumpToTop
	@Override
	public void doJumpToTop() {
		// Scrolls whichever view the current filter shows, then reports zero rows hidden above the
		// viewport.
		if (filterHelper != null) {
	        ContentFilter filter = filterHelper.getFilter();
	        if (filter == ContentFilter.MEDIA) {
	        	if (gImages != null)
	        		gImages.setSelection(0);
	        } else {
	        	if (dataListView != null)
	        		dataListView.setSelection(0);
	        }
	       	invisibleCountListener.onTopInvisibleCountChanged(0);
		}
	}

	@Override
	public boolean isEnabled() {
		// True only when the fragment was created with ARG_EXTERNAL_FILTER.
		return getArguments()!=null && getArguments().getBoolean(ARG_EXTERNAL_FILTER);
	}

	/**
	 * Names follow the filter helper's order, so indices match getSelectedItemIndex and
	 * selectFilter.
	 */
	public ArrayList<String> getItems() {
		ArrayList<String> res = new ArrayList<String>();
		for (FilterItem fi : filterHelper.getFilters())
			res.add(fi.getName());
		return res;
	}

	/**
	 * Index of the filter whose id is selected, or 0 when none matches.
	 */
	public int getSelectedItemIndex() {
		for (FilterItem fi : filterHelper.getFilters()) {
			if (fi.getId() == filterHelper.getSelectedFilterId()) {
				return filterHelper.getFilters().indexOf(fi);
			}
		}
		return 0;
	}

	@Override
	public void setOrRunListener(OnFilterReadyListener listener) {
		// Answers at once when filters exist; otherwise stores the listener for onCreate. Only the
		// last listener stored is kept.
		if (filterHelper!=null) {
			listener.onFilterReady(getItems(), getSelectedItemIndex());
		} else {
			this.onFilterReadyListener = listener; 
		}
	}

	@Override
	public void selectFilter(int index) {
		// The index must be within the helper's filter list, as given by getItems.
		filterHelper.selectFilter(filterHelper.getFilters().get(index).getId());
	}

	@Override
	public boolean actionLong(View anchor) {
		showAllTweetsOptions(anchor);
		return true;
	}
}
