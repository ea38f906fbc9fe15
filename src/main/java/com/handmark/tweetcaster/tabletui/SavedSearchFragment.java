/*
 * Shows a tablet side panel with two tabs, saved searches and recent searches, that share one
 * ListView whose adapter is swapped when a tab button is activated. The active tab id is kept in
 * the fragment arguments, so a replacement instance built from those arguments reopens on the same
 * tab. Both adapters extend LoadingAdapter, which shows a single loading row until update() first
 * runs. Taps send the chosen query to the activity's OnSearchListener, and long presses open a
 * dialog for removing the entry.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.tweetcaster.MenuAdapter;
import com.handmark.tweetcaster.MenuItemDetails;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.twitapi.TwitSavedSearch;
import com.handmark.utils.Preferences;
import com.handmark.utils.RecentSearchStore;

import java.util.ArrayList;

public class SavedSearchFragment extends Fragment {

    /**
     * Key for the id of the active tab button; activateMenuItem reads a missing value as 0,
     * meaning no tab is highlighted yet.
     */
    private final static String ARG_KEY_ACTIVE_MENU_ITEM_ID = "active_menu_item_id";

    private ListView lSavedSearch;
    private LoadingAdapter recentSearchAdapter;
    private LoadingAdapter savedSearchAdapter;
    private SearchFragment.OnSearchListener lsSearch;
    private View menuContainer;

    public SavedSearchFragment() {
        // instantiate arguments, to use same method for both - newly created and restored instance
        setArguments(new Bundle());
    }

    /**
     * The id should be R.id.saved_search_button or R.id.recent_search_button, the only ids for
     * which the list gets an adapter.
     */
    public static SavedSearchFragment getInstance(int menuItemId) {
        SavedSearchFragment result = new SavedSearchFragment();
        result.getArguments().putInt(ARG_KEY_ACTIVE_MENU_ITEM_ID, menuItemId);

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.tablet_saved_search_fragment, null);
        // Both adapters are built on every view creation, before a tab is activated, because
        // activateMenuItem hands one of them straight to the list; building the saved-search
        // adapter also starts a fetch when a session exists.
        savedSearchAdapter = new SavedSearchAdapter(getActivity(),
                R.layout.tablet_search_saved_search_list_item, R.id.text1);
        recentSearchAdapter = new RecentSearchAdapter(getActivity(),
                R.layout.tablet_search_saved_search_list_item, R.id.text1);
        lSavedSearch = (ListView) thisView.findViewById(R.id.t_ss_f_listview);
        lSavedSearch.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The cast holds because setAdapterToListView only installs one of the two LoadingAdapter
        // subclasses.
        lSavedSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((LoadingAdapter) lSavedSearch.getAdapter()).onClick(position);
            }
        });
        lSavedSearch.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ((LoadingAdapter) lSavedSearch.getAdapter()).showContextMenu(position);
                return true;
            }
        });

        menuContainer = thisView.findViewById(R.id.buttons);
        thisView.findViewById(R.id.saved_search_button).setOnClickListener(menuClickListener);
        thisView.findViewById(R.id.recent_search_button).setOnClickListener(menuClickListener);

        // A tab stored in the arguments wins, whether it came from getInstance or from an earlier
        // activateMenuItem call; otherwise the panel opens on recent searches without a session
        // and on saved searches with one.
        if (getArguments().containsKey(ARG_KEY_ACTIVE_MENU_ITEM_ID)) {
            activateMenuItem(getArguments().getInt(ARG_KEY_ACTIVE_MENU_ITEM_ID));
        } else if (Tweetcaster.kernel.getCurrentSession() == null) {
            activateMenuItem(R.id.recent_search_button);
        } else {
            activateMenuItem(R.id.saved_search_button);
        }

        // Without a session the saved-search tab button is removed from the layout.
        if (Tweetcaster.kernel.getCurrentSession() == null) {
            thisView.findViewById(R.id.saved_search_button).setVisibility(View.GONE);
        }

        return thisView;
    }

    /**
     * Example: with recent stored and the saved button tapped, recent is deactivated, saved is
     * activated, the arguments now hold the saved id, and the saved adapter replaces the recent
     * one.
     */
    private void activateMenuItem(int id) {
        int oldActiveMenuItemId = getArguments().getInt(ARG_KEY_ACTIVE_MENU_ITEM_ID, 0);
        if (oldActiveMenuItemId != 0) {
            menuContainer.findViewById(oldActiveMenuItemId).setActivated(false);
        }

        menuContainer.findViewById(id).setActivated(true);
        getArguments().putInt(ARG_KEY_ACTIVE_MENU_ITEM_ID, id);

        setAdapterToListView(id);
    }

    private void setAdapterToListView(int id) {
        // Any other id leaves the current adapter in place.
        switch (id) {
            case R.id.saved_search_button:
                lSavedSearch.setAdapter(savedSearchAdapter);
                break;
            case R.id.recent_search_button:
                lSavedSearch.setAdapter(recentSearchAdapter);
                break;
        }
    }

    public void update() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both adapters send chosen queries to this listener, so the hosting activity must
        // implement it.
        try {
            lsSearch = (SearchFragment.OnSearchListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSearchListener");
        }
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            activateMenuItem(view.getId());
        }
    };

    /**
     * Adds one extra row of view type 1 while still loading and empty; subclasses fill the items
     * in init() and update() and override the click hooks.
     */
    public class LoadingAdapter extends ArrayAdapter<String> {
        private boolean loading = true;

        /**
         * Constructor
         *
         * @param context            The current context.
         * @param resource           The resource ID for a layout file containing a TextView to use when
         *                           instantiating views.
         * @param textViewResourceId The id of the TextView within the layout resource to be populated
         */
        public LoadingAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
            // init() runs inside this constructor, after this class's field initializers but
            // before a subclass's, so a subclass field with an initializer would overwrite what
            // init() set.
            init();
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            // Example: while loading with no items the count is 1, the loading row; with three
            // items it is 3 whatever loading is.
            if (loading && count == 0)
                count = 1;
            return count;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int count = super.getCount();
            // Type 1 marks the loading row and 0 a real item; the saved-search click hooks use
            // this to ignore the loading row.
            return ((loading && count == 0) ? 1 : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (loading && super.getCount() == 0) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tablet_lists_item_loading, null);
            } else {
                convertView = super.getView(position, convertView, parent);
            }
            return convertView;
        }

        protected void init() {
        }

        /**
         * Subclasses call this after refilling, so the loading row goes away even when the refill
         * is empty; nothing sets loading back to true.
         */
        protected void update() {
            loading = false;
        }

        protected void onClick(int pos) {
        }

        protected void showContextMenu(int pos) {
        }

    }

    public class RecentSearchAdapter extends LoadingAdapter {
        /**
         * Assigned in init() during the superclass constructor; having no initializer, that
         * assignment is kept.
         */
        private RecentSearchStore recents;

        public RecentSearchAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        @Override
        protected void init() {
            recents = new RecentSearchStore(getContext());
            // Filling at once ends the loading state right away, so this tab never shows the
            // loading row.
            update();
        }

        @Override
        protected void onClick(int pos) {
            // SearchActivity.onSearch handles -2 as a picked stored query: it fills the search box
            // and disables saving before searching.
            lsSearch.onSearch(-2, (String) getItem(pos));
        }

        @Override
        protected void update() {
            clear();
            // Items follow the store's order, so a list position is also the store index passed to
            // delete(pos).
            for (int i = 0; i < recents.count(); i++) {
                this.add(recents.get(i));
            }
            super.update();
            this.notifyDataSetChanged();
        }

        @Override
        protected void showContextMenu(final int pos) {
            ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
            menuItems.add(new MenuItemDetails(R.string.title_remove, R.drawable.block_gray_icon, 0));

            // The menu holds only the remove entry, so any choice deletes the entry at pos and
            // refills the list.
            new AlertDialog.Builder(getActivity()).setTitle( Preferences.
                    getRecent(getActivity(), recents.get(pos)))
                    .setAdapter(new MenuAdapter(menuItems),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    recents.delete(pos);
                                    update();
                                }
                            }).show();
        }
    }

    /**
     * Names are added in the session list's order, so list position pos matches
     * saved_searches.get(pos) for removal.
     */
    public class SavedSearchAdapter extends LoadingAdapter {

        public SavedSearchAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        @Override
        protected void init() {
            // Without a session nothing is fetched and the loading row stays. A cached list is
            // shown at once and then refreshed; with no cache only the fetch runs.
            if (Tweetcaster.kernel.getCurrentSession() != null) {
                if (Tweetcaster.kernel.getCurrentSession().saved_searches == null) {
                    getSavedSearches();
                } else {
                    update();
                    getSavedSearches();
                }
            }
        }

        @Override
        protected void onClick(int pos) {
            // Taps on the loading row are ignored.
            if (getItemViewType(pos) != 0) {
                return;
            }
            lsSearch.onSearch(-2,
                    (String) getItem(pos));
        }

        @Override
        protected void showContextMenu(final int pos) {
            if (getItemViewType(pos) != 0) {
                return;
            }
            final ArrayList<TwitSavedSearch> l = Tweetcaster.kernel.getCurrentSession().saved_searches;
            final TwitSavedSearch search = l.get(pos);

            ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
            menuItems.add(new MenuItemDetails(R.string.title_remove, R.drawable.block_gray_icon, 0));

            new AlertDialog.Builder(getActivity()).setTitle(search.name)
                    .setAdapter(new MenuAdapter(menuItems),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    switch (which) {
                                        case 0:
                                            removeSearch(search);
                                    }
                                }
                            }).show();
        }

        /**
         * Only after the service reports success is the same object dropped from the session list
         * and the adapter refilled; on failure nothing changes.
         */
        private void removeSearch(final TwitSavedSearch search) {
            SessionBase.TwitSerivceCallbackResultData<TwitSavedSearch> callback =
                    new SessionBase.TwitSerivceCallbackResultData<TwitSavedSearch>() {
                @Override
                public void ready(SessionBase.TwitSerivceResultData<TwitSavedSearch> result) {
                    if (result.success) {
                        Tweetcaster.kernel.getCurrentSession().saved_searches.remove(search);
                        SavedSearchAdapter.this.update();
                    }
                }
            };
            Tweetcaster.kernel.getCurrentSession().destroySavedSearch(search.id, getActivity(), callback);
        }

        /**
         * A failed fetch with nothing cached stores an empty list, so update() leaves the loading
         * state and shows an empty list instead of loading forever.
         */
        private void getSavedSearches() {
            SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitSavedSearch>> callback =
                    new SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitSavedSearch>>() {
                @Override
                public void ready(SessionBase.TwitSerivceResultData<ArrayList<TwitSavedSearch>> result) {
                    if (result.success) {
                        Tweetcaster.kernel.getCurrentSession().saved_searches =
                                result.data;
                    } else if (Tweetcaster.kernel.getCurrentSession().saved_searches == null) {
                        Tweetcaster.kernel.getCurrentSession().saved_searches =
                                new ArrayList<TwitSavedSearch>();
                    }
                    // If the activity is gone or finishing when the fetch completes, the list is
                    // not refilled; otherwise the refill runs through runOnUiThread.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                SavedSearchAdapter.this.update();
                            }
                        });
                    }
                }
            };
            Tweetcaster.kernel.getCurrentSession().getSavedSearches(false, getActivity(), callback);

        }

        @Override
        protected void update() {
            // While the session list is still null nothing changes and the loading row stays; once
            // a list exists, even an empty one, the items are rebuilt and loading ends.
            ArrayList<TwitSavedSearch> l = Tweetcaster.kernel.getCurrentSession().saved_searches;
            if (l != null) {
                this.clear();
                for (int i = 0; i < l.size(); i++) {
                    this.add(l.get(i).name);
                }
                super.update();
                this.notifyDataSetChanged();
            }
        }
    }
}
