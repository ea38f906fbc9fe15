/*
 * Hosts three tabbed retweet pages in a ViewPager, each a TweetsFragment of a different retweets
 * kind. The pager helper creates tab fragments on demand through createTabFragment and reports the
 * visible one through onCurrentTabFragmentChanged. That tracked fragment decides whose footer text
 * is displayed and receives every result passed to onResult. The intent's start page selects which
 * tab button is checked first.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.tweetcaster.listeners.BaseToolbarMenuItemOnClickListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.utils.FragmentsViewPagerAndTabsHelper;

public class RetweetsActivity extends SessionWithAdActivity implements
		FilterFeatures.Provider, FooterTexts.Viewer, OnResultListener,
		FragmentsViewPagerAndTabsHelper.Controller {

	private static final String EXTRA_START_PAGE = "com.handmark.tweetcaster.start_page";

	/**
	 * Page indices that match the order of tabButtons and the positions handled by
	 * createTabFragment, so the start page from the intent indexes tabButtons directly.
	 */
	public static final int MY = 0;
	public static final int OTHERS = 1;
	public static final int OF_ME = 2;

	public static Intent getOpenIntent(Context context, int startPage) {
		return new Intent(context, RetweetsActivity.class).putExtra(
				EXTRA_START_PAGE, startPage);
	}

	private TextView footer;
	/**
	 * Assigned only through onCurrentTabFragmentChanged. It stays null until the helper reports a
	 * fragment, and onResult dereferences it.
	 */
	private TweetsFragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retweets_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
		toolbar.setNavigationOnClickListener(new HomeOnClickListener());
		toolbar.inflateMenu(R.menu.retweets_activity);
		toolbar.setOnMenuItemClickListener(new BaseToolbarMenuItemOnClickListener(
				this));
		ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.radiogroup);
		RadioButton[] tabButtons = new RadioButton[] {
				(RadioButton) findViewById(R.id.tab_retweets_by),
				(RadioButton) findViewById(R.id.tab_retweets_to),
				(RadioButton) findViewById(R.id.tab_retweets_of_me) };
		FragmentsViewPagerAndTabsHelper.initialize(this, pager, tabs,
				tabButtons);
		footer = (TextView) findViewById(R.id.footer);

		Intent Intent = getIntent();
		int page = Intent.getIntExtra(EXTRA_START_PAGE, MY);
		// The start page must be MY, OTHERS or OF_ME, because it indexes the three-element
		// tabButtons array directly.
		tabButtons[page].setChecked(true);
	}

	@Override
	public Fragment createTabFragment(int position) {
		TweetsFragment tf;
		// Any position other than OTHERS or OF_ME falls through to default and yields the
		// RETWEETS_MY fragment, the same as MY.
		switch (position) {
		case OTHERS:
			tf = TweetsFragment.create(TweetsFragment.RETWEETS_OTHERS);
			break;
		case OF_ME:
			tf = TweetsFragment.create(TweetsFragment.RETWEETS_OF_ME);
			break;
		case MY:
		default:
			tf = TweetsFragment.create(TweetsFragment.RETWEETS_MY);
			break;
		}
		return tf;
	}

	@Override
	public void onCurrentTabFragmentChanged(Fragment currentFragment) {
		this.currentFragment = (TweetsFragment) currentFragment;
	}

	@Override
	public void onActiveTabClicked(View view) {
	}

	@Override
	public boolean onActiveTabLongClicked(View view) {
		return false;
	}

	@Override
	public int getContentFilter() {
		// This screen supplies the same content filter value and an empty text filter whichever
		// tab is shown.
		return 100;
	}

	@Override
	public String getStringFilter() {
		return "";
	}

	@Override
	public void onFooterTextsChanges(FooterTexts.Controller controller, String temp,
			String forFooter) {
		// Footer updates from any controller other than the current fragment are ignored, so the
		// footer only ever shows the visible tab's text.
		if (currentFragment == controller) {
			footer.setText(forFooter);
		}
	}

	@Override
	public void onResult(String tag, boolean success, Object... resultData) {
		// Results are forwarded only to the fragment of the currently visible tab.
		currentFragment.onResult(tag, success, resultData);
	}

}
