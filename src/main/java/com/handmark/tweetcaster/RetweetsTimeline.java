/*
 * An activity that shows up to three retweet pages in a ViewPager and keeps them in step with a
 * row of radio tabs. create1 sets the layout and toolbar buttons. create hides the "retweets of
 * me" tab unless the intent id matches the current session's user, then builds the pages, whose
 * count follows that tab's visibility. Checking a tab moves the pager. Selecting a page checks its
 * tab and activates that page while deactivating the others. Pages write footer text through the
 * FooterOwner callback, and all of them are destroyed with the activity.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class RetweetsTimeline extends BaseActivity {
	private ViewPager pager;

	ArrayList<RetweetsPage> pages;

	public RetweetsTimeline() {
		pages = new ArrayList<RetweetsPage>();
	}

	/**
	 * The callback pages use to write into the footer's right text view.
	 */
	interface FooterOwner {
		void displayFooterText(String text);
	}

	@Override
	protected void create1(Bundle savedInstanceState) {
		setContentView(R.layout.retweets_timeline);

		// fill left listener
		findViewById(R.id.search).setOnClickListener(searchClickListener);
		findViewById(R.id.create).setOnClickListener(createClickListener);
		findViewById(R.id.home).setOnClickListener(homeClickListener);

		if (is_premium) {
			findViewById(R.id.ad).setVisibility(View.GONE);
		}

		footer_right_text = (TextView) findViewById(R.id.footer_right_text);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			int id = 0;

			// Maps a page index to its tab, the reverse of the mapping in onCheckedChanged.
			switch (arg0) {
			case 0:
				id = R.id.tab_retweets_by;
				break;
			case 1:
				id = R.id.tab_retweets_to;
				break;
			case 2:
				id = R.id.tab_retweets_of_me;
				break;
			}

			((RadioButton) findViewById(id)).setChecked(true);

			// Exactly one page, the selected one, is active at a time.
			for (int i = 0; i < pages.size(); i++) {
				if (i == arg0) {
					pages.get(i).onActivated();
				} else {
					pages.get(i).onDeactivated();
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	private TextView footer_right_text;

	View.OnClickListener homeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With a session this goes to the timeline, otherwise to the accounts screen, and the
			// activity finishes in both cases.
			if (Tweetcaster.kernel != null
					&& Tweetcaster.kernel.getCurrentSession() != null) {
				Intent intent = new Intent(RetweetsTimeline.this,
						TimelineActivity.class);
				RetweetsTimeline.this.startActivity(intent);
			} else {
				Intent intent = new Intent(RetweetsTimeline.this,
						Accounts.class);
				RetweetsTimeline.this.startActivity(intent);
			}
			finish();
		}
	};

	View.OnClickListener createClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a session the create and search buttons do nothing.
			if (Tweetcaster.kernel != null
					&& Tweetcaster.kernel.getCurrentSession() != null) {
				Intent intent = new Intent(RetweetsTimeline.this,
						NewTwitActivity.class);
				RetweetsTimeline.this.startActivity(intent);
			}
		}
	};

	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Tweetcaster.kernel != null
					&& Tweetcaster.kernel.getCurrentSession() != null) {
				Intent intent = new Intent(RetweetsTimeline.this,
						SearchActivity.class);
				RetweetsTimeline.this.startActivity(intent);
			}
		}
	};

	@Override
	public void create(Bundle savedInstanceState) {
		String userId = getIntent().getStringExtra("id");

		// This must run before displayData, which reads this tab's visibility to decide whether to
		// build the third page.
		if ((Tweetcaster.kernel.getCurrentSession() == null)
				|| (!Tweetcaster.kernel.getCurrentSession().user.id
						.equals(userId))) {
			findViewById(R.id.tab_retweets_of_me).setVisibility(View.GONE);
		}

		RadioGroup tabs = (RadioGroup) findViewById(R.id.radiogroup);

		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int n = 0;

				switch (checkedId) {
				case R.id.tab_retweets_by:
					n = 0;
					break;
				case R.id.tab_retweets_to:
					n = 1;
					break;
				case R.id.tab_retweets_of_me:
					n = 2;
					break;
				default:
					n = 0;
					break;
				}

				// Selecting the page calls onPageSelected, which checks the matching radio button.
				pager.setCurrentItem(n);
			}
		});

		displayData(userId);

		// Any value other than 1 or 2 opens the first tab.
		int initTab = getIntent().getIntExtra("page", 0);

		if (initTab == 2) {
			tabs.check(R.id.tab_retweets_of_me);
		} else if (initTab == 1) {
			tabs.check(R.id.tab_retweets_to);
		} else {
			tabs.check(R.id.tab_retweets_by);
		}

		// ViewPager does not report selecting the page it already shows, so the starting page is
		// activated directly here.
		pages.get(initTab).onActivated();
	}

	@Override
	protected void onDestroy() {
		// Pages are destroyed before the base class tears down the activity.
		for (BasePage page : pages)
			page.destroy();

		super.onDestroy();
	}

	FooterOwner owner = new FooterOwner() {

		@Override
		public void displayFooterText(String text) {
			footer_right_text.setText(text);
		}
	};

	public void displayData(String userId) {
		// page types: 0 retweets by, 1 retweets to, 2 retweets of me
		RetweetsPage page = new RetweetsPage(this, owner, 0);
		pages.add(page);

		RetweetsPage page1 = new RetweetsPage(this, owner, 1);
		pages.add(page1);

		// The third page exists only when its tab is visible, so the page list holds 2 or 3
		// entries to match the tabs.
		if (findViewById(R.id.tab_retweets_of_me).getVisibility() == View.VISIBLE) {
			RetweetsPage page2 = new RetweetsPage(this, owner, 2);
			pages.add(page2);
		}

		pager = (ViewPager) findViewById(R.id.viewPager);
		pager.setAdapter(new PagesPagerAdapter(pages));

		pager.setOnPageChangeListener(pageChangeListener);
		// With at most three pages, a limit of 2 keeps every page alive whichever one is shown.
		pager.setOffscreenPageLimit(2);

		// Every page loads its data now, not only the visible one.
		for (BasePage cpage : pages)
			cpage.displayNewData();
	}
}
