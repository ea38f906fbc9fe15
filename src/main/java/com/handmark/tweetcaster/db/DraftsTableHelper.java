/*
 * Persists compose drafts in one SQLite table and turns rows back into ComposeDraft objects. The
 * list fields, the scheduled account ids and the attachments, are flattened into text with fixed
 * delimiter strings on write and split apart on read. Every read goes the same way: a query
 * selects all columns, Indexes resolves column positions once, and createDraftFromCursor fills
 * each draft. Upgrades either create the table or add the two quote columns, depending on the old
 * version.
 */
package com.handmark.tweetcaster.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.handmark.tweetcaster.ComposeAttachment;
import com.handmark.tweetcaster.ComposeDraft;

import java.util.ArrayList;

class DraftsTableHelper
{
    private final static String NAME = "drafts";

	/**
	 * Example: from 29 the table is created with the quote columns already present, so the ALTER
	 * branch is skipped; from 33 the existing table gains quote_status_id and
	 * quote_status_user_name, with existing rows holding null in them; from 37 nothing runs.
	 */
	public static void onDbUpgrade(SQLiteDatabase db, int oldVersion)
	{
		if(oldVersion < 30)
		{
			createTable(db);
		}

		// The lower bound keeps a table just built by createTable from getting the columns twice,
		// which SQLite would reject as duplicates.
		if(oldVersion >= 30 && oldVersion < 37)
		{
			db.execSQL("ALTER TABLE " + NAME + " ADD " + Columns.QUOTE_STATUS_ID + " integer");
			db.execSQL("ALTER TABLE " + NAME + " ADD " + Columns.QUOTE_STATUS_USER_NAME + " text");
		}
	}
	
    @SuppressWarnings("WeakerAccess")
	public static void createTable(SQLiteDatabase db)
	{
        db.execSQL("create table " + NAME + "("
                + Columns._ID + " integer primary key, "
                + Columns.TEXT + " text, "
                + Columns.CREATED + " integer, "
                + Columns.SHEDULED + " integer, "
                + Columns.REPLY_STATUS_ID + " integer, "
				+ Columns.QUOTE_STATUS_ID + " integer, "
				+ Columns.QUOTE_STATUS_USER_NAME + " text, "
                + Columns.ACCOUNTS + " text, "
                + Columns.ATTACHMENTS + " text"
                + ");");
	}

    @SuppressWarnings("WeakerAccess")
	public static void dropTable(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS " + NAME);
	}
	
	/**
	 * Returns the new row id, or -1 on failure; no _id is written, so the database assigns the
	 * key.
	 */
	public static long create(SQLiteDatabase db, ComposeDraft draft)
	{
		ContentValues values = new ContentValues();
        values.put(Columns.TEXT, draft.getText());
        values.put(Columns.CREATED, draft.getCreatedTime());
        values.put(Columns.SHEDULED, draft.getSheduledTime());
        values.put(Columns.REPLY_STATUS_ID, draft.getReplyStatusId());
		values.put(Columns.QUOTE_STATUS_ID, draft.getQuoteStatusId());
		values.put(Columns.QUOTE_STATUS_USER_NAME, draft.getQuoteUserName());
        values.put(Columns.ACCOUNTS, serealizeAccounts(draft.getSheduledAccountIds()));
		values.put(Columns.ATTACHMENTS, serealizeAttachments(draft.getAttachments()));

		return db.insert(NAME, null, values);
	}

	/**
	 * Rewrites only the attachments column of one draft and returns the number of rows changed, 0
	 * when no draft has that id.
	 */
	public static long updateDraftAttachments(SQLiteDatabase db, long id, final ArrayList<ComposeAttachment> attachments)
	{
		ContentValues values = new ContentValues();
		values.put(Columns.ATTACHMENTS, serealizeAttachments(attachments));
		return db.update(NAME, values, BaseColumns._ID + "=?", new String[] {String.valueOf(id)});
	}

	public static void delete(SQLiteDatabase db, long id)
	{
		db.delete(NAME, BaseColumns._ID + "=? ", new String[] {Long.toString(id)});
	}
	
	/**
	 * All drafts, newest created time first; empty list when the table is empty.
	 */
	public static ArrayList<ComposeDraft> fetch(SQLiteDatabase db)
	{
		ArrayList<ComposeDraft> array = new ArrayList<>();
		Cursor cursor = null;
		try
        {
			cursor = db.query(NAME, null, null, null, null, null, Columns.CREATED + " desc");
			Indexes indexes = new Indexes(cursor);
			while(cursor.moveToNext())
			{
				array.add(createDraftFromCursor(cursor, indexes));
			}
        }
		finally
		{
			if(cursor!=null)
				cursor.close();
		}

		return array;
	}

	/**
	 * Oldest created time first.
	 */
	public static ArrayList<ComposeDraft> fetchSheduledByNetwork(SQLiteDatabase db)
	{
		ArrayList<ComposeDraft> array = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			// BY_NETWORK_AVAILABLE marks drafts scheduled to be sent once the network is available
			cursor = db.query(NAME, null, Columns.SHEDULED + "=?",
					new String[] { String.valueOf(ComposeDraft.BY_NETWORK_AVAILABLE) }, null, null, Columns.CREATED + " asc");
			Indexes indexes = new Indexes(cursor);
			while(cursor.moveToNext())
			{
				array.add(createDraftFromCursor(cursor, indexes));
			}
		}
		finally
		{
			if(cursor!=null)
				cursor.close();
		}

		return array;
	}

	/**
	 * Returns the draft with that key, or null when no row matches.
	 */
	public static ComposeDraft fetch(SQLiteDatabase db, long draftId)
	{
		ComposeDraft draft = null;
		Cursor cursor = null;
		try
		{
			cursor = db.query(NAME, null, BaseColumns._ID + "=?", new String[] { String.valueOf(draftId) }, null, null, null);
			Indexes indexes = new Indexes(cursor);

			if(cursor.moveToFirst())
			{
				draft = createDraftFromCursor(cursor, indexes);
			}
		}
		finally
		{
			if(cursor!=null)
				cursor.close();
		}

		return draft;
	}

	/**
	 * The caller must already have moved the cursor onto a row. Null account or attachment text
	 * becomes an empty list.
	 */
	private static ComposeDraft createDraftFromCursor(Cursor cursor, Indexes indexes)
	{
		ComposeDraft draft = new ComposeDraft(cursor.getInt(indexes._id), cursor.getLong(indexes.created));
		draft.setText(cursor.getString(indexes.text));
		draft.setAttachments(deserealizeAttachments(cursor.getString(indexes.attachments)));
		draft.setReplyStatusId(cursor.getLong(indexes.replyStatusId));
		draft.setQuoteStatusId(cursor.getLong(indexes.quoteStatusId));
		draft.setQuoteUserName(cursor.getString(indexes.quoteStatusUserName));
		draft.setSheduledTime(cursor.getLong(indexes.sheduled));
		draft.setSheduledAccountIds(deserealizeAccounts(cursor.getString(indexes.accounts)));
		return draft;
	}

	/**
	 * Changing any of these strings leaves drafts already stored unreadable by the split calls
	 * below.
	 */
	private static final String DELIMITER_ACCS = "__acc__";
	private static final String DELIMITER_ATTS = "__att__";
	private static final String DELIMITER_ATT_FIELDS = "__att_fields__";
	
	private static final class Columns implements BaseColumns
	{
		public final static String TEXT = "text";
        public final static String CREATED = "created";
        public final static String SHEDULED = "sheduled";
        public final static String REPLY_STATUS_ID = "reply_status_id";
		public final static String QUOTE_STATUS_ID = "quote_status_id";
		public final static String QUOTE_STATUS_USER_NAME = "quote_status_user_name";
        public final static String ACCOUNTS = "accounts";
		public final static String ATTACHMENTS = "attachments";
	}

	/**
	 * Column positions for one cursor, resolved once so per-row reads skip name lookups; they fit
	 * only cursors that select all columns, as each query here does.
	 */
	private static final class Indexes
	{
		public final int _id;
		public final int text;
		public final int created;
		public final int replyStatusId;
		public final int sheduled;
		public final int accounts;
		public final int attachments;
		public final int quoteStatusId;
		public final int quoteStatusUserName;

		public Indexes(Cursor cursor)
		{
			_id = cursor.getColumnIndex(BaseColumns._ID);
			text = cursor.getColumnIndex(Columns.TEXT);
			created = cursor.getColumnIndex(Columns.CREATED);
			replyStatusId = cursor.getColumnIndex(Columns.REPLY_STATUS_ID);
			sheduled = cursor.getColumnIndex(Columns.SHEDULED);
			accounts = cursor.getColumnIndex(Columns.ACCOUNTS);
			attachments = cursor.getColumnIndex(Columns.ATTACHMENTS);
			quoteStatusId = cursor.getColumnIndex(Columns.QUOTE_STATUS_ID);
			quoteStatusUserName = cursor.getColumnIndex(Columns.QUOTE_STATUS_USER_NAME);
		}
	}

	/**
	 * Example: ids [5, 7] become "5__acc__7"; an empty list becomes an empty string and null stays
	 * null.
	 */
	private static String serealizeAccounts(ArrayList<Long> sheduledAccountIds)
	{
		return sheduledAccountIds != null ? TextUtils.join(DELIMITER_ACCS, sheduledAccountIds) : null;
	}
	
	/**
	 * Null or empty text yields an empty list; otherwise each piece is parsed as a long, so a
	 * non-numeric piece throws NumberFormatException.
	 */
	private static ArrayList<Long> deserealizeAccounts(String deserealizeAccs)
	{
		ArrayList<Long> accs = new ArrayList<>();
		if(deserealizeAccs != null && deserealizeAccs.length() > 0)
		{
			String[] accountIdsString = deserealizeAccs.split(DELIMITER_ACCS);
			for (String acc : accountIdsString)
				accs.add(Long.parseLong(acc));
		}
		
		return accs;
	}

	/**
	 * Each attachment becomes one record from serealizeAttachment, and records are joined with
	 * __att__; null stays null and an empty list gives an empty string.
	 */
	private static String serealizeAttachments(ArrayList<ComposeAttachment> listAttachments)
	{
		String serealizedAttachments = null;
		if(listAttachments != null)
		{
			ArrayList<String> attachmentsStrings = new ArrayList<>(listAttachments.size());
			for (ComposeAttachment attachment : listAttachments)
			{
				attachmentsStrings.add(serealizeAttachment(attachment));
			}
			
			serealizedAttachments = TextUtils.join(DELIMITER_ATTS, attachmentsStrings);
		}
		
		return serealizedAttachments;
	}
	
	/**
	 * Each __att__-separated record goes through deserealizeAttachment, in stored order.
	 */
	private static ArrayList<ComposeAttachment> deserealizeAttachments(
			String deserealizeAcc)
	{
		ArrayList<ComposeAttachment> attachments = new ArrayList<>();
		if(deserealizeAcc != null && deserealizeAcc.length() > 0)
		{
			String[] attachmentsStrings = deserealizeAcc.split(DELIMITER_ATTS);
			for (String attachmentsString : attachmentsStrings)
				attachments.add(deserealizeAttachment(attachmentsString));
		}
		
		return attachments;
	}
	
	/**
	 * Written in the quality field for videos; on read it makes setQuality be skipped.
	 */
	private static final String NOT_SUPPORT = "not_support";
	private final static String ATTACHMENT_TYPE_PHOTO = "photo";
	private final static String ATTACHMENT_TYPE_VIDEO = "video";
	
	// attachment type IMAGE is a photo, VIDEO is a video
	private static String serealizeAttachment(ComposeAttachment attachment)
	{
		String quality;
		if(attachment.getType() == ComposeAttachment.VIDEO)
			quality = NOT_SUPPORT;
		else
			quality = String.valueOf(attachment.getQuality());
		
		String type = attachment.getType() == ComposeAttachment.VIDEO ? ATTACHMENT_TYPE_VIDEO : ATTACHMENT_TYPE_PHOTO;
		
		// Example: a photo at /a.jpg with quality 80 gives
		// "/a.jpg__att_fields__photo__att_fields__80"; a video ends in
		// "video__att_fields__not_support". Any type other than VIDEO is stored as photo.
		String[] lines = new String[] {attachment.getFilePath(), type, quality};
		
		return TextUtils.join(DELIMITER_ATT_FIELDS, lines);
	}
	
	/**
	 * Any type string other than "photo" reads back as VIDEO. A record with fewer than three fields
	 * throws an ArrayIndexOutOfBoundsException. An unparsable quality is only logged, and the
	 * attachment keeps the quality it was constructed with.
	 */
	private static ComposeAttachment deserealizeAttachment(String deserealizeAttachment)
	{
		// Fields come in the order serealizeAttachment writes them: path, type, quality.
		String[] lines = deserealizeAttachment.split(DELIMITER_ATT_FIELDS);
		String filePath = lines[0];
		int type = lines[1].equals(ATTACHMENT_TYPE_PHOTO) ? ComposeAttachment.IMAGE : ComposeAttachment.VIDEO;

		ComposeAttachment attachment = new ComposeAttachment(type, filePath);
		if(!lines[2].equals(NOT_SUPPORT))
		{
			try
			{
				attachment.setQuality(Integer.parseInt(lines[2]));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		
		return attachment;
	}
}
