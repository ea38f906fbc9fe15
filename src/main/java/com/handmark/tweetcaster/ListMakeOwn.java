/*
 * Lets the user pick members of a list, read from the local db by the list_id extra, and either
 * copy them into a newly created list or add them to another of the account's lists, as set by the
 * add_to_existing extra. create builds the header for the chosen mode and starts paging in
 * members, and the events listener keeps asking for pages until loading stops. The save button
 * first switches from the header screen to the member screen, then checks and saves. Saving
 * creates the list if needed, then adds the checked members one request at a time through
 * callback_members, which chains the next request and updates a progress dialog.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.data.DataList;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class ListMakeOwn extends BaseActivity {
    protected static final String TAG = "Tweetcaster.ListMakeOwn";
    private ProgressDialog progressDialog;

    private ViewGroup firstScreen, secondScreen;

    Spinner list_spinner_mode;
    Spinner spinner_list;
    DataList<TwitUser> twitUsers;
    FollowersAdapter fa;
    EditText list_name_edit, list_description_edit;
    /**
     * Ids of the checked members still to be added. It is rebuilt on each save, and
     * callback_members takes one id off the front after each successful request.
     */
    List<Long> checkedIds;
    /**
     * The account lists shown in spinner_list, in the same order, so a spinner position indexes
     * straight into it. It is only filled in add-to-existing mode.
     */
    ArrayList<TwitList> lists;

    /**
     * Read once in create from the intent. It decides which header is inflated, whether the name
     * and description fields exist, and which toast ends a successful save.
     */
    boolean add_to_existing;

    private Button selectAll;
    private Button unselectAll;

    /**
     * Both selection buttons share this listener and are told apart by view id.
     */
    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.button_select_all) {
                fa.selectAll();
            } else if (v.getId() == R.id.button_unselect_all) {
                fa.unselectAll();
            }
        }
    };

    /**
     * Opens this screen in make-own mode, because a missing add_to_existing extra reads as false
     * in create.
     */
    public static void openMakeOwn(Activity activity, long list_id) {
        Intent intent = new Intent();
        intent.setClass(activity, ListMakeOwn.class);
        intent.putExtra("com.handmark.tweetcaster.list_id", list_id);
        activity.startActivity(intent);
    }

    /**
     * Opens this screen in add-to-existing mode. list_id names the list whose members are offered;
     * the target list is picked later from the spinner.
     */
    public static void openAddToExisting(Activity activity, long list_id) {
        Intent intent = new Intent();
        intent.setClass(activity, ListMakeOwn.class);
        intent.putExtra("com.handmark.tweetcaster.list_id", list_id);
        intent.putExtra("com.handmark.tweetcaster.add_to_existing", true);
        activity.startActivity(intent);
    }

    @Override
    public void create(Bundle savedInstanceState) {
        setContentView(R.layout.list_make_own);
        add_to_existing = getIntent().getBooleanExtra("com.handmark.tweetcaster.add_to_existing", false);
        TextView list_full_name_tv = (TextView) findViewById(R.id.list_text);

        selectAll = (Button) findViewById(R.id.button_select_all);
        unselectAll = (Button) findViewById(R.id.button_unselect_all);

        firstScreen = (ViewGroup) findViewById(R.id.first_screen);
        secondScreen = (ViewGroup) findViewById(R.id.second_screen);

        ListView listView = (ListView) findViewById(R.id.member_list);

        String[] mStrings;
        View header_view;

        // Each mode inflates its own header into the first screen. Only make-own mode sets
        // list_name_edit, list_description_edit and list_spinner_mode, and only add-to-existing
        // mode sets lists and spinner_list, so later code checks add_to_existing before using
        // them.
        if (!add_to_existing) {
            header_view = getLayoutInflater().inflate(R.layout.list_make_own_header, null);
            firstScreen.addView(header_view);

            mStrings = getResources().getStringArray(
                    R.array.list_modes);
            list_name_edit = (EditText) header_view.findViewById(R.id.list_name_edit);
            list_description_edit = (EditText) header_view.findViewById(R.id.list_description_edit);

            list_spinner_mode = (Spinner) header_view.findViewById(R.id.list_spinner_mode);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, mStrings);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            list_spinner_mode.setAdapter(adapter);
            // Preselects the second mode. At save time only position 0 becomes true for
            // createList, so this default passes false.
            list_spinner_mode.setSelection(1);
            list_full_name_tv.setText(R.string.make_own);
        } else {
            list_full_name_tv.setText(R.string.add_to_existing);

            header_view = getLayoutInflater().inflate(R.layout.list_add_to_existing_header, null);
            firstScreen.addView(header_view);

            lists = Tweetcaster.kernel.getCurrentSession().lists.getLists().getAllTwitLists();
            // names[i] is built from lists.get(i), which keeps spinner positions aligned with the
            // lists field used in SaveListDetails.
            String[] names = new String[lists.size()];
            for (int i = 0; i < lists.size(); i++) {
                names[i] = lists.get(i).full_name;
            }

            spinner_list = (Spinner) header_view.findViewById(R.id.list_spinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_list.setAdapter(adapter);
        }

        // A missing list_id extra gives 0. The source list and its owner are read from the local
        // db, and the owner's screen name plus the list slug pick the members to load.
        long list_id = getIntent().getLongExtra("com.handmark.tweetcaster.list_id", 0);

        TwitList list = Tweetcaster.kernel.db.fetchList(list_id, 0);
        TwitUser user = Tweetcaster.kernel.db.fetchUser(Long.parseLong(list.user.id));

        // In make-own mode the new list starts with the source list's name and description, which
        // the user can edit.
        if (!add_to_existing) {

            list_name_edit.setText(list.name);
            list_description_edit.setText(list.description);
        }

        Button btnSave = (Button) findViewById(R.id.list_save_btn);

        // One button serves both steps: the first press only switches screens, and later presses
        // try to save.
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (firstScreen.getVisibility() == View.VISIBLE) {
                    goSecondStep();
                } else {
                    SaveListDetails();
                }
            }
        });

        ((Button) findViewById(R.id.list_cancel_btn)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        selectAll.setOnClickListener(selectClickListener);
        unselectAll.setOnClickListener(selectClickListener);

        twitUsers = Tweetcaster.kernel.getCurrentSession().getListMembers(user.screen_name,
                list.slug);
        fa = new FollowersAdapter(twitUsers, this);

        // Checkboxes let the user pick members. Paging here is driven by the events listener
        // below, which asks for each next page.
        fa.autoLoad = false;
        fa.show_checkbox = true;
        listView.setAdapter(fa);
        listView.setOnItemClickListener(usersClickListener);
        // Asks for the first page of members; each later page is requested from listener when the
        // status is 1.
        twitUsers.fireLoadNextData(this);
        twitUsers.addEventsListener(listener);
    }

    private void goSecondStep() {
        firstScreen.setVisibility(View.GONE);
        secondScreen.setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.list_save_btn)).setText(R.string.label_save);
        // The keyboard is hidden only in make-own mode, because hideSoftKeyboard takes its window
        // token from list_name_edit, which is unset in the other mode.
        if (!add_to_existing) {
            hideSoftKeyboard();
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(list_name_edit.getWindowToken(), 0);
    }

    /**
     * Save goes ahead only once member loading has settled. Status 1 or 2 asks the user to wait,
     * status 3 reports the failure, and any other status goes on to collect the checked members.
     */
    protected void SaveListDetails() {
        int status = twitUsers.getNextDataStatus();
        if (status == 2 || status == 1) {
            Toast.makeText(getApplicationContext(), R.string.wait_members, Toast.LENGTH_SHORT)
                    .show();
        } else if (status == 3) {
            Toast.makeText(getApplicationContext(), R.string.members_failed, Toast.LENGTH_SHORT)
                    .show();
        } else {
            checkedIds = new ArrayList<Long>();

            // Only the members loaded so far are checked against the adapter. User ids are
            // strings, so they are parsed into the Long keys the adapter is asked about.
            for (int i = 0; i < twitUsers.size(); i++) {
                TwitUser user = twitUsers.get(i);
                Long id = Long.parseLong(user.id);
                if (fa.isChecked(id)) {
                    checkedIds.add(id);
                }
            }

            if (checkedIds.size() == 0) {
                Toast.makeText(getApplicationContext(),
                        "You have selected no users to be added to the list", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // For an existing target, members are added straight away. For a new list, the
                // fields are checked, the list is created, and callback_list starts adding once it
                // exists.
                if (add_to_existing) {
                    TwitList selected_list = lists.get(spinner_list.getSelectedItemPosition());
                    addMembers(selected_list);
                } else {
                    String temp_name = list_name_edit.getText().toString();
                    String temp_description = list_description_edit.getText().toString();

                    // -1 means the fields passed; any other value is a string resource id, which
                    // is shown as the toast.
                    int checkRes = Helper.checkListFields(temp_name, temp_description);
                    if (checkRes != -1) {
                        Toast.makeText(getApplicationContext(), checkRes, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Tweetcaster.kernel.getCurrentSession().createList(
                                temp_name,
                                list_spinner_mode.getSelectedItemPosition() == 0 ? true : false,
                                temp_description, true, this, callback_list);
                    }
                }
            }
        }
    }

    /**
     * Builds the dialog text. For example, progress 2 and maxProgress 3 give "Adding users", four
     * spaces, then 2, the of_separator string and 3, each separated by one space.
     */
    private String getProgressInfo(int progress, int maxProgress) {
            return "Adding users" + "    " + progress + " " + getString(R.string.of_separator)
                   + " " + maxProgress;
    
    }

    /**
     * Posts the text change to the UI thread, so it can be called from a service callback whatever
     * thread that runs on.
     */
    private void changeMessageOnProgressDialog(final String message) {
        runOnUiThread(new Runnable() {

            public void run() {
                progressDialog.setMessage(message);
            }
        });
    }

    /**
     * Total number of members in this save run. It is fixed before the first request, so progress
     * can be worked out as checkedIds shrinks.
     */
    private int addCount = 0;

    /**
     * Needs checkedIds to hold at least one id. Shows a cancelable progress dialog and sends only
     * the first add; callback_members sends the rest one at a time.
     */
    public void addMembers(TwitList list) {
        addCount = checkedIds.size();
        progressDialog = ProgressDialog.show(this, "", getProgressInfo(1, addCount), true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        isProgressCanceled = true;
                    }
                });

        Tweetcaster.kernel.getCurrentSession().addListMember(list.id, checkedIds.get(0).toString(),
                this, callback_members);
    }

    /**
     * Set when the dialog is cancelled. The request in flight still finishes, and its callback
     * then stops the chain and clears the flag.
     */
    private boolean isProgressCanceled = false;
    SessionBase.TwitSerivceCallbackResultData<TwitList> callback_members = new SessionBase.TwitSerivceCallbackResultData<TwitList>() {

        @Override
        public void ready(SessionBase.TwitSerivceResultData<TwitList> result) {
            // Cancel is checked before the result, so a cancelled run stops even when the add that
            // was in flight succeeded.
            if (isProgressCanceled) {
                isProgressCanceled = false;
                progressDialog.dismiss();
                return;
            } else if (result.success) {
                // Worked example with 3 ids: the dialog starts at 1 of 3. After the first success
                // one id is removed, leaving 2, so progress is 3 - 2 + 1 = 2. After the second it
                // is 3 - 1 + 1 = 3. After the third only one id is left, so the run ends with a
                // toast and finish.
                if (checkedIds.size() > 1) {
                    checkedIds.remove(0);
                    changeMessageOnProgressDialog(getProgressInfo(addCount - checkedIds.size() + 1, addCount));

                    // The next add targets the list id returned in the result, which keeps the
                    // chain on the same list.
                    Tweetcaster.kernel.getCurrentSession().addListMember(result.data.id, checkedIds.get(0).toString(),
                        ListMakeOwn.this, callback_members);

                } else {
                    if (!add_to_existing) {
                        Toast.makeText(getApplicationContext(), R.string.title_list_created,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.members_added,
                                Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                    finish();
                }
            } else {
                // A failed add ends the chain with no message. The dialog closes and the screen
                // stays open, so the user can save again, and that save rebuilds checkedIds from
                // the current checkboxes.
                progressDialog.dismiss();
            }

        }
    };

    /**
     * Once the new list is created, members are added to it. A failed create leaves the screen as
     * it was, with no message.
     */
    SessionBase.TwitSerivceCallbackResultData<TwitList> callback_list = new SessionBase.TwitSerivceCallbackResultData<TwitList>() {

        @Override
        public void ready(SessionBase.TwitSerivceResultData<TwitList> result) {
            if (result.success) {
                addMembers(result.data);
            }
        }
    };

    /**
     * Keeps paging members in: every change with status 1 asks for the next page, so loading
     * repeats until the status becomes 0 or 3.
     */
    private DataList.EventsListener listener = new DataList.EventsListener() {

        @Override
        public void onChange() {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int status = twitUsers.getNextDataStatus();
                        Log.i(TAG, "status=" + status);
                        // 1: more members to fetch; 0 and 3: loading has stopped
                        if (status == 1) {
                            twitUsers.fireLoadNextData(ListMakeOwn.this);
                        }
                        if (status == 0
                                || status == 3) {
                            showProgress(false);
                        }
                        // Bulk select and unselect are enabled here only at status 0, not at 3.
                        if (status == 0) {
                            selectAll.setEnabled(true);
                            unselectAll.setEnabled(true);
                        }
                    }
                });
            }
        }
    };

    void showProgress(boolean Show) {
        final boolean show = Show;
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.header_progress).setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    AdapterView.OnItemClickListener usersClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's tag carries its TwitUser. Rows without one are ignored, and the others
            // open that user's profile by screen name.
            TwitUser user = (TwitUser) view.getTag();
            if (user != null) {
                Intent intent = new Intent();
                intent.setClass(ListMakeOwn.this, AccountProfile.class);
                intent.putExtra("com.handmark.tweetcaster.screen_name", user.screen_name);
                startActivity(intent);
            }

        }
    };
}
