/*
 * Shows a dialog that lists the drafts from a DraftsStore and passes the tapped draft back to the
 * host NewTwitActivity before closing. The store comes from newInstance, or from the host activity
 * in onCreateDialog when the fragment has none. The same store then backs the adapter built in
 * onCreateDialogView, so onCreateDialog must set it before the view is built.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.composeTwit.drafts.Draft;
import com.handmark.tweetcaster.composeTwit.drafts.DraftAdapterTablet;
import com.handmark.tweetcaster.composeTwit.drafts.DraftsStore;
import com.handmark.tweetcaster.dialogs.CustomDialog;

@TargetApi(11)
public class DraftsFragment extends DialogFragment {

    /**
     * This is the source for the list adapter. It is null until newInstance or onCreateDialog sets
     * it, and it is not kept in the arguments, so a recreated fragment starts with null here.
     */
    private DraftsStore draftsStore;
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast holds because onCreateDialogView sets a DraftAdapterTablet as the adapter.
            // The host activity must be a NewTwitActivity.
            Draft draft = ((DraftAdapterTablet)parent.getAdapter()).getItem(position);
            ((NewTwitActivity)getActivity()).onDraftSelected(draft);
            // The dialog closes after the host has been told, so one tap picks one draft.
            dismiss();
        }
    };

    public static DraftsFragment newInstance(DraftsStore draftsStore) {
        DraftsFragment result = new DraftsFragment();
        result.setDraftsStore(draftsStore);
        return result;
    }

    private void setDraftsStore(DraftsStore draftsStore) {
        this.draftsStore = draftsStore;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system with no store: the host's own store is taken again.
        if (draftsStore == null) {
            setDraftsStore(((NewTwitActivity) getActivity()).getDraftsStore());
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(R.string.drafts);
        builder.setView(onCreateDialogView(getActivity().getLayoutInflater()));
        return builder.create();
    }

    private View onCreateDialogView(LayoutInflater inflater) {
        View thisView = inflater.inflate(R.layout.tablet_drafts_dialog, null);
        ListView listView = (ListView) thisView.findViewById(R.id.list);
        listView.setAdapter(new DraftAdapterTablet(getActivity(), draftsStore));
        listView.setOnItemClickListener(itemClickListener);
        TextView emptyText = (TextView) thisView.findViewById(R.id.empty);
        // While the store yields no drafts, the list shows this TextView in its place.
        listView.setEmptyView(emptyText);
        return thisView;
    }
}
