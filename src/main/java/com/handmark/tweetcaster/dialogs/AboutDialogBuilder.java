/*
 * Builds the About dialog. The constructor inflates the content view, fills in the version text
 * and wires every button. onCreateDialog later wraps that same view in a CustomDialog with a share
 * button in the header. Link taps open fixed web addresses, and the header button opens a share
 * chooser and records an analytics event. A hidden logo gesture (counted taps followed by a long
 * press) flips a stored ad-diagnostics preference; the tap counter is a builder field, so it
 * survives across dialogs created from the same builder.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.AboutPink;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.cysario.adlib.AdView;

public final class AboutDialogBuilder extends BuilderAbs<CustomDialog>{
    
    public AboutDialogBuilder(Context context) {
        super(context);
        // contentView must be inflated before setVersion and setListeners, because both look up
        // views inside it. The listener fields are already non-null here, since field initializers
        // run before the constructor body.
        contentView = LayoutInflater.from(context).inflate(R.layout.about_dialog, null);
        setVersion();
        setListeners();
    }
    
    @Override
    protected CustomDialog onCreateDialog() {
        // Each call builds a new dialog around the single contentView inflated in the constructor,
        // and keeps the latest one in the field.
        dialog = new CustomDialog(getContext());   
        dialog.setHeader(R.drawable.icon, getContext().getString(R.string.title_about));
        dialog.setView(contentView);
        dialog.setHeaderRightButton(R.drawable.ic_ab_share, shareClick);
        return dialog;
    }
    
    private final View contentView;
    
    private CustomDialog dialog;
    
    /**
     * Counts logo taps for the diagnostics gesture. It cycles through 0 to 4 and then back to 0.
     */
    private int logoClickCounter = 0;
    
    private void setVersion() {
        ((TextView)contentView.findViewById(R.id.version_text)).setText(getContext().getString(
                R.string.text_about, "9.0.0"));
    }
    
    private void setListeners() {
        contentView.findViewById(R.id.cysario_site).setOnClickListener(clickListener);
        contentView.findViewById(R.id.button_help).setOnClickListener(clickListener);
        contentView.findViewById(R.id.button_feedback).setOnClickListener(clickListener);
        contentView.findViewById(R.id.button_term_of_use).setOnClickListener(clickListener);
        contentView.findViewById(R.id.app_logo).setOnClickListener(logoClickListener);
        contentView.findViewById(R.id.app_logo).setOnLongClickListener(logoLongClickListener);
    }
    
    private final View.OnClickListener logoClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The counter climbs 0, 1, 2, 3, 4 and the fifth tap resets it to 0. So a long press
            // matches only after exactly three taps, or eight, thirteen and so on.
            if(logoClickCounter > 3) {
                logoClickCounter = 0;
            } else {
                logoClickCounter++;
            }
        }
    };
      
    // A long press after exactly three logo taps toggles ad diagnostics
    private final View.OnLongClickListener logoLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if(logoClickCounter == 3) {
                // The stored flag, which reads false when never set, decides the direction of the
                // toggle. The library state and the preference are changed together so they stay
                // in step.
                boolean isOn = AppPreferences.getBoolean("ad_diagnostics", false);
                if(isOn) {
                    AdView.disableDiagnostics();
                    AppPreferences.putBoolean("ad_diagnostics", false);
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(getContext().getApplicationContext(), "Diagnostics are disabled", 0).show();
                }  else {
                    AdView.enableDiagnostics();
                    AppPreferences.putBoolean("ad_diagnostics", true);
                    Toast.makeText(getContext().getApplicationContext(), "Diagnostics are enabled", 0).show();
                }
                // Resetting after a toggle means the next toggle needs another three taps.
                // Returning true consumes the long press; any other count returns false and leaves
                // it unhandled.
                logoClickCounter = 0;
                return true;
            }
            return false;
        }
    };
    
    /**
     * TERMS and PRIVACY are public, so other classes can reach them. HELP, FEEDBACK and the apps
     * address are private and used only by this dialog's buttons.
     */
    final static private String URL_TWEETCASTER_HELP = "http://app.example/support";
    final static private String URL_TWEETCASTER_FEEDBACK = "http://app.example/feedback.php";
    final static public String URL_TWEETCASTER_TERMS = "http://publisher.example/terms";
    final static private String URL_ONE_LOUDER_APPS = "http://publisher.example/apps";
    final static public String URL_TWEETCASTER_PRIVACY = "http://app.example/privacy";
    
    final private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // One listener serves four views, told apart by id; an id without a case does nothing.
            int id = v.getId();
            switch(id) {
                case R.id.button_term_of_use:
                    openSite(URL_TWEETCASTER_TERMS);
                    break;
                case R.id.button_help:
                    openSite(URL_TWEETCASTER_HELP);
                    break;
                case R.id.button_feedback:
                    openSite(URL_TWEETCASTER_FEEDBACK);
                    break;
                case R.id.cysario_site:
                    openSite(URL_ONE_LOUDER_APPS);
                    break;
            }
            
        }
    };
    
     private void openSite(String address) {
         // ACTION_VIEW with a web URI lets the system choose a viewing activity, and it is started
         // from the builder's context.
         Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(address));
         getContext().startActivity(intent);
     }
     
     private void openPinkDetails() {
         Intent intent = new Intent(getContext(), AboutPink.class);
         getContext().startActivity(intent);
     }
     
     private final CustomDialog.OnButtonClick shareClick = new CustomDialog.OnButtonClick() {
        
        @Override
        public void onClick() {
            openShare();               
        }
    };
    
    private void openShare() {
        // A plain-text ACTION_SEND wrapped in a chooser lets the user pick the target app. The
        // analytics event is sent right after the chooser starts, whether or not the user goes on
        // to share.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getContext().getText(R.string.share_tweetcaster_subject));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getContext().getText(R.string.share_tweetcaster_text));
        getContext().startActivity(Intent.createChooser(sharingIntent, getContext().getText(
                R.string.share_tweetcaster)));
        FlurryAgent.onEvent("SHARE_APP");
    }
        
}
