/*
 * Popup menu whose rows come from a subclass each time it is shown. show asks the subclass to fill
 * the item list through OnConfigureMenuItems before the base show, and onCreateView inflates one
 * row per item tagged with the item's code. A tap dismisses the popup and passes that code to
 * OnItemSelected. The list is not cleared here, so a subclass that adds items on each call also
 * sees the ones from earlier shows.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.tweetcaster.MenuItemDetails;
import com.handmark.tweetcaster.R;
import com.handmark.utils.PopupWindowAbs;

import java.util.ArrayList;

public abstract class ActionsPopupMenu extends PopupWindowAbs {

	private ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();

	public ActionsPopupMenu(Activity activity, View anchor) {
		super(activity, anchor);
	}
	
	public ActionsPopupMenu(Activity activity, View anchor, boolean useAnchorXPosition) {
		super(activity, anchor);
		this.useAnchorXPosition = useAnchorXPosition;
	}

	@Override
	protected View onCreateView() {
		// A transparent window background lets the inflated layout's own background show.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout container = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.tablet_popup_menu, null);
		ActionsPopupMenu.this.addMenuItemsToView(container);
		return container;
	}
	
	private void addMenuItemsToView(LinearLayout menuContainer) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		for(MenuItemDetails item : menuItems) {
			View itemContainer = inflater.inflate(R.layout.tablet_popup_menu_item, null);
			TextView title = (TextView) itemContainer.findViewById(R.id.title);
			// Literal text takes priority; the string resource id is used only when text is null.
			if (item.text != null) {
				title.setText(item.text);
			} else {
				title.setText(item.textId);
			}
			// The item code is stored as the row's tag and cast back to int in itemClickListener.
			itemContainer.setTag(item.code);
			itemContainer.setOnClickListener(itemClickListener);
			menuContainer.addView(itemContainer);
		}
	}
	
	@Override
	public void show() {
		OnConfigureMenuItems(menuItems);
		super.show();
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is dismissed before the subclass handles the selected code.
			dismiss();
			int code = (int) v.getTag();
			OnItemSelected(code);
		}
	};
	
	protected abstract void OnConfigureMenuItems(ArrayList<MenuItemDetails> menuItems);
	protected abstract void OnItemSelected(int code);
}
