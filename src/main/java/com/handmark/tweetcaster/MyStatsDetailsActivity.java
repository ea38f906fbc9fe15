/*
 * Shows the full ranked list behind one stats section. A caller builds the intent with
 * getOpenIntent, passing the section id, the NameCount list and whether the stats are the viewer's
 * own. onCreate reads these back into section and data, titles the toolbar, and wires a share
 * action that turns the first five names into a compose draft. onResume turns data into rows whose
 * type depends on the section. itemClickListener casts rows by the same section, so the two
 * switches must stay in step.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.listeners.BaseToolbarMenuItemOnClickListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.stats.NameCount;
import com.handmark.tweetcaster.stats.StatsListViewDataItem;
import com.handmark.tweetcaster.stats.UserCount;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyStatsDetailsActivity extends SessionWithAdActivity {

    /**
     * Extra keys used on both sides, by getOpenIntent to write and by onCreate to read. Renaming
     * one on a single side makes onCreate silently fall back to its defaults.
     */
    private static final String EXTRA_STATS = "stats";
    private static final String EXTRA_SECTION = "section";
    private static final String EXTRA_IS_ME = "isMe";

    /**
     * Set once in onCreate from the intent. The share action, onResume and itemClickListener read
     * it afterwards to choose the title, the share text, the row types and the click behaviour.
     */
    private int section;
    /**
     * Entries keep the order they had in the intent. The share text takes names from the front, so
     * the caller's ordering decides who gets shared.
     */
    private ArrayList<NameCount> data;

    /**
     * Row types follow the section. TOP_TRENDS rows are StatsListViewDataItem and open a search.
     * DAYS rows open nothing. Every other section's rows are DataListItem.User and open that
     * profile. These casts must match the adapters built in onResume.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (section == StatsListViewDataItem.TOP_TRENDS) {
                StatsListViewDataItem item = (StatsListViewDataItem) parent.getAdapter().getItem(position);
                startActivity(SearchResultActivity.getOpenSearchIntent(MyStatsDetailsActivity.this, item.text));
            } else if (section != StatsListViewDataItem.DAYS) {
                DataListItem.User item = (DataListItem.User) parent.getAdapter().getItem(position);
                startActivity(ProfileActivity.getOpenIntent(MyStatsDetailsActivity.this, item.user.screen_name));
            }
        }
    };

    /**
     * data travels as a Serializable extra, which onCreate restores through
     * NameCount.fromSerializable. isMe controls whether share is shown and picks the wording of
     * several titles.
     */
    public static Intent getOpenIntent(Context from, int sectionIdForDetails, ArrayList<NameCount> data, boolean isMe) {
        return new Intent(from, MyStatsDetailsActivity.class)
                .putExtra(EXTRA_STATS, data)
                .putExtra(EXTRA_SECTION, sectionIdForDetails)
                .putExtra(EXTRA_IS_ME, isMe);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_stats_details_activity);

        // Read before the title switch below, which keys on section. When the extra is absent, a
        // fixed default section is used instead.
        section = getIntent().getIntExtra(EXTRA_SECTION, 2);
        data = NameCount.fromSerializable(getIntent().getSerializableExtra(EXTRA_STATS));
        boolean isMe = getIntent().getBooleanExtra(EXTRA_IS_ME, false);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener());
        toolbar.inflateMenu(R.menu.stats_details_activity);
        toolbar.setOnMenuItemClickListener(new BaseToolbarMenuItemOnClickListener(this) {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean retValue = true;

                if (item.getItemId() == R.id.menu_share) {
                    // Caps how many names go into the shared text. The separator checks below
                    // hard-code indexes 3 and 4, so changing this cap also needs those indexes
                    // changed.
                    int shareCount = 5;
                    String text = "";
                    // Picks a lead-in phrase for the section. A section not listed here leaves the
                    // phrase empty, so the draft then starts with just the space added after the
                    // switch.
                    switch (section) {
                        case StatsListViewDataItem.TOP_TWEETERS:
                            text = getString(R.string.text_top_tw_i_follow);
                            break;
                        case StatsListViewDataItem.TOP_TRENDS:
                            text = getString(R.string.text_trend_in_timeline);
                            break;
                        case StatsListViewDataItem.TOP_MENTIONS:
                            text = getString(R.string.text_most_ment_in_timeline);
                            break;
                        case StatsListViewDataItem.MENTIONS:
                            text = getString(R.string.text_i_ment_the_most);
                            break;
                        case StatsListViewDataItem.MESSAGES:
                            text = getString(R.string.text_i_dm_the_most);
                            break;
                        case StatsListViewDataItem.FAVORITES:
                            text = getString(R.string.text_i_fav_the_most);
                            break;
                        case StatsListViewDataItem.RETWEETED:
                            text = getString(R.string.text_i_rt_the_most);
                            break;
                        case StatsListViewDataItem.OLDEST:
                            text = getString(R.string.text_my_oldest_friends);
                            break;
                        case StatsListViewDataItem.VERIFIED:
                            text = getString(R.string.text_my_verif_friends);
                            break;
                        case StatsListViewDataItem.MOST_FOLLOWED:
                            text = getString(R.string.text_my_most_follow_friends);
                            break;
                        case StatsListViewDataItem.INACTIVE:
                            text = getString(R.string.text_inactive_people_i_follow);
                            break;
                    }
                    text += " ";
                    // Appends at most shareCount names and stops early when data is shorter. An
                    // empty list yields only the phrase and a trailing space.
                    for (int i = 0; i < data.size() && i < shareCount; i++) {
                        // User names get an @ so the draft mentions those accounts, while trend
                        // names are added as they are.
                        if (section != StatsListViewDataItem.TOP_TRENDS)
                            text += "@";


                        text += data.get(i).name;

                        // Joins names as a spoken list: the second-to-last shared name gets " and
                        // ", the last gets nothing, and the others get ", ". With three names this
                        // gives "@a, @b and @c". With seven, only five are shared and index 3
                        // takes " and ", giving "@a, @b, @c, @d and @e". With one name the result
                        // is just "@a".
                        if ((i == data.size() - 2 && i < shareCount - 1) || (data.size() >= shareCount && i == 3))
                            text += " " + getString(R.string.text_and) + " ";
                        else if (i == data.size() - 1 || (data.size() >= shareCount && i == 4))
                            ; // last shared name gets no separator
                        else
                            text += ", ";

                    }

                    // Opens the compose screen prefilled with the built text, leaving the post
                    // itself to that screen.
                    startActivity(ActivitiesHelper.getOpenComposeIntent(MyStatsDetailsActivity.this, text));
                } else {
                    retValue = super.onMenuItemClick(item);
                }

                return retValue;
            }
        });

        // Sharing is offered only for the user's own stats. DAYS hides it below in every
        // case.
        toolbar.getMenu().findItem(R.id.menu_share).setVisible(isMe);

        // Titles the toolbar by section. For DAYS, FAVORITES and RETWEETED the wording also
        // depends on isMe, and MENTIONS shares its title with TOP_MENTIONS.
        switch (section) {
            case StatsListViewDataItem.TOP_TWEETERS:
                toolbar.setTitle(R.string.top_tweeters);
                break;
            case StatsListViewDataItem.TOP_TRENDS:
                toolbar.setTitle(R.string.top_trends);
                break;
            case StatsListViewDataItem.DAYS:
                toolbar.setTitle(isMe ? R.string.how_often_you_tweet : R.string.how_often_user_tweets);
                // This must run after the isMe-based setVisible call above; placed before it, that
                // call could show the item again.
                toolbar.getMenu().findItem(R.id.menu_share).setVisible(false);
                break;
            case StatsListViewDataItem.MENTIONS:
            case StatsListViewDataItem.TOP_MENTIONS:
                toolbar.setTitle(R.string.top_mentions);
                break;
            case StatsListViewDataItem.MESSAGES:
                toolbar.setTitle(R.string.who_you_dm_the_most);
                break;
            case StatsListViewDataItem.FAVORITES:
                toolbar.setTitle(isMe ? R.string.who_you_favorite_the_most : R.string.who_user_favorite_the_most);
                break;
            case StatsListViewDataItem.RETWEETED:
                toolbar.setTitle(isMe ? R.string.who_you_retweet_the_most : R.string.who_user_retweet_the_most);
                break;
            case StatsListViewDataItem.OLDEST:
                toolbar.setTitle(R.string.account_age);
                break;
            case StatsListViewDataItem.VERIFIED:
                toolbar.setTitle(R.string.verified_accounts);
                break;
            case StatsListViewDataItem.MOST_FOLLOWED:
                toolbar.setTitle(R.string.most_followed);
                break;
            case StatsListViewDataItem.INACTIVE:
                toolbar.setTitle(R.string.inactive_users);
                break;
        }
    }

    @Override
    protected void onResume(boolean isresumedd) {
        super.onResume(isresumedd);

        // Rows are rebuilt only on a real resume with a current session. Otherwise the list keeps
        // whatever adapter it already has.
        if (isresumedd && Sessions.hasCurrent()) {

            BaseAdapter adapter = null;
            // Each case wraps data in the row type the click listener expects. User sections
            // become DataListItem.User rows in a UsersAdapter, while TOP_TRENDS and DAYS become
            // StatsListViewDataItem rows in a MyStatsAdapter.
            switch (section) {
                case StatsListViewDataItem.TOP_TWEETERS:
                case StatsListViewDataItem.MENTIONS:
                case StatsListViewDataItem.MESSAGES:
                case StatsListViewDataItem.FAVORITES:
                case StatsListViewDataItem.RETWEETED:
                case StatsListViewDataItem.TOP_MENTIONS: {
                    // unwrapFromNamesCount converts the raw entries to UserCount, so each row
                    // carries a user object. The count is shown as plain text beside that user.
                    ArrayList<UserCount> usersData = UserCount.unwrapFromNamesCount(data);
                    ArrayList<DataListItem> usersItems = new ArrayList<>();
                    for (UserCount usData : usersData) {
                        usersItems.add(new DataListItem.User(usData.user, String.valueOf(usData.count)));
                    }

                    UsersAdapter usersAdapter = new UsersAdapter(this, UsersAdapter.PHONE_FULL);
                    usersAdapter.setData(usersItems);
                    adapter = usersAdapter;
                }
                break;
                case StatsListViewDataItem.OLDEST:
                case StatsListViewDataItem.INACTIVE: {
                    ArrayList<UserCount> usersData = UserCount.unwrapFromNamesCount(data);
                    // In sections OLDEST and INACTIVE, count holds a time in milliseconds, not a tally.
                    // DateFormat.format takes a Number as epoch millis and prints it as a long,
                    // locale-dependent date.
                    DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG);
                    ArrayList<DataListItem> usersItems = new ArrayList<DataListItem>();
                    for (UserCount usData : usersData) {
                        usersItems.add(new DataListItem.User(usData.user, dateFormat.format(Long.valueOf(usData.count))));
                    }

                    UsersAdapter usersAdapter = new UsersAdapter(this, UsersAdapter.PHONE_FULL);
                    usersAdapter.setData(usersItems);
                    adapter = usersAdapter;
                }
                break;
                case StatsListViewDataItem.VERIFIED:
                case StatsListViewDataItem.MOST_FOLLOWED: {
                    // Same build as the tally sections above: the count is shown as a plain number
                    // beside each user.
                    ArrayList<UserCount> usersData = UserCount.unwrapFromNamesCount(data);
                    ArrayList<DataListItem> usersItems = new ArrayList<DataListItem>();
                    for (UserCount usData : usersData) {
                        usersItems.add(new DataListItem.User(usData.user, String.valueOf(usData.count)));
                    }

                    UsersAdapter usersAdapter = new UsersAdapter(this, UsersAdapter.PHONE_FULL);
                    usersAdapter.setData(usersItems);
                    adapter = usersAdapter;
                }
                break;

                // Each trend row keeps the name as its text. The click listener passes that text
                // to search.
                case StatsListViewDataItem.TOP_TRENDS: {
                    ArrayList<StatsListViewDataItem> items = new ArrayList<>();
                    for (NameCount nmData : data) {
                        items.add(StatsListViewDataItem.createTrendItem(nmData.name, String.valueOf(nmData.count)));
                    }
                    MyStatsAdapter adapt = new MyStatsAdapter(this, MyStatsAdapter.PHONE);
                    adapt.setData(items);
                    adapter = adapt;
                }
                break;
                // Each day row uses the name as its time label and the count as its value. Tapping
                // these rows does nothing.
                case StatsListViewDataItem.DAYS: {
                    ArrayList<StatsListViewDataItem> items = new ArrayList<StatsListViewDataItem>();

                    for (NameCount nmData : data) {
                        items.add(StatsListViewDataItem.createTimeItem(nmData.name, String.valueOf(nmData.count)));
                    }
                    MyStatsAdapter adapt = new MyStatsAdapter(this, MyStatsAdapter.PHONE);
                    adapt.setData(items);
                    adapter = adapt;
                }

                break;
            }
            // Listener and adapter are both set again on every qualifying resume, so the rows
            // always match the current data and section.
            final ListView listView = (ListView) findViewById(R.id.list);
            listView.setOnItemClickListener(itemClickListener);
            listView.setAdapter(adapter);
        }
    }
}
