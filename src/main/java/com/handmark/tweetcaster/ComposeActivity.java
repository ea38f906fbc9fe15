/*
 * Runs the compose screen: a toolbar menu, a text field, and two toggle buttons that each slide a
 * panel up or down (saved drafts or attachments). Only one panel is open at a time, and the
 * keyboard is hidden whenever one opens. Posting, attaching media, autocomplete and draft handling
 * are passed to a ComposeUIHelper. That helper reports back through onResult with string tags; the
 * activity updates the toolbar and buttons, then passes each result back to the helper. The drafts
 * list follows the ComposeDraftsDataList singleton through a change listener that is registered in
 * onCreate and removed in onDestroy.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.AviaryIntegrator;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class ComposeActivity extends SessionedActivity implements OnResultListener {

    /**
     * Request code for the user picker opened from the toolbar; onActivityResult matches it to
     * insert the chosen name.
     */
    private static final int REQUEST_USERS = 3;

    /**
     * Created near the end of onCreate; the listeners below use it only when they fire later,
     * after creation is done.
     */
    private ComposeUIHelper composeHelper;

    private ComposeDraftsAdapter draftsAdapter;

    private EditText editText;
    private ToggleButton draftsButton;
    private ToggleButton attachmentsButton;
    private ListView draftsView;
    private View attachmentsView;
    private Toolbar toolbar;
    /**
     * Reloads the adapter from the singleton list on every change. If the list becomes empty while
     * the drafts panel is open, it toggles the button off, and that closes the panel through the
     * checked-change listener.
     */
    private final OnChangeListener draftsChangeListener = new OnChangeListener(){

        @Override
        public void onChange(boolean isAfterStreaming) {
            ArrayList<ComposeDraft> drafts = ComposeDraftsDataList.getInstance().fetch();
            draftsAdapter.setData(drafts);
            if (drafts.size() == 0 && draftsButton.isChecked()){
                draftsButton.toggle();
            }
        }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_activity);

        // The flag is set to false before the tip is shown, so the tip appears only on the first
        // launch that reads the default true.
        if (AppPreferences.getBoolean("compose_first_launch_5_8", true)){
            AppPreferences.putBoolean("compose_first_launch_5_8", false);
            AlertDialogFragment.show(this, R.string.compose_tip_message);
        }

        toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.new_twit_activity);
        // Inflates the same attachment menu resource that showAddAttachmentPopupMenu uses into the
        // toolbar's add-attachment submenu, so both offer the same items.
        new SupportMenuInflater(this).inflate(R.menu.compose_add_attachment, toolbar.getMenu().findItem(R.id.menu_add_attachment).getSubMenu());
        // Camera items are shown only when some app can handle the capture intent; the popup menu
        // applies the same check.
        toolbar.getMenu().findItem(R.id.compose_menu_add_image_from_camera).setVisible(Helper.isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE));
        toolbar.getMenu().findItem(R.id.compose_menu_add_video_from_camera).setVisible(Helper.isIntentAvailable(this, MediaStore.ACTION_VIDEO_CAPTURE));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // GALLERY_IMAGE and GALLERY_VIDEO equal ComposeAttachment.IMAGE and VIDEO, and the
                // CAPTURE variants add 1. Keep these codes in step with showAddAttachmentPopupMenu.
                switch (menuItem.getItemId()){
                    case R.id.compose_menu_add_image_from_gallery:
                        composeHelper.onAction(ComposeUIHelper.GALLERY_IMAGE);
                        break;
                    case R.id.compose_menu_add_image_from_camera:
                        composeHelper.onAction(ComposeUIHelper.CAPTURE_IMAGE);
                        break;
                    case R.id.compose_menu_add_video_from_gallery:
                        composeHelper.onAction(ComposeUIHelper.GALLERY_VIDEO);
                        break;
                    case R.id.compose_menu_add_video_from_camera:
                        composeHelper.onAction(ComposeUIHelper.CAPTURE_VIDEO);
                        break;
                    case R.id.menu_send:
                        composeHelper.onAction(ComposeUIHelper.POST);
                        break;
                    case R.id.menu_add_username_followers:
                        // The picked user comes back in onActivityResult under REQUEST_USERS; the
                        // FRIENDS case below uses the same path.
                        startActivityForResult(SelectUserActivity.getOpenIntent(ComposeActivity.this, SelectUserActivity.FOLLOWERS), REQUEST_USERS);
                        break;
                    case R.id.menu_add_username_following:
                        startActivityForResult(SelectUserActivity.getOpenIntent(ComposeActivity.this, SelectUserActivity.FRIENDS), REQUEST_USERS);
                        break;
                    case R.id.menu_save_draft:
                        composeHelper.onAction(ComposeUIHelper.SAVE_DRAFT);
                        break;
                    case R.id.menu_draft_shedule:
                        composeHelper.onAction(ComposeUIHelper.POST_SHEDULE);
                        break;
                    case R.id.menu_send_to_buffer:
                        composeHelper.onAction(ComposeUIHelper.POST_BUFFER);
                        break;
                }
                // Every click is reported as handled, including ids that match no case.
                return true;
            }
        });

        editText = (EditText) findViewById(R.id.compose_text);
        draftsButton = (ToggleButton) findViewById(R.id.button_draft);
        attachmentsButton = (ToggleButton) findViewById(R.id.button_attachments);
        draftsView = (ListView) findViewById(R.id.drafts_list);
        attachmentsView = findViewById(R.id.attachments_layout);

        // Both panels start gone; the toggle buttons alone show and hide them after this point.
        ViewHelper.setVisibleOrGone(draftsView, false);
        ViewHelper.setVisibleOrGone(attachmentsView, false);

        // One listener serves both buttons and picks the panel from whichever button fired.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final View view = buttonView == attachmentsButton ? attachmentsView : draftsView;
                if (isChecked){
                    // With no attachments yet, opening the panel would show it empty, so the add
                    // menu pops up instead. The toggle back re-enters this listener with false, so
                    // the panel stays gone.
                    if (buttonView == attachmentsButton && !composeHelper.hasAttachments()){
                        showAddAttachmentPopupMenu(buttonView);
                        buttonView.toggle();
                    } else {
                        (buttonView == attachmentsButton ? draftsButton : attachmentsButton).setChecked(false);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                        if (imm.isActive()){
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                        // Closes any autocomplete list so it does not sit over the panel that
                        // slides in.
                        composeHelper.onAction(ComposeUIHelper.AUTOCOMPLITE_HIDE);
                        // The slide-up starts 100 ms later. The panel is made visible only in
                        // onAnimationStart, so it stays gone during the delay and then appears at
                        // its start position.
                        view.postDelayed(new Runnable(){
                            //setup animation to top
                            @Override
                            public void run() {
                                // Moves from one full own height below (Y delta 1) to its place
                                // (0), so the panel slides up from the bottom over 300 ms.
                                TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                                        TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
                                animation.setDuration(300);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation arg0) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation arg0) {
                                    }

                                    @Override
                                    public void onAnimationStart(Animation arg0) {
                                        ViewHelper.setVisibleOrGone(view, true);
                                    }
                                });
                                view.startAnimation(animation);
                            }
                        }, 100);

                    }
                }
                else{
                    //setup animation to bottom
                    TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f);
                    // Moves from its place down by one own height over 300 ms; the view is set
                    // gone right after the animation starts.
                    animation.setDuration(300);
                    view.startAnimation(animation);
                    ViewHelper.setVisibleOrGone(view, false);
                }
            }
        };


        draftsButton.setOnCheckedChangeListener(checkedChangeListener);
        attachmentsButton.setOnCheckedChangeListener(checkedChangeListener);


        // Shared by the text field, the Aviary install button, the add-attachment item and the two
        // autocomplete buttons, told apart by view id.
        View.OnClickListener clickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.compose_text: {
                        // Tapping the text field closes whichever panel is open so typing can
                        // continue.
                        hideDraftsAndAttachments();
                        break;
                    }
                    case R.id.aviary_install_button: {
                        AviaryIntegrator.openAviaryInMarket(ComposeActivity.this);
                        break;
                    }
                    case R.id.add_attachment_item: {
                        showAddAttachmentPopupMenu(v);
                        break;
                    }
                    case R.id.hashtags_button: {
                        hideDraftsAndAttachments();
                        // Both autocomplete buttons close the panels, ask for the keyboard with
                        // SHOW_IMPLICIT, and then open the matching suggestion list.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        composeHelper.onAction(ComposeUIHelper.AUTOCOMPLITE_SHOW_HASHTAGS);
                        break;
                    }
                    case R.id.people_button: {
                        hideDraftsAndAttachments();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        composeHelper.onAction(ComposeUIHelper.AUTOCOMPLITE_SHOW_USERNAMES);
                        break;
                    }
                }
            }};

        editText.setOnClickListener(clickListener);
        findViewById(R.id.aviary_install_button).setOnClickListener(clickListener);

        findViewById(R.id.add_attachment_item).setOnClickListener(clickListener);

        findViewById(R.id.hashtags_button).setOnClickListener(clickListener);
        findViewById(R.id.people_button).setOnClickListener(clickListener);

        draftsAdapter = new ComposeDraftsAdapter(ComposeDraftsAdapter.PHONE, this);
        draftsView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // Gives the tapped draft to the helper, then closes the panel.
                composeHelper.onDraftSelected(draftsAdapter.getItem(position));
                hideDraftsAndAttachments();
            }});
        draftsView.setAdapter(draftsAdapter);

        // Registers the listener, then calls it once by hand so the list is filled right away and
        // not only on the next change.
        ComposeDraftsDataList.getInstance().addOnChangeListener(draftsChangeListener);
        draftsChangeListener.onChange(false);

        // The helper's onCreate runs before handleIntent, so its setup is in place before the
        // launching intent is read.
        this.composeHelper = new ComposeUIHelper(ComposeUIHelper.PHONE, this);
        this.composeHelper.onCreate();
        this.composeHelper.handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running instance goes through the same handleIntent path as the
        // first one.
        this.composeHelper.handleIntent(intent);
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        // The install button is shown only where Aviary is supported and the plugin is not
        // installed. The check runs on every resume, so after installing from the store the button
        // is gone on return.
        boolean showButton = AviaryIntegrator.isAviarySupported();
        if (showButton){
            showButton = !AviaryIntegrator.isAviaryPluginInstalled(this);
        }
        ViewHelper.setVisibleOrGone(findViewById(R.id.aviary_install_button), showButton);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes any open panel.
        hideDraftsAndAttachments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ComposeDraftsDataList.getInstance().removeOnChangeListener(draftsChangeListener);
        this.composeHelper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper gets every result first, whatever the request code; only the user picker is
        // handled here as well.
        this.composeHelper.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case REQUEST_USERS: {
                    Bundle extras = data.getExtras();
                    // A returned name such as "someuser" is inserted as "@someuser".
                    this.composeHelper.insertString("@" + extras.getString("com.handmark.tweetcaster.user_name"));
                    break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with a panel open only closes the panel. Because of the short-circuit, the helper
        // and super do not see that key press; otherwise the helper gets the first chance, then
        // super.
        boolean hide = keyCode == KeyEvent.KEYCODE_BACK && (draftsButton.isChecked() || attachmentsButton.isChecked());
        if (hide){
            hideDraftsAndAttachments();
        }
        return (hide || this.composeHelper.onKeyDown(keyCode) || super.onKeyDown(keyCode, event));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are passed to the helper, which makes the requests tied to attaching
        // media.
        this.composeHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResult(String tag, boolean success, Object... results) {
        // For "compose_change_header_text", results[0] must be an Integer string resource id. The
        // post-button tag enables or disables all four send and save items together, based on
        // success.
        switch (tag){
            case "compose_open_drafts":
                draftsButton.setChecked(true);
                break;
            case "compose_attachments_view":
                attachmentsButton.setChecked(success);
                break;
            case "compose_change_header_text":
                toolbar.setTitle((Integer) results[0]);
                break;
            case "compose_set_post_button_enabled":
                toolbar.getMenu().findItem(R.id.menu_send).setEnabled(success);
                toolbar.getMenu().findItem(R.id.menu_save_draft).setEnabled(success);
                toolbar.getMenu().findItem(R.id.menu_draft_shedule).setEnabled(success);
                toolbar.getMenu().findItem(R.id.menu_send_to_buffer).setEnabled(success);
                break;
        }
        // Runs after the UI update for every tag, including tags no case above matches.
        this.composeHelper.onResult(tag, success, results);
    }

    /**
     * Opens the attachment choices as a popup anchored to v, for the add-attachment item and for
     * the attachments button when nothing is attached yet.
     */
    private void showAddAttachmentPopupMenu(View v){
            PopupMenu pMenu = new PopupMenu(this, v);
            pMenu.inflate(R.menu.compose_add_attachment);
            pMenu.getMenu().findItem(R.id.compose_menu_add_image_from_camera).setVisible(Helper.isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE));
            pMenu.getMenu().findItem(R.id.compose_menu_add_video_from_camera).setVisible(Helper.isIntentAvailable(this, MediaStore.ACTION_VIDEO_CAPTURE));
            pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()){
                        case R.id.compose_menu_add_image_from_gallery:
                            composeHelper.onAction(ComposeUIHelper.GALLERY_IMAGE);
                            break;
                        case R.id.compose_menu_add_image_from_camera:
                            composeHelper.onAction(ComposeUIHelper.CAPTURE_IMAGE);
                            break;
                        case R.id.compose_menu_add_video_from_gallery:
                            composeHelper.onAction(ComposeUIHelper.GALLERY_VIDEO);
                            break;
                        case R.id.compose_menu_add_video_from_camera:
                            composeHelper.onAction(ComposeUIHelper.CAPTURE_VIDEO);
                            break;
                    }
                    return true;
                }
            });
            pMenu.show();
    }

    /**
     * Unchecking a checked button runs the slide-down through the shared listener; a button that
     * is already unchecked fires no change.
     */
    private void hideDraftsAndAttachments(){
        draftsButton.setChecked(false);
        attachmentsButton.setChecked(false);
    }
}
