/*
 * Runs a search screen with a query field and two lists that swap places: a suggestions list while
 * the field has text, and a list of recent and saved searches while it is empty. The host sets the
 * view ids, calls onCreate with its root view, calls onUpdateData whenever data or the session may
 * have changed, and calls onDestroy when done. onUpdateData rebuilds the suggestions for the
 * sessions and attaches changeListener to the current session's saved searches, and changeListener
 * rebuilds the searches list. The activity passed in is cast to OnResultListener and told about
 * every query edit and every user-menu choice, so it must implement that interface.
 */
package com.handmark.tweetcaster;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class SearchUIHelper {
    /**
     * Keys sent to the host's onResult: QUERY_CHANGED after every text change, and SELECT_USER
     * together with the id of the menu item picked in the user-search popup.
     */
    public static final String QUERY_CHANGED = "search_query_changed";
    public static final String SELECT_USER = "search_select_user";

    private final FragmentActivity activity;
    /**
     * Optional extra user offered as a suggestion; that suggestion is added only when both the
     * image and the screen name are non-null.
     */
    private final String preUserImage;
    private final String preUserScreenname;

    /**
     * Resource ids that onCreate looks up. An info bar id of 0 means there is no info bar, but the
     * other three must be set before onCreate, because the views it finds for them are used
     * without null checks.
     */
    private int suggestionsListViewId = 0;
    private int savedListViewId = 0;
    private int editTextViewId = 0;
    private int infoBarViewId = 0;

    private ListView suggestonsListView;
    private ListView savedListView;
    private EditText queryEditText;
    private View infoBarView;

    private final SuggestionsAdapter suggestionsAdapter;
    private final SearchesAdapter searchesAdapter;
    private final SearchesAdapter.OnActionsMenuItemClickListener actionsMenuItemClickListener;

    /**
     * The current session's saved searches, which changeListener is registered on; onUpdateData
     * swaps it when the session changes, and onDestroy detaches it.
     */
    private DataList savedSearchDataList;

    public SearchUIHelper(FragmentActivity activity, String preUserImage, String preUserScreenname) {
        this.activity = activity;
        this.preUserImage = preUserImage;
        this.preUserScreenname = preUserScreenname;
        suggestionsAdapter = new SuggestionsAdapter(activity.getLayoutInflater());
        // On tablets the adapter gets the actions listener itself, while on phones the same
        // actions are reached through the long-press popup set up in onCreate.
        searchesAdapter = new SearchesAdapter(activity, AppPreferences.isTabletUI() ? SearchesAdapter.TABLET : SearchesAdapter.PHONE);
        // changeListener is declared further down, but its field initializer runs before this
        // constructor body, so a non-null listener is passed here.
        actionsMenuItemClickListener = new SearchesAdapter.OnActionsMenuItemClickListener(activity, changeListener);
        if (AppPreferences.isTabletUI()) {
            searchesAdapter.setActionsMenuItemClickListener(actionsMenuItemClickListener);
        }
    }

    public void setSuggestionsListViewId(int suggestionsListViewId) {
        this.suggestionsListViewId = suggestionsListViewId;
    }

    public void setSavedListViewId(int savedListViewId) {
        this.savedListViewId = savedListViewId;
    }

    public void setEditTextViewId(int editTextViewId) {
        this.editTextViewId = editTextViewId;
    }

    public void setInfoBarViewId(int infoBarViewId) {
        this.infoBarViewId = infoBarViewId;
    }

    public void onCreate(View view) {
        suggestonsListView = (ListView) view.findViewById(suggestionsListViewId);

        suggestonsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's searchType picks the action; any value other than the three constants
                // is an account suggestion built in onUpdateData.
                SuggestionsItem item = suggestionsAdapter.getItem(position);
                switch (item.searchType) {
                    case SuggestionsItem.TWITTER_SEARCH:
                        // Searches the whole of Twitter for the raw text as typed.
                        activity.startActivity(ActivitiesHelper.getOpenSearchResultsIntent(activity, queryEditText.getText().toString()));
                        break;

                    case SuggestionsItem.PRE_USER_SEARCH:
                        startUserSearch(preUserScreenname);
                        break;

                    case SuggestionsItem.USER_SEARCH:
                        // The popup is anchored to the tapped row, and the choice is only
                        // forwarded to the host as SELECT_USER with the menu item id; this helper
                        // opens nothing itself.
                        PopupMenu pMenu = new PopupMenu(activity, view);
                        pMenu.inflate(R.menu.search_select_user);
                        pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                ((OnResultListener) activity).onResult(SELECT_USER, true, menuItem.getItemId());
                                return true;
                            }
                        });
                        pMenu.show();
                        break;

                    // Account suggestions get their searchType from String.valueOf of a long
                    // account id, so Long.parseLong turns it back into that same id.
                    default:
                        // the search type of an account suggestion holds the account user id
                        activity.startActivity(ActivitiesHelper.getOpenAccountSearchResults(activity,
                                queryEditText.getText().toString(), Long.parseLong(item.searchType)));
                        break;
                }
            }
        });
        suggestonsListView.setAdapter(suggestionsAdapter);

        savedListView = (ListView) view.findViewById(savedListViewId);
        savedListView.setOnItemClickListener(new BaseDataListItemsClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The base listener sees every click first; after that, only saved and recent rows
                // start a search, and title rows do nothing here.
                super.onItemClick(parent, view, position, id);
                DataListItem item = searchesAdapter.getItem(position);
                if (item instanceof DataListItem.SavedSearch) {
                    // A saved search wraps an object whose query string is used, while a recent
                    // search is already a plain string; both go through the "@name:text" parsing
                    // in startSRSSearch.
                    startSRSSearch(((DataListItem.SavedSearch) item).search.query);

                } else if (item instanceof DataListItem.RecentSearch) {
                    startSRSSearch(((DataListItem.RecentSearch) item).search);
                }
            }
        });

        // The long-press actions menu is only needed on phones, since the tablet adapter already
        // has the actions listener.
        if (!AppPreferences.isTabletUI()) {
            savedListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    final DataListItem item = searchesAdapter.getItem(position);
                    // Long presses on other rows, such as section titles, open nothing but still
                    // return true, so the event is consumed in every case.
                    if (item instanceof DataListItem.SavedSearch || item instanceof DataListItem.RecentSearch) {
                        CenteredPopupMenu pMenu = new CenteredPopupMenu(activity, view);
                        pMenu.inflate(R.menu.save_or_recent_search);
                        pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                actionsMenuItemClickListener.onActionsMenuItemClick(item, menuItem.getItemId());
                                return true;
                            }
                        });
                        pMenu.show();
                    }
                    return true;
                }
            });
        }
        savedListView.setAdapter(searchesAdapter);

        queryEditText = (EditText) view.findViewById(editTextViewId);
        queryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty query shows suggestions and hides the searches list, and an empty
                // one does the reverse. For example, typing "a" shows the suggestions, and
                // deleting it back to "" brings the saved list back. The query also goes to the
                // adapter so each suggestion title can be formatted with it.
                String queryText = queryEditText.getText().toString();
                ViewHelper.setVisibleOrGone(suggestonsListView, queryText.length() > 0);
                ViewHelper.setVisibleOrGone(savedListView, queryText.length() == 0);
                suggestionsAdapter.setQueryText(queryText);
                // infoBarView stays null when no info bar id was set, and the info bar follows the
                // searches list's visibility.
                if (infoBarView != null) {
                    ViewHelper.setVisibleOrGone(infoBarView, queryText.length() == 0);
                }
                ((OnResultListener) activity).onResult(QUERY_CHANGED, true);
            }
        });
        queryEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL is the action id for an Enter key press, which also arrives as a key
                // event. Only ACTION_DOWN starts a search, so the key-up of the same press does
                // not open a second results screen. An empty query is still reported as handled
                // but searches nothing.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    if (queryEditText.getText().toString().length() != 0
                            && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                        activity.startActivity(ActivitiesHelper.getOpenSearchResultsIntent(activity, queryEditText.getText().toString()));
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Only positive ids are looked up, so the default of 0 leaves infoBarView null.
        if (infoBarViewId > 0) {
            infoBarView = view.findViewById(infoBarViewId);
        }

        // The start state matches an empty query, because the TextWatcher only runs after the
        // first edit.
        ViewHelper.setVisibleOrGone(savedListView, true);
        ViewHelper.setVisibleOrGone(suggestonsListView, false);
    }

    // a query of the form "@name:text" searches within an account or a user
    private void startSRSSearch(String query) {
        // For example, "@someone:cats" gives userName "someone" and searchQuery "cats". The split
        // uses the first ':' only, so "@a:b:c" searches "b:c" within "a". A signed-in account by
        // that name gets an account search by its id, a user found in the current session's cache
        // gets a user search, and otherwise the whole string is searched unchanged.
        if (query.startsWith("@") && query.contains(":")) {
            String searchQuery = query.substring(query.indexOf(":") + 1);
            String userName = query.substring(1, query.indexOf(":"));

            Session session = Sessions.getSession(userName);
            if (session != null) {
                activity.startActivity(ActivitiesHelper.getOpenAccountSearchResults(activity, searchQuery, session.accountUserId));

            } else {
                TwitUser user = Sessions.getCurrent().getUserFromCache(userName);
                if (user != null) {
                    activity.startActivity(ActivitiesHelper.getOpenUserSearchResults(activity, searchQuery, userName));

                } else {
                    activity.startActivity(ActivitiesHelper.getOpenSearchResultsIntent(activity, query));
                }
            }
        } else {
            activity.startActivity(ActivitiesHelper.getOpenSearchResultsIntent(activity, query));
        }
    }

    /**
     * When the session has changed and a current one exists, the listener moves from the old
     * saved-searches list to the new one, so the old session's changes no longer repaint this
     * screen, and the suggestions are rebuilt.
     */
    public void onUpdateData(boolean sessionChanged) {
        if (sessionChanged && Sessions.hasCurrent()) {
            if (savedSearchDataList != null) {
                savedSearchDataList.removeOnChangeListener(changeListener);
            }
            savedSearchDataList = Sessions.getCurrent().savedSearches;
            savedSearchDataList.addOnChangeListener(changeListener);

            // Suggestion order: Twitter search, the optional extra user, one entry per session,
            // then user search.
            ArrayList<SuggestionsItem> items = new ArrayList<>();

            SuggestionsItem twitterSearchSuggestion = new SuggestionsItem();
            twitterSearchSuggestion.imageId = R.drawable.menu_twitter;
            twitterSearchSuggestion.firstString = activity.getString(R.string.tablet_search_suggestion_twitter_title);
            twitterSearchSuggestion.secondString = activity.getString(R.string.tablet_search_suggestion_twitter_summary);
            twitterSearchSuggestion.searchType = SuggestionsItem.TWITTER_SEARCH;
            items.add(twitterSearchSuggestion);

            if (preUserScreenname != null && preUserImage != null) {
                SuggestionsItem preUserSearchSuggestion = new SuggestionsItem();
                preUserSearchSuggestion.imageUrl = preUserImage;
                // The format fills the first placeholder with the screen name and writes a literal
                // "%s" into the second, leaving a placeholder that SuggestionsAdapter.getView
                // later fills with the typed query.
                preUserSearchSuggestion.firstString = String.format(activity.getString(R.string.tablet_search_suggestion_account_title), preUserScreenname, "%s");
                preUserSearchSuggestion.secondString = activity.getString(R.string.tablet_search_suggestion_user_summary);
                preUserSearchSuggestion.searchType = SuggestionsItem.PRE_USER_SEARCH;
                items.add(preUserSearchSuggestion);
            }

            // Each session becomes an account suggestion with its cached avatar, and its
            // searchType is the account id as text, which the click handler parses back.
            for (Session session : Sessions.getSessions()) {
                SuggestionsItem accountSearchSuggestion = new SuggestionsItem();
                accountSearchSuggestion.imageUrl = UserHelper.getDensitiesAvatarUrl(session.getUserFromCache(session.accountUserId));
                accountSearchSuggestion.firstString = String.format(activity.getString(R.string.tablet_search_suggestion_account_title),
                        '@' + session.accountUserScreenName, "%s");
                accountSearchSuggestion.secondString = activity.getString(R.string.tablet_twit_suggestion_account_summary);
                accountSearchSuggestion.searchType = String.valueOf(session.accountUserId);
                items.add(accountSearchSuggestion);

            }

            if (Sessions.hasCurrent()) {
                SuggestionsItem userSearchSuggestion = new SuggestionsItem();
                userSearchSuggestion.imageId = R.drawable.menu_followers;
                userSearchSuggestion.firstString = activity.getString(R.string.tablet_search_suggestion_user_title);
                userSearchSuggestion.secondString = activity.getString(R.string.tablet_search_suggestion_user_summary);
                userSearchSuggestion.searchType = SuggestionsItem.USER_SEARCH;
                items.add(userSearchSuggestion);
            }

            suggestionsAdapter.setData(items);
        }
        // This runs even when the session is unchanged, so recent searches added meanwhile show up
        // each time the host calls onUpdateData.
        changeListener.onChange(false);

        if (savedSearchDataList != null) {
            // Saved searches are reloaded only when the last refresh is more than
            // DateUtils.DAY_IN_MILLIS (86,400,000 ms) ago; a refresh triggers changeListener again
            // when its data changes.
            if (savedSearchDataList.getTimeIntervalFromLatestRefresh() > DateUtils.DAY_IN_MILLIS) {
                savedSearchDataList.refresh();
            }
        }
    }

    /**
     * Detaches the listener so later changes to the saved-searches list no longer reach this
     * helper.
     */
    public void onDestroy() {
        if (savedSearchDataList != null) {
            savedSearchDataList.removeOnChangeListener(changeListener);
        }
    }

    /**
     * Builds the searches list as a "recent" title followed by each recent string, then a "saved"
     * title followed by the saved items. A section is left out, title included, when it is empty.
     * With no current session the adapter is given null.
     */
    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (Sessions.hasCurrent()) {
                ArrayList<DataListItem> items = new ArrayList<>();

                ArrayList<String> recents = Sessions.getCurrent().getRecentSearches();
                if (recents.size() > 0) {
                    items.add(new DataListItem.Title(activity.getString(R.string.recent_searches)));
                    for (String recent : recents) {
                        items.add(new DataListItem.RecentSearch(recent));
                    }
                }

                ArrayList<DataListItem> saved = savedSearchDataList.fetchWithoutEmptyItem();
                if (saved.size() > 0) {
                    items.add(new DataListItem.Title(activity.getString(R.string.saved_searches)));
                    items.addAll(saved);
                }

                searchesAdapter.setData(items);
            } else {
                searchesAdapter.setData(null);
            }
        }
    };

    public void startUserSearch(String userName) {
        activity.startActivity(ActivitiesHelper.getOpenUserSearchResults(activity, queryEditText.getText().toString(), userName));
    }

    public String getQueryString() {
        return queryEditText.getText().toString();
    }

    public void clearQueryText() {
        // Setting empty text fires the TextWatcher, which brings back the searches list and sends
        // QUERY_CHANGED to the host.
        queryEditText.setText("");
    }

    public void clearRecents() {
        // The list is rebuilt at once here, because clearing recents does not pass through the
        // saved-searches data list. This needs a current session.
        Sessions.getCurrent().clearRecentSearches();
        changeListener.onChange(false);
    }

    /**
     * Checks hasCurrent first, so this returns false rather than failing when no session exists.
     */
    public boolean hasRecents() {
        return Sessions.hasCurrent() && Sessions.getCurrent().isHasRecentSearches();
    }

    /**
     * One suggestion row: imageId or imageUrl gives its icon, and firstString is a format with one
     * remaining %s for the query. searchType is one of the three constants below or a numeric
     * account id.
     */
    private static class SuggestionsItem {
        /**
         * These values are not numeric, so they can never match an account id string in the click
         * switch.
         */
        public static final String USER_SEARCH = "com.handmark.search.user";
        public static final String PRE_USER_SEARCH = "com.handmark.search.pre_user";
        public static final String TWITTER_SEARCH = "com.handmark.search.twitter";

        public Integer imageId;
        public String imageUrl;
        public String firstString;
        public String secondString;
        public String searchType;
    }

    private static class SuggestionsAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        /**
         * setData copies the caller's items into this list, so later changes to the caller's list
         * have no effect here; passing null or an empty list clears it.
         */
        private ArrayList<SuggestionsItem> items = new ArrayList<SuggestionsItem>();

        /**
         * Starts as "" so titles format cleanly before the first edit reaches setQueryText.
         */
        private String queryText = "";

        private SuggestionsAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setData(ArrayList<SuggestionsItem> items) {
            this.items.clear();
            if (items != null && items.size() > 0) {
                for (SuggestionsItem item : items) {
                    this.items.add(item);
                }
            }
            notifyDataSetChanged();
        }

        public void setQueryText(String text) {
            queryText = text;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public SuggestionsItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // The layout depends on the tablet flag; both layouts must contain the image,
                // first_text and second_text views found below.
                v = inflater.inflate(AppPreferences.isTabletUI() ? R.layout.tablet_search_suggestion_item : R.layout.suggestion_search_item, parent, false);
            }

            SuggestionsItem item = getItem(position);

            ImageView image = (ImageView) v.findViewById(R.id.image);
            TextView firstText = (TextView) v.findViewById(R.id.first_text);
            TextView secondText = (TextView) v.findViewById(R.id.second_text);

            // Each item built in onUpdateData sets exactly one of imageId and imageUrl: a resource
            // icon for the Twitter and user searches, a loaded avatar for the extra user and the
            // accounts.
            if (item.imageId != null) {
                image.setImageResource(item.imageId);
            }
            if (item.imageUrl != null) {
                MediaDisplayer.displayUserImage(item.imageUrl, image);
            }
            // Fills the placeholder left in firstString with the current query, so each title
            // shows the typed text and is refreshed by setQueryText's notifyDataSetChanged.
            firstText.setText(String.format(item.firstString, queryText));
            secondText.setText(item.secondString);

            v.setTag(item);
            return v;
        }
    }
}
