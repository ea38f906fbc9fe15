/*
 * Lets the user pick a geographic place for searches, stores it in AppPreferences and finishes
 * with RESULT_OK. Pressing the editor action with a non-empty query asks the current session for a
 * place-search data list, attaches changeListener and reloads it. Each change then pushes the
 * fetched items into PlacesAdapter. The toolbar either clears the query and drops the list, or
 * removes the stored place so the current location is used. The dataList field and changeListener
 * are shared: the listener is detached whenever the list is replaced and again in onDestroy.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.BaseDataListItemsAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.GeoPlace;

public class SelectPlaceActivity extends SessionedActivity {

	private Toolbar toolbar;
	private EditText queryEditText;
	private PlacesAdapter adapter;
	private DataList dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_place_activity);

		toolbar = (Toolbar) findViewById(R.id.header_toolbar);
		// The menu must be inflated before updateMenu looks up its items, which happens at the end
		// of onCreate.
		toolbar.inflateMenu(R.menu.select_place_activity);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				if (menuItem.getItemId() == R.id.menu_clear) {
					// Clearing the text fires afterTextChanged, which swaps the visible menu items
					// through updateMenu.
					queryEditText.setText("");
				if (dataList != null) {
					dataList.removeOnChangeListener(changeListener);
				}
				// With dataList null, the onChange call below passes null to the adapter and
				// empties the list.
				dataList = null;
				changeListener.onChange(false);
			} else if(menuItem.getItemId() == R.id.menu_use_current) {
					// With all four keys removed, no place is stored, and the caller still gets
					// RESULT_OK.
					AppPreferences.remove(R.string.key_search_place_name);
					AppPreferences.remove(R.string.key_search_place_id);
					AppPreferences.remove(R.string.key_search_place_lat);
					AppPreferences.remove(R.string.key_search_place_lon);
					setResult(Activity.RESULT_OK);
					finish();
				}
				return true;
			}
		});

		queryEditText = (EditText) findViewById(R.id.search_text);
		queryEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
			// An empty query does nothing and returns false, leaving the action to the editor's
			// default handling.
			if (queryEditText.length() > 0) {
				if (dataList != null) {
					dataList.removeOnChangeListener(changeListener);
				}
				// Without a current session, dataList is null: nothing is attached or reloaded,
				// and rows from an earlier search stay shown.
				dataList = Sessions.hasCurrent() ? Sessions.getCurrent().getPlacesSearchDataList(queryEditText.getText().toString())
							: null;
					if (dataList != null) {
						dataList.addOnChangeListener(changeListener);
						// The listener is attached before reload so the reload's results reach the
						// adapter.
						dataList.reload();
					}
					result = true;
				}
				return result;
			}
		});
		queryEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateMenu();
			}
		});

		adapter = new PlacesAdapter(this);
		final ListView listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new BaseDataListItemsClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataListItem item = adapter.getItem(position);
				if (item instanceof DataListItem.Place) {
					GeoPlace place = ((DataListItem.Place) item).place;
					AppPreferences.putString(R.string.key_search_place_id, place.id);
					AppPreferences.putString(R.string.key_search_place_name, place.full_name);
					// The centroid is read with index 1 as latitude and index 0 as longitude.
					AppPreferences.putDouble(R.string.key_search_place_lat, place.centroid.get(1));
					AppPreferences.putDouble(R.string.key_search_place_lon, place.centroid.get(0));
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					// Rows that are not places go to the base listener.
					super.onItemClick(parent, view, position, id);
				}
			}
		});
		listView.setAdapter(adapter);

		// The query starts empty, so this shows menu_use_current and hides menu_clear.
		updateMenu();
	}

	private void updateMenu() {
		toolbar.getMenu().findItem(R.id.menu_clear).setVisible(queryEditText.length() > 0);
		toolbar.getMenu().findItem(R.id.menu_use_current).setVisible(queryEditText.length() == 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataList != null) {
			dataList.removeOnChangeListener(changeListener);
		}
	}

	private OnChangeListener changeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean isAfterStreaming) {
			// Changes that arrive while the activity is not resumed are not shown until a later
			// change.
			if (isResumedd()) {
				adapter.setData(dataList != null ? dataList.fetch() : null);
			}
		}
	};

	private static class PlacesAdapter extends BaseDataListItemsAdapter {

		public PlacesAdapter(FragmentActivity activity) {
			super(activity);
		}

		@Override
		protected long getNormalItemId(int position) {
			return position;
		}

		@Override
		protected int getNormalItemViewType(int position) {
			// Every row uses this one type, which is why the count below is 1.
			return 3;
		}

		@Override
		protected int getNormalViewTypeCount() {
			return 1;
		}

		@Override
		protected View getNormalView(int position, View convertView, ViewGroup parent) {
			DataListItem item = getItem(position);
			// An item that is not a Place yields a null view.
			View view = null;
			if (item instanceof DataListItem.Place) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_text_and_counter, parent, false);
				}
				((TextView) convertView.findViewById(R.id.text)).setText(((DataListItem.Place) item).place.full_name);
				view = convertView;
			}
			return view;
		}

		@Override
		protected boolean isNormalViewEnabled(int position) {
			return true;
		}
	}
}
