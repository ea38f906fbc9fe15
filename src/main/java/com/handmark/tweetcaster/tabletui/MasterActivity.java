/*
 * Base for a step-by-step wizard screen with a header, a step title and description, a content
 * area, and Cancel, Previous, Next and Finish buttons. Subclasses define the step graph in
 * getNextStep and getPreviousStep, render each step in onStep and run the final action in
 * onFinish. This class only keeps the current step id and moves it when Next, Previous or Back is
 * pressed. Each onStep is expected to call replaceContentFragment and then configButtonsForStep or
 * disableAllButtons, which ask the subclass which moves are possible from the current step.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class MasterActivity extends Activity {
    
    /**
     * Sentinel step ids that lie outside any real step. Subclasses number their steps from 0 and
     * return these when no step follows or precedes, and the buttons and Back use them to decide
     * what is allowed.
     */
    protected final static int STEP_POST_LAST = -2;
    protected final static int STEP_PRE_FIRST = -1;
    
    /**
     * Starts before the first step, so a subclass's first onNextStep call moves to whatever
     * getNextStep(STEP_PRE_FIRST) returns.
     */
    private int currentStep = STEP_PRE_FIRST;

    private ImageView headerIcon;
    private TextView headerText;
    private TextView stepTitle;
    private TextView stepDescription;
    private Button cancelButton;
    private Button previousButton;
    private Button nextButton;
    private Button finishButton;
    
    private Fragment currentDisplayedFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout and all view lookups happen here, so subclasses must call super.onCreate
        // before setHeader, the step setters or onNextStep.
        setContentView(R.layout.tablet_master_activity);
        
        headerIcon = (ImageView) findViewById(R.id.master_title_icon);
        headerText = (TextView) findViewById(R.id.master_title_string);
        stepTitle = (TextView) findViewById(R.id.master_step_title);
        stepDescription = (TextView) findViewById(R.id.master_step_description);
        cancelButton = (Button) findViewById(R.id.master_cancel_button);
        previousButton = (Button) findViewById(R.id.master_previous_button);
        nextButton = (Button) findViewById(R.id.master_next_button);
        finishButton = (Button) findViewById(R.id.master_finish_button);
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNextStep();
            }
        });
        
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPreviousStep();
            }
        });
        
        finishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onFinish();
            }
        });
    }
    
    protected void setHeader(int iconResId, int titleResId){
        headerIcon.setImageResource(iconResId);
        headerText.setText(titleResId);
    }
    
    protected void setStepTitle(int stringId){
        // Resource ids are positive, so 0 or a negative value is taken as no title and clears the
        // text.
        if (stringId <= 0){
            stepTitle.setText("");
        }else{
            stepTitle.setText(stringId);
        }
    }
    
    protected void setStepDescription(int stringId){
        if (stringId <= 0){
            stepDescription.setText("");
        }else{
            stepDescription.setText(stringId);
        }
    }
    
    protected void setStepTitle(CharSequence text){
        if (null == text){
            stepTitle.setText("");
        }else{
            stepTitle.setText(text);
        }
    }
    
    protected void setStepDescription(CharSequence text){
        if (null == text){
            stepDescription.setText("");
        }else{
            stepDescription.setText(text);
        }
    }

    /**
     * The stored step is updated before it is rendered, so an onStep that reads getCurrentStep
     * sees the new step.
     */
    protected void onNextStep(){
        currentStep = getNextStep(currentStep);
        onStep(currentStep);
    }
    
    protected void onPreviousStep(){
        currentStep = getPreviousStep(currentStep);
        onStep(currentStep);
    }
    
    protected void replaceContentFragment(Fragment fragment){
        // Fragments are shown and hidden rather than replaced, so one that was already added keeps
        // its views and entered state when the wizard returns to its step. Asking for the fragment
        // already on screen does nothing.
        if (fragment != currentDisplayedFragment){
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.setTransition(FragmentTransaction.TRANSIT_NONE);
            if (fragment.isAdded()){
                trans.show(fragment);
            }else{
                trans.add(R.id.master_step_content_container, fragment);
            }
            if (null != currentDisplayedFragment){
                trans.hide(currentDisplayedFragment);
            }
            trans.commit();
            currentDisplayedFragment = fragment;
        }
    }
    
    protected void disableAllButtons(){
        // Previous stays usable if an earlier step exists; only Next and Finish are locked until
        // the step's input is complete.
        previousButton.setEnabled(getPreviousStep(currentStep) != STEP_PRE_FIRST);
        nextButton.setEnabled(false);
        finishButton.setEnabled(false);
    }
    
    protected void configButtonsForStep(){
        // For example, on a step where getNextStep returns STEP_POST_LAST and isStepFinishing is
        // true, Next is disabled and Finish is enabled.
        previousButton.setEnabled(getPreviousStep(currentStep) != STEP_PRE_FIRST);
        nextButton.setEnabled(getNextStep(currentStep) != STEP_POST_LAST);
        finishButton.setEnabled(isStepFinishing(currentStep));
    }
    
    protected abstract int getNextStep(int currentStepId);
    protected abstract int getPreviousStep(int currentStepId);
    protected abstract void onStep(int step);
    protected abstract void onFinish(); 
    protected abstract boolean isStepFinishing(int currentStep);
    
    protected int getCurrentStep(){
        return currentStep;
    }
    
    @Override
    public void onBackPressed() {
        // Back walks the wizard backwards and leaves the activity only on a step with no
        // predecessor.
        if (getPreviousStep(currentStep) != STEP_PRE_FIRST){
            onPreviousStep();
        }else{
            super.onBackPressed();
        }        
    }
}
