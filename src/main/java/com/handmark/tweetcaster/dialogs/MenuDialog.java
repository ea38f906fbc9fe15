/*
 * A CustomDialog whose content is a ListView backed by DialogMenuAdapter. Tapping a row passes
 * that row's MenuItemDetails to the selection listener, if one is set, and then dismisses the
 * dialog. The Builder gathers title, icon, items and listener and applies them in onCreateDialog,
 * where an icon URL takes precedence over a resource id.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.MenuItemDetails;
import com.handmark.tweetcaster.R;

import java.util.ArrayList;

public class MenuDialog extends CustomDialog {
	
	
	public interface OnItemSelectedListener {
		public void onItemSelected(MenuItemDetails item);
	}
	
	private OnItemSelectedListener listener = null;
	
	private final ListView listView;
	private final DialogMenuAdapter adapter;
	
	/**
	 * Runs the listener only when one is set, and closes the dialog after notifying it.
	 */
	private final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (listener != null) listener.onItemSelected(adapter.getItem(position));
			dismiss();
		}
	};
	
	/**
	 * Installs the list as content in the constructor, so the builder and subclasses only supply
	 * items. Another setView call would add a second child.
	 */
	protected MenuDialog(Context context) {
		super(context);
		
		// The cast requires the root of this layout to be a ListView.
		listView = (ListView) LayoutInflater.from(context).inflate(R.layout.dialog_content_menu, null);
		
		adapter = new DialogMenuAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(clickListener);
		
		setView(listView);
	}
	
	protected void setItems(ArrayList<MenuItemDetails> items) {
		adapter.setItems(items);
	}
	
	protected void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}	
	
	public static class Builder extends BuilderAbs<MenuDialog> {
		
		private CharSequence title = null;
		private int iconId = -1;
		/**
		 * The builder keeps its own list; setItems replaces its contents rather than appending.
		 */
		private ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
		private OnItemSelectedListener listener = null;
		private String iconUrl = null;

		public Builder(Context context) {
			super(context);
		}
		
		public Builder setTitle(int titleResId) {
			title = getContext().getText(titleResId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setIcon(int iconResId) {
			iconId = iconResId;
			return this;
		}
		
		public Builder setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
			return this;
		}

		public Builder setItems(ArrayList<MenuItemDetails> items) {
			menuItems.clear();
			menuItems.addAll(items);
			return this;
		}

		public Builder setOnItemSelectedListener(OnItemSelectedListener listener) {
			this.listener = listener;
			return this;
		}

		@Override
		protected MenuDialog onCreateDialog() {
			MenuDialog dialog = new MenuDialog(getContext());
			// If both setIcon and setIconUrl were called, the URL is used and the resource id is
			// ignored.
			if (iconUrl != null) {
				dialog.setHeader(iconUrl, title);
			} else {
				dialog.setHeader(iconId, title);
			}
			// The adapter copies the list again, so the dialog does not share the builder's list.
			dialog.setItems(menuItems);
			dialog.setOnItemSelectedListener(listener);
			return dialog;
		}
	}
}
