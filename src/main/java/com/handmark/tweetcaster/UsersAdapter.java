/*
 * Adapts DataListItem.User rows to list views, handing each row's inflation and binding to one
 * ListItemFiller chosen by the type constant passed to the constructor. The constructor also
 * builds a follow-click listener that some fillers attach to their buttons. It reads the TwitUser
 * from the clicked view's tag, follows that user through the current session behind a progress
 * dialog, and on success marks the user as followed and redraws. The marking methods act only when
 * the filler is the checkable phone filler. The Normal* overrides tell BaseDataListItemsAdapter
 * that user rows form a single view type, are all enabled and use the user id as their item id.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.tweetcaster.datalists.BaseDataListItemsAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.listviewitemfillers.ListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.PhoneUserBaseDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.PhoneUserCheckableDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.PhoneUserFullDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.PhoneUserQuickFollowDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletUserFullDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletUserMultiSelectDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletUserSelectDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletUserShortDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletUserWTFDataListItemFiller;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitUser;

import java.util.ArrayList;

public class UsersAdapter extends BaseDataListItemsAdapter {

    /**
     * Type codes for the constructor. PHONE_BASE has no branch of its own; it reaches the final
     * else, as does any unlisted value.
     */
    public static final int PHONE_BASE = 10;
    public static final int PHONE_FULL = 20;
    public static final int PHONE_QUICK_FOLLOW = 30;
    public static final int PHONE_CHECKABLE_MARK_CHECKED = 40;
    public static final int PHONE_CHECKABLE_MARK_UNCHECKED = 50;

    public static final int TABLET_SHORT = 60;
    public static final int TABLET_FULL = 70;
    public static final int TABLET_WTF = 80;

    public static final int TABLET_MULTI_SELECT = 90;
    public static final int TABLET_MULTI_SELECT_INVERT = 100;
    public static final int TABLET_SELECT = 110;
    public static final int TABLET_SELECT_AND_FOLLOW = 120;

    /**
     * Fixed at construction; it decides how rows look and whether the marking methods do anything.
     */
    private final ListItemFiller<DataListItem.User> userFiller;

    public UsersAdapter(final FragmentActivity activity, int type) {
        super(activity);

        this.setEmptyText(activity.getString(R.string.no_users_available));

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view's tag must hold the row's TwitUser for this cast to work.
                final TwitUser user = (TwitUser)view.getTag();

                final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.title_processing_long));
                Sessions.getCurrent().setFollowingUser(user.id, true, new OnReadyListener<TwitUser>() {
                    @Override
                    public void onReady(TwitUser result, TwitException exception) {
                        // The callback can arrive after the activity has started finishing; then
                        // the dialog and the rows are left untouched.
                        if (!getActivity().isFinishing()) {
                            progressDialog.dismiss();
                            if (result != null) {
                                // Sets following on the TwitUser taken from the tag, then redraws
                                // so the rows show the new state.
                                user.following = true;
                                notifyDataSetChanged();
                            }
                            // Result and exception are checked separately; an exception shows an
                            // error dialog once the progress dialog is gone.
                            if (exception != null) {
                                AlertDialogFragment.showError(getActivity(), exception);
                            }
                        }
                    }
                });
            }
        };

        // Only TABLET_FULL, TABLET_SELECT_AND_FOLLOW, TABLET_WTF and PHONE_FULL receive the follow
        // listener. Pairs such as TABLET_MULTI_SELECT and TABLET_MULTI_SELECT_INVERT share one
        // filler class and differ only in its boolean flag.
        if (type == TABLET_SHORT) {
            userFiller = new TabletUserShortDataListItemFiller(activity);
        } else if (type == TABLET_FULL) {
            userFiller = new TabletUserFullDataListItemFiller(activity, onClickListener);
        } else if (type == TABLET_MULTI_SELECT) {
            userFiller = new TabletUserMultiSelectDataListItemFiller(activity, false);
        } else if (type == TABLET_MULTI_SELECT_INVERT) {
            userFiller = new TabletUserMultiSelectDataListItemFiller(activity, true);
        } else if (type == TABLET_SELECT) {
            userFiller = new TabletUserSelectDataListItemFiller(activity);
        } else if (type == TABLET_SELECT_AND_FOLLOW) {
            userFiller = new TabletUserSelectDataListItemFiller(activity, onClickListener);
        } else if (type == TABLET_WTF)	{
            userFiller = new TabletUserWTFDataListItemFiller(activity, onClickListener);
        } else if (type == PHONE_FULL) {
            userFiller = new PhoneUserFullDataListItemFiller(activity, onClickListener);
        } else if (type == PHONE_CHECKABLE_MARK_CHECKED) {
            userFiller = new PhoneUserCheckableDataListItemFiller(activity, false);
        } else if (type == PHONE_CHECKABLE_MARK_UNCHECKED) {
            userFiller = new PhoneUserCheckableDataListItemFiller(activity, true);
        } else if (type == PHONE_QUICK_FOLLOW) {
            // The quick-follow filler receives this adapter itself instead of the follow listener.
            userFiller = new PhoneUserQuickFollowDataListItemFiller(activity, this);
        } else {
            userFiller = new PhoneUserBaseDataListItemFiller(activity);
        }
    }

    public void setOnMarkedElementsChangedListener(MarkedElementsHelper.OnMarkedElementsChangedListener onMarkedChangeListener) {
        if (userFiller instanceof PhoneUserCheckableDataListItemFiller) {
            ((PhoneUserCheckableDataListItemFiller)userFiller).setOnMarkedElementsChangedListener(onMarkedChangeListener);
        }
    }

    /**
     * With any other filler this returns a new empty list, never null.
     */
    public ArrayList<Long> getMarkedUsersIds() {
        return userFiller instanceof PhoneUserCheckableDataListItemFiller
                ? ((PhoneUserCheckableDataListItemFiller)userFiller).getMarkedUserIds()
                : new ArrayList<Long>();
    }

    /**
     * Collects the id of every user row in the current data, skipping other item types, replaces
     * the filler's marks with them and redraws. For example, three user rows plus a non-user row
     * give three marked ids.
     */
    public void markAll() {
        if (userFiller instanceof PhoneUserCheckableDataListItemFiller) {
            ArrayList<Long> marks = new ArrayList<>();

            for (DataListItem dataListItem : getData()) {
                if (dataListItem instanceof DataListItem.User) {
                    marks.add(((DataListItem.User)dataListItem).user.id);
                }
            }

            ((PhoneUserCheckableDataListItemFiller)userFiller).setMarks(marks);
            notifyDataSetChanged();
        }
    }

    public void unmarkAll() {
        if (userFiller instanceof PhoneUserCheckableDataListItemFiller) {
            ((PhoneUserCheckableDataListItemFiller)userFiller).unmarkAll();
            notifyDataSetChanged();
        }
    }
    /**
     * Precondition: the adapter was built with TABLET_SHORT, whose filler this casts to.
     */
    public void setOnUserActionsMenuItemClickListener(OnActionsMenuItemClickListener onUserActionsMenuItemClickListener) {
        ((TabletUserShortDataListItemFiller) userFiller).setOnUserActionsMenuItemClickListener(onUserActionsMenuItemClickListener);
    }

    @Override
    protected long getNormalItemId(int position) {
        // The item id is the user's id, which holds because every normal row is a
        // DataListItem.User.
        return ((DataListItem.User) getItem(position)).user.id;
    }

    @Override
    protected int getNormalItemViewType(int position) {
        // Every user row returns the same type, consistent with the single normal type counted
        // below.
        return 3;
    }

    @Override
    protected int getNormalViewTypeCount() {
        return 1;
    }

    @Override
    protected boolean isNormalViewEnabled(int position) {
        return true;
    }

    @Override
    protected View getNormalView(int position, View convertView, ViewGroup parent) {
        // The filler receives convertView so it can reuse an existing row view for this user.
        return userFiller.onAdapterGetView(convertView, parent, (DataListItem.User)getItem(position));
    }

    /**
     * Callback for user action menu clicks, given the user and the row position.
     */
    public interface OnActionsMenuItemClickListener {
        void onActionsMenuItemClick(TwitUser user, int position);
    }
}
