/*
 * Holds references to the views of one tweet row and three background drawables, and has no logic
 * of its own. geo_mark and merge_mark are package-private, while the other fields are public.
 */
package com.handmark.tweetcaster;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder
{
	public View root_twit_view;
	public View avatars_container;

	public ImageView image;

	public TextView user_name;
	public ImageView retwit_image;
	public ImageView conversation_mark;

	ImageView geo_mark;
	ImageView merge_mark;

	public LinearLayout bubble_twit;
	public TextView twit_text;
	public TextView age;
	public TextView via;
	public View retweet_count_layout;
	public TextView retweet_count;
	public ImageView retwit_mark;
	public ImageView tweetmarker_arrow;
	public ImageView favorite_mark;
	public View code_user_view;
	public LinearLayout thumbs_layout;
	public LinearLayout big_thumbs_layout;
	public ImageView popular_mark;
	public View retwit_mark_gray;
	public Drawable drawable_mention;
	public Drawable drawable_mytweet;
	public Drawable drawable_normal;
}
