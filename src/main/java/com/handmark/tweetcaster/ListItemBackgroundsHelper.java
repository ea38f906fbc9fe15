/*
 * Builds background drawables for list rows in normal, own-tweet and mention styles, for phone and
 * tablet layouts, from resource ids and colors read from the activity theme. The own-tweet and
 * mention colors come from preferences and pass through getAdjustedColor. Each instance registers
 * itself in a static list of weak references and tracks the colored drawables it hands out. This
 * lets the static update methods recompute the color on every live instance when the preference
 * changes. The overloads that take a source drawable return it when it is non-null and build a new
 * one only otherwise.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.Helper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Supplies list item background drawables built from the theme attributes and the user's highlight colors.
 */
public class ListItemBackgroundsHelper {

    /**
     * Weak references let instances, and the activities they hold, be garbage collected; the
     * constructor adds each new instance here.
     */
    private static final ArrayList<WeakReference<ListItemBackgroundsHelper>> references = new ArrayList<>();

    private final Activity activity;

    private final int normalDrawableId;
    private final int myNormalDrawableBubble;
    private final int mentionDrawableBubble;
    private final int tabletNormalDrawableId;
    private final int tabletNormalDrawableFocusedId;
    private int mentionColorDefault;
    private int mytweetColorDefault;
    /**
     * Saturation and value applied to any non-default highlight color; see getAdjustedColor.
     */
    private float adjustColorSaturation;
    private float adjustColorValue;
    private int mentionColor;
    private int mytweetColor;
    
    /**
     * Colored drawables handed out so far, held weakly so that an update can clear the references
     * to the drawables built with the old color.
     */
    private ArrayList<WeakReference<Drawable>> mentionDrawables = new ArrayList<WeakReference<Drawable>>();
    private ArrayList<WeakReference<Drawable>> mytweetDrawables = new ArrayList<WeakReference<Drawable>>();

    /**
     * Recomputes the mention color on every live instance and clears the tracked references to
     * that instance's mention drawables; drawables requested afterwards use the new color.
     */
    public static void updateMentionColor(int mentionColor) {
        for (WeakReference<ListItemBackgroundsHelper> reference : references) {
            ListItemBackgroundsHelper toUpdate = reference.get();
            if(reference.get() != null){
                toUpdate.mentionColor = toUpdate.getAdjustedColor(mentionColor, toUpdate.mentionColorDefault);
                for (WeakReference<Drawable> wrDrawable : toUpdate.mentionDrawables) {
                    if(wrDrawable.get() != null){
                        wrDrawable.clear();
                    }
                }
            }
        }
    }

    /**
     * Does the same as updateMentionColor for the own-tweet color and its tracked drawables.
     */
    public static void updateMytweetColor(int mytweetColor) {
        for (WeakReference<ListItemBackgroundsHelper> reference : references) {
            ListItemBackgroundsHelper toUpdate = reference.get();
            if (toUpdate != null){
                toUpdate.mytweetColor = toUpdate.getAdjustedColor(mytweetColor, toUpdate.mytweetColorDefault);
                for (WeakReference<Drawable> wrDrawable : toUpdate.mytweetDrawables) {
                    if(wrDrawable.get() != null){
                        wrDrawable.clear();
                    }
                }
            }
        }
    }
    
    public ListItemBackgroundsHelper(Activity activity) {
        this.activity = activity;
        // attribute indices within the tweetcaster styleable
        TypedArray typedArray = activity.obtainStyledAttributes(com.handmark.tweetcaster.dev.R.styleable.tweetcaster);
        mentionColorDefault = typedArray.getColor(52, 0);
        mytweetColorDefault = typedArray.getColor(53, 0);
        adjustColorSaturation = typedArray.getFloat(54, 0.0F);
        adjustColorValue = typedArray.getFloat(55, 0.0F);
        normalDrawableId = typedArray.getResourceId(35, 0);
        myNormalDrawableBubble = typedArray.getResourceId(36, 0);
        mentionDrawableBubble = typedArray.getResourceId(37, 0);
        tabletNormalDrawableId = typedArray.getResourceId(40, 0);
        tabletNormalDrawableFocusedId = typedArray.getResourceId(41, 0);
        typedArray.recycle();
        // When the preference is missing, the lookup falls back to the theme default, which
        // getAdjustedColor returns unchanged.
        this.mentionColor = getAdjustedColor(AppPreferences.getInt("mentionColor", mentionColorDefault), mentionColorDefault);
        this.mytweetColor = getAdjustedColor(AppPreferences.getInt("mytweetColor", mytweetColorDefault), mytweetColorDefault);
        // Registration is what lets the static update methods reach this instance.
        references.add(new WeakReference<ListItemBackgroundsHelper>(this));
    }

    /**
     * A color equal to the theme default is returned as it is; any other color keeps only its hue
     * and takes the theme's saturation and value. For example, pure red with a theme saturation of
     * 0.3 and a value of 0.9 becomes HSV (0, 0.3, 0.9), a pale red. This way each chosen color
     * matches the theme's brightness.
     */
    private int getAdjustedColor(int adjustColor, int defaultColor){
        if(adjustColor!=defaultColor){
            float[] hsv = new float[3];
            Color.colorToHSV(adjustColor, hsv);
            hsv = new float[]{hsv[0], adjustColorSaturation, adjustColorValue};
            adjustColor = Color.HSVToColor(hsv);
        }
        return adjustColor;
    }

    /**
     * Returns source when one is given, so a row can keep its current background; only a null
     * source loads the theme drawable.
     */
    public Drawable getNormalDrawable(Drawable source){
        if(source ==null){
            source = Helper.getDrawable(activity, normalDrawableId);
        }
        return source;
    }

    /**
     * A newly built drawable is tracked so that color updates can find it; a passed-in source is
     * returned without being tracked again.
     */
    public Drawable getMyTweetDrawable(Drawable source) {
        if(source==null){
            source = new ColorDrawable(mytweetColor);
            mytweetDrawables.add(new WeakReference<Drawable>(source));
        }
        return source;
    }

    public Drawable getMentionDrawable(Drawable source) {
        if(source==null){
            source = new ColorDrawable(mentionColor);
            mentionDrawables.add(new WeakReference<Drawable>(source));
        }
        return source;
    }
    
    public Drawable getNormalDrawable(){
        return Helper.getDrawable(activity, normalDrawableId); 
    }

    /**
     * Unlike getMyTweetDrawable, this drawable is not added to mytweetDrawables.
     */
    public Drawable getMyMessageDrawable(){
        return new ColorDrawable(mytweetColor);
    }
    
    public Drawable getMyTweetDrawable(){
        Drawable mentionDrawable = new ColorDrawable(mytweetColor);
        mytweetDrawables.add(new WeakReference<Drawable>(mentionDrawable));
        return mentionDrawable;
    }
    
    public Drawable getMentionDrawable(){
        Drawable mentionDrawable = new ColorDrawable(mentionColor);
        mentionDrawables.add(new WeakReference<Drawable>(mentionDrawable));
        return mentionDrawable;
    }
    /**
     * Loads the same normal resource id as getNormalDrawable rather than a separate bubble
     * resource.
     */
    public Drawable getNormalDrawableBubble(){
        return Helper.getDrawable(activity, normalDrawableId);
    }

    public Drawable getMyTweetDrawableBubble(){
        return Helper.getDrawable(activity, myNormalDrawableBubble);
    }

    public Drawable getMentionDrawableBubble(){
        return Helper.getDrawable(activity, mentionDrawableBubble);
    }

    public Drawable getNormalDrawableTablet(){
        return Helper.getDrawable(activity, tabletNormalDrawableId);
    }

    /**
     * Like getMyMessageDrawable, this drawable is not tracked.
     */
    public Drawable getMyMessageDrawableTablet(){
        return createStateListDrawableBackground(mytweetColor);
    }
    
    public Drawable getMyTweetDrawableTablet(){
        Drawable mentionDrawable = createStateListDrawableBackground(mytweetColor);
        mytweetDrawables.add(new WeakReference<Drawable>(mentionDrawable));
        return mentionDrawable;
    }
    
    public Drawable getMentionDrawableTablet(){
        Drawable mentionDrawable = createStateListDrawableBackground(mentionColor);
        mentionDrawables.add(new WeakReference<Drawable>(mentionDrawable));
        return mentionDrawable;
    }
    
    public Drawable getNormalDrawableTablet(Drawable source){
        if(source==null){
            source = Helper.getDrawable(activity, tabletNormalDrawableId);
        }
        return source;
    }
    
    /**
     * Tablet form of the source overload: a non-null source is reused; otherwise a state-list
     * background is built and tracked.
     */
    public Drawable getMyTweetDrawableTablet(Drawable source) {
        if(source==null){
            source = createStateListDrawableBackground(mytweetColor);
            mytweetDrawables.add(new WeakReference<Drawable>(source));
        }
        return source;
    }

    public Drawable getMentionDrawableTablet(Drawable source) {
        if(source==null){
            source = createStateListDrawableBackground(mentionColor);
            mentionDrawables.add(new WeakReference<Drawable>(source));
        }
        return source;
    }
    
    /**
     * Focused, pressed and selected all share one instance of the theme's focused tablet drawable.
     * StateListDrawable uses the first entry that matches, and the empty state set matches any
     * state, so the plain color must be added last or it would hide the other states.
     */
    private StateListDrawable createStateListDrawableBackground(int color){
        StateListDrawable result = new StateListDrawable();
        Drawable normalDrawable = Helper.getDrawable(activity, tabletNormalDrawableFocusedId);
        result.addState(new int[]{android.R.attr.state_focused}, normalDrawable);
        result.addState(new int[]{android.R.attr.state_pressed}, normalDrawable);
        result.addState(new int[]{android.R.attr.state_selected}, normalDrawable);
        result.addState(new int[]{}, new ColorDrawable(color));
        return result;
    }
}
