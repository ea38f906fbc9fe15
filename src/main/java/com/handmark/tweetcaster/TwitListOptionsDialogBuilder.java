/*
 * Builds and shows the options menu for one list. Which items appear depends on whether the
 * current user owns the list, follows it, and has merged it into the timeline. A chosen item is
 * dispatched by its code in clickListener. Follow, unfollow and delete go through the session with
 * listChangedCallback, which calls the registered OnListChangedListener only after a successful
 * result with data. Typical use is to construct, optionally call setOnListChangedListener, then
 * call show(). onShare, onSelectMultipleLists and colorCodeListClick are static and can be called
 * without an instance.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.dialogs.ColorPickerDialog;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.dialogs.MenuDialog;
import com.handmark.tweetcaster.dialogs.MultiChoiceDialog;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitList;
import com.handmark.utils.ColorCodeHelper;

import java.util.ArrayList;

public class TwitListOptionsDialogBuilder
{
	/**
	 * Menu codes are only matched in clickListener's switch, so they must stay distinct. The order
	 * shown in the menu comes from getMenuItems, not from these values.
	 */
	private final static int OPTION_DELETE = 0;
	private final static int OPTION_PROFILE = 1;
	private final static int OPTION_MANAGE = 2;
	private final static int OPTION_MULTIPLE_LISTS = 3;
	private final static int OPTION_SHARE = 4;
	private final static int OPTION_MAKE_OWN = 5;
	private final static int OPTION_ADD_TO_EXISTING = 6;
	private final static int OPTION_MERGE_TO_TIMELINE = 7;
	private final static int OPTION_FOLLOW = 8;
	private final static int OPTION_UNFOLLOW = 9;
	private final static int OPTION_REMOVE_FROM_TIMELINE = 10;
	private final static int COLOR_CODE_LISTS = 11;

	private final Activity activity;
	private final TwitList list;
	private final boolean isMeList;
	/**
	 * Starts as a no-op, so listChangedCallback can call it without a null check.
	 */
	private OnListChangedListener listChangedListener = new OnListChangedListener()
	{
		public void onListChanged()
		{}
	};

	private final MenuDialog.OnItemSelectedListener clickListener = new MenuDialog.OnItemSelectedListener()
	{
		public void onItemSelected(MenuItemDetails item)
		{
			int optionCode = item.code;
			// A code with no matching case is ignored. Merge and unmerge call the merged-lists
			// store directly, without a callback.
			switch (optionCode)
			{
			case OPTION_DELETE:
				onDelete();
				break;
			case OPTION_PROFILE:
				onOpenProfile();
				break;
			case OPTION_MANAGE:
				onOpenManage();
				break;
			case OPTION_MULTIPLE_LISTS:
				onSelectMultipleLists(activity, list);
				break;
			case OPTION_SHARE:
				onShare(list.slug, list.user.screen_name, activity);
				break;
			case OPTION_MAKE_OWN:
				onOpenMakeOwn();
				break;
			case OPTION_ADD_TO_EXISTING:
				onOpenAddToExisting();
				break;
			case OPTION_MERGE_TO_TIMELINE:
				Sessions.getCurrent().getMergedLists().merge(list.id, activity);
				break;
			case OPTION_FOLLOW:
				onFollow();
				break;
			case OPTION_UNFOLLOW:
				onUnfollow();
				break;
			case OPTION_REMOVE_FROM_TIMELINE:
				Sessions.getCurrent().getMergedLists().unmerge(list.id, activity);
				break;
			case COLOR_CODE_LISTS:
				TwitListOptionsDialogBuilder.colorCodeListClick(activity, list.id, null);
				break;
			}
		}
	};

	private Session.SessionCallback<TwitList> listChangedCallback = new Session.SessionCallback<TwitList>()
	{
		public void ready(Session.SessionResult<TwitList> result)
		{
			if (result.success && result.data != null)
				listChangedListener.onListChanged();
		}
	};

	public TwitListOptionsDialogBuilder(Activity activity, TwitList list)
	{
		this.activity = activity;
		this.list = list;
		// Ownership is worked out once, here, by comparing the current user's id with the list
		// owner's id. It is not rechecked when the menu is built.
		this.isMeList = Sessions.getCurrent().getUser().id == list.user.id;
	}

	public TwitListOptionsDialogBuilder setOnListChangedListener(OnListChangedListener listener)
	{
		this.listChangedListener = listener;
		return this;
	}

	public void show()
	{
		new MenuDialog.Builder(activity).setTitle(R.string.title_list_options).setItems(getMenuItems())
				.setOnItemSelectedListener(clickListener).show();
	}

	/**
	 * Details is always first and Share always appears. Owners get Manage and Remove; other users
	 * get Make own, Add to existing, and Follow or Unfollow. Lists that are owned or followed also
	 * get Multiple lists plus Merge or Remove from timeline. Color code appears only for merged
	 * lists. Example: a followed, merged list owned by someone else gives 8 items.
	 */
	private ArrayList<MenuItemDetails> getMenuItems()
	{
		ArrayList<MenuItemDetails> result = new ArrayList<MenuItemDetails>();

		result.add(new MenuItemDetails(R.string.title_details, R.drawable.dialog_icon_info, OPTION_PROFILE));

		if (isMeList)
		{
			result.add(new MenuItemDetails(R.string.manage_list, R.drawable.dialog_icon_list_manage, OPTION_MANAGE));
			result.add(new MenuItemDetails(R.string.title_remove, R.drawable.dialog_icon_block, OPTION_DELETE));
		}
		else
		{
			result.add(new MenuItemDetails(R.string.make_own, R.drawable.dialog_icon_list_own, OPTION_MAKE_OWN));
			result.add(new MenuItemDetails(R.string.add_to_existing, R.drawable.dialog_icon_list_add, OPTION_ADD_TO_EXISTING));
			if (list.following)
				result.add(new MenuItemDetails(R.string.unfollow_this_list, R.drawable.menu_list_unfollow, OPTION_UNFOLLOW));
			else
				result.add(new MenuItemDetails(R.string.follow_this_list, R.drawable.menu_list_follow, OPTION_FOLLOW));
		}

		if (isMeList || list.following)
		{
			result.add(new MenuItemDetails(R.string.view_multiple_lists, R.drawable.dialog_icon_list_multiple, OPTION_MULTIPLE_LISTS));

			if (Sessions.getCurrent().getMergedLists().contains(list.id))
				result.add(new MenuItemDetails(R.string.remove_from_timeline, R.drawable.dialog_icon_list_merge, OPTION_REMOVE_FROM_TIMELINE));
			else
				result.add(new MenuItemDetails(R.string.merge_into_timeline, R.drawable.dialog_icon_list_merge, OPTION_MERGE_TO_TIMELINE));
		}

		result.add(new MenuItemDetails(R.string.label_share, R.drawable.dialog_icon_share, OPTION_SHARE));

		if (Sessions.getCurrent().getMergedLists().contains(list.id))
			result.add(new MenuItemDetails(R.string.label_color_code_list, R.drawable.color_code_icon, COLOR_CODE_LISTS));

		return result;
	}

	public static void onShare(String slug, String screen_name, Activity activity)
	{
		// The list's web address is built from the owner's screen name and the slug, then passed
		// to ShareSelectorActivity under the same extra key used for retweets.
		String retweet_text = "http://twitter.com/#!/" + screen_name + "/" + slug;
		Intent intent = new Intent();
		intent.setClass(activity, ShareSelectorActivity.class);
		intent.putExtra("com.handmark.tweetcaster.retweet", retweet_text);
		activity.startActivity(intent);
	}

	private void onOpenMakeOwn()
	{
		ListMakeOwnActivity.openMakeOwn(activity, list.id);
	}

	private void onOpenAddToExisting()
	{
		ListMakeOwnActivity.openAddToExisting(activity, list.id);

	}

	private void onOpenManage()
	{
		Intent intent = new Intent();
		intent.setClass(activity, ListEditActivity.class);
		intent.putExtra("com.handmark.tweetcaster.list_id", list.id);
		activity.startActivity(intent);
	}

	private void onOpenProfile()
	{
		Intent intent = new Intent();
		intent.setClass(activity, ListDetailsActivity.class);
		intent.putExtra("com.handmark.tweetcaster.list_id", list.id);
		activity.startActivity(intent);
	}

	/**
	 * Collects the lists the user owns, then the ones they subscribe to, from the cached fetch()
	 * results, skipping items that aren't lists. With none it shows a toast. Otherwise every entry
	 * whose id matches the given list starts checked.
	 */
	public static void onSelectMultipleLists(final Activity activity, final TwitList list)
	{
		final ArrayList<TwitList> all_lists = new ArrayList<TwitList>();
		for (DataListItem item : Sessions.getCurrent().ownershipsLists.fetch())
		{
			if (item instanceof DataListItem.List)
				all_lists.add(((DataListItem.List) item).getList());
		}

		for (DataListItem item : Sessions.getCurrent().subscriptionsLists.fetch())
		{
			if (item instanceof DataListItem.List)
				all_lists.add(((DataListItem.List) item).getList());
		}

		int count = all_lists.size();
		if (count == 0)
			Toast.makeText(activity.getApplicationContext(), R.string.toast_no_lists, Toast.LENGTH_SHORT).show();
		else
		{

			final String[] list_names = new String[count];
			final Long[] list_ids = new Long[count];
			final boolean[] checks = new boolean[count];

			for (int i = 0; i < count; i++)
			{
				TwitList list1 = all_lists.get(i);
				list_names[i] = list1.full_name;
				list_ids[i] = list1.id;
				if (list1.id == list.id)
					checks[i] = true;
			}

			new MultiChoiceDialog.Builder(activity).setTitle(R.string.view_multiple_lists)
					.setMultiChoiceItems(list_names, checks).setOnConfirmListener(new MultiChoiceDialog.OnConfirmListener()
					{
						// Sends the ids of all checked entries to ListsTimelineActivity.
						// Confirming with nothing checked sends an empty array.
						public void onConfirm(boolean[] new_checks)
						{
							ArrayList<Long> list = new ArrayList<Long>();

							for (int i = 0; i < new_checks.length; i++)
							{
								if (new_checks[i])
									list.add(list_ids[i]);
							}

							// The ids are unboxed into a long[] because the extra is a primitive
							// long array.
							long[] list2 = new long[list.size()];
							for (int i = 0; i < list.size(); i++)
								list2[i] = list.get(i);

							Intent intent = new Intent();
							intent.setClass(activity, ListsTimelineActivity.class);
							intent.putExtra("com.handmark.tweetcaster.list_ids", list2);
							activity.startActivity(intent);
						}
					}).show();
		}
	}

	private void onFollow()
	{
		Sessions.getCurrent().listSubscriberCreate(list.id, null, null, true, activity, listChangedCallback);
	}

	private void onUnfollow()
	{
		// The list is unmerged before the unsubscribe request, so it drops out of the merged
		// timeline even if the request later fails.
		Sessions.getCurrent().getMergedLists().unmerge(list.id, activity);
		Sessions.getCurrent().listSubscriberDestroy(list.id, list.slug, list.user.screen_name, activity, listChangedCallback);
	}

	private void onDelete()
	{
		// The list name is HTML-escaped before going into the HTML-formatted message, so
		// characters such as "<" in a name show as text.
		CharSequence message = Html.fromHtml(String.format(activity.getString(R.string.delete_list_message), TextUtils.htmlEncode(list.name)));
		new ConfirmDialog.Builder(activity).setIcon(R.drawable.dialog_icon_block).setTitle(R.string.title_remove)
										   .setMessage(message).setOnConfirmListener(new ConfirmDialog.OnConfirmListener()
										   {
											   public void onConfirm()
											   {
												   Sessions.getCurrent().getMergedLists().unmerge(list.id, activity);
												   Sessions.getCurrent().deleteList(list.user.screen_name, list.slug, activity, listChangedCallback);
											   }
										   }).show();
	}

	/**
	 * The picker starts on the saved color, or on the default when none is saved. Choosing the
	 * default deletes the stored color rather than saving it. The optional callback receives the
	 * chosen value in either case.
	 */
	public static void colorCodeListClick(final Activity activity, final long list_id,
			final ColorPickerDialog.ColorChangedCallback callback)
	{
		Integer old_color = ColorCodeHelper.getListColor(list_id);

		new ColorPickerDialog.Builder(activity).setTitle(R.string.label_select_code_color)
											   .setOnConfirmListener(new ColorPickerDialog.OnConfirmListener()
											   {
												   public void onConfirm(int new_color)
												   {
													   if (new_color == ColorPickerDialog.default_color)
														   ColorCodeHelper.removeListColor(list_id);
													   else
														   ColorCodeHelper.addListColor(list_id, new_color);

													   if (callback != null)
														   callback.onChanged(new_color);
												   }
											   }).setColor((old_color != null) ? old_color : ColorPickerDialog.default_color).show();
	}

	public interface OnListChangedListener
	{
		public void onListChanged();
	}
}
