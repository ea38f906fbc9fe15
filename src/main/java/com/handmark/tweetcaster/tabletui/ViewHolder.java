/*
 * A logic-free bundle of public references to a list row's child views, filled once so that a
 * reused row can be updated without repeated view lookups. The three drawables hold alternative
 * looks for normal, mention and own-tweet rows.
 */
package com.handmark.tweetcaster.tabletui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder {
	public ImageView image;
	public View preview;
	public View avatars_container;
	public View code_user_view;
	
	public TextView user_name;
	public TextView user_login;
	public TextView twit_text;
	public ImageView retwit_image;
	public TextView retwit_text;
	public TextView age;

	public View root_twit_view;
	
	public Drawable drawable_normal, drawable_mention, drawable_mytweet;

	public ImageView favorite_mark, merge_mark, retwit_mark, conversation_mark,
			popular_mark, geo_mark, retweeted_mark;
	public ImageView tweetmarker_arrow;
	public ImageView actions;
	public LinearLayout thread_layout;
	public LinearLayout sites_layout;
	public LinearLayout thumbs_layout;
	public LinearLayout large_thumbs_layout;
	
	public View retweet_count_layout;
	public TextView retweet_count;
	
}
