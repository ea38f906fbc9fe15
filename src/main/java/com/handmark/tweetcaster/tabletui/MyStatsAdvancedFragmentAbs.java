/*
 * Base for fragments that show a title, a back button and a list. A subclass factory must call
 * setTitle and setPreviousFragment before the view is created, and the subclass fills the list in
 * onBindDataToListView. The hosting activity must implement OnBackListener, and the back button
 * hands it the stored previous fragment.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class MyStatsAdvancedFragmentAbs extends Fragment {

	public interface OnBackListener {
		void onBack(Fragment previousFragment);
	}
	
	private String title;
	private Fragment previousFragment;
	private OnBackListener backListener;
	
	protected void setPreviousFragment(Fragment prevFragment) {
		previousFragment = prevFragment;
	}
	
	protected void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The cast throws ClassCastException when the hosting activity does not implement
		// OnBackListener.
		backListener = (OnBackListener)activity;
	}

	/**
	 * Called from every onCreateView, so subclasses rebuild their adapter each time the view is
	 * recreated.
	 */
	protected abstract void onBindDataToListView(ListView listView);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View thisView= inflater.inflate(R.layout.tablet_my_stats_advanced_fragment, null);
		
		TextView title = (TextView)thisView.findViewById(R.id.title);
		// The title is read here, so setTitle must run before the view is created.
		title.setText(this.title);
		
		View backButton = thisView.findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backListener.onBack(previousFragment);	
			}
		});
		
		ListView list = (ListView)thisView.findViewById(R.id.list);
		
		onBindDataToListView(list);
		
		return thisView;
	}
	
	
	
}
