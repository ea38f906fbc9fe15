/*
 * Stores drafts in a SQLite database with three tables (drafts, attachments and accounts), the
 * last two linked to a draft by draft_id. open must run before any other method because it creates
 * the OpenHelper; close releases it. Creating a draft inserts its row, uses the new row id to name
 * the saved attachment files, writes the child rows and schedules sending for timed drafts;
 * deleting undoes those steps. Reading rebuilds each Draft from its row and runs separate queries
 * for its attachments and accounts.
 */
package com.handmark.tweetcaster.composeTwit.drafts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.handmark.tweetcaster.SendSheduledTweetsService;
import com.handmark.tweetcaster.composeTwit.attachments.Attachment;
import com.handmark.tweetcaster.composeTwit.attachments.PhotoAttachment;
import com.handmark.tweetcaster.composeTwit.attachments.Quality;
import com.handmark.tweetcaster.composeTwit.attachments.VideoAttachment;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class DraftsDataHelper {

	private static final String TAG = "Tweetcaster.DraftsDataHelper";

	private static final String DATABASE_NAME = "drafts.db";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which runs update once for each newer
	 * version.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Values stored in attachments.type; fetchAttachment maps them back, and any other value
	 * yields a null attachment.
	 */
	private static final int ATTACHMENT_TYPE_PHOTO = 1;
	private static final int ATTACHMENT_TYPE_VIDEO = 2;
	
	private static final class TABLES {
		public static final String DRAFTS = "drafts";
		public static final String ATTACHMENTS = "attachments";
		public static final String ACCOUNTS = "accounts";
	}

	private static final class DraftsColumns implements BaseColumns {
		public static final String TEXT = "text";
		public static final String CREATED = "created";
		public static final String REPLY_STATUS_ID = "reply_status_id";
		public static final String SHEDULED = "sheduled";
	}
	
	private static final class AttachmentsColumns implements BaseColumns {
		public static final String DRAFT_ID = "draft_id";
		public static final String URI = "uri";
		public static final String TYPE = "type";
		public static final String CAPTION = "caption";
		public static final String QUALITY = "quality";
	}
	
	private static final class AccountsColumns implements BaseColumns {
		public static final String DRAFT_ID = "draft_id";
		public static final String ACCOUNT_ID = "account_id";
	}

	/**
	 * Null until open runs, and every query goes through it.
	 */
	private OpenHelper dbOpenHelper;
	private final Context context;
	private final ContentResolver contentResolver;

	public DraftsDataHelper(Context context) {
		this.context = context;
		contentResolver = context.getContentResolver();
	}

	/**
	 * Creating the helper does not open the file; SQLiteOpenHelper creates or opens the database
	 * on the first getWritableDatabase call.
	 */
	public void open() throws SQLException {
		dbOpenHelper = new OpenHelper(context);
	}

	public void close() {
		dbOpenHelper.close();
	}

	// ///////////////////////////////////////////
	// DRAFTS //
	// ///////////////////////////////////////////

	public ArrayList<Draft> fetchDrafts() {
		ArrayList<Draft> drafts = new ArrayList<Draft>();

		SQLiteDatabase mDb = dbOpenHelper.getWritableDatabase();
		// Newest first by creation time; adapter positions and DraftsStore positions refer to this
		// order.
		Cursor cursor = mDb.query(TABLES.DRAFTS, null, null, null, null, null, "created desc");
		if (cursor != null) {

			// Column positions are looked up once per cursor and reused for every row.
			DraftIndexes indexes = new DraftIndexes(cursor);

			while (cursor.moveToNext()) {
				drafts.add(fetchDraft(cursor, indexes));
			}

			cursor.close();
		}
		return drafts;
	}
	
	private Draft fetchDraft(Cursor cursor, DraftIndexes indexes) {
		int id = cursor.getInt(indexes.id);
		String text = cursor.getString(indexes.text);
		long created = cursor.getLong(indexes.created);
		long replyStatusId = cursor.getLong(indexes.replyStatusId);
		long sheduled = cursor.getLong(indexes.sheduled);
		ArrayList<Attachment> attachments = fetchAttachments(id);
		ArrayList<Long> sheduledAccounts = fetchAccounts(id);
		
		Draft draft = new Draft(id, text, attachments, created);
		// Only a non-zero value is applied, keeping 0 as "not a reply".
		if (replyStatusId != 0) {
			draft.setReplyStatusId(replyStatusId);
		}
		// Copied as stored, so a timed schedule, the network-available value and 0 all round-trip
		// unchanged.
		draft.setSheduledTime(sheduled);
		draft.setSheduledAccountIds(sheduledAccounts);
		return draft;
	}

	/**
	 * Order matters. draft.id is set to the row id before saveAttachmentFiles so the file names
	 * use the real id, and the attachment rows then store the local file uris that
	 * saveAttachmentFiles pointed them at. On a failed insert, -1 is returned and nothing else is
	 * written or scheduled. Network-available drafts are not scheduled here because isSheduled is
	 * false for negative times.
	 */
	public long createDraft(Draft draft, Context context) {
		ContentValues args = new ContentValues();
		args.put(DraftsColumns.TEXT, draft.getText());
		args.put(DraftsColumns.CREATED, draft.getCreatedTime());
		if (draft.getReplyStatusId() != 0) {
			args.put(DraftsColumns.REPLY_STATUS_ID, draft.getReplyStatusId());
		}
		args.put(DraftsColumns.SHEDULED, draft.getSheduledTime());
		long result = dbOpenHelper.getWritableDatabase().insert(TABLES.DRAFTS, null, args);
		if (result != -1) {
			// The row id is narrowed to int to fit Draft.id.
			draft.id = (int) result;
			draft.saveAttachmentFiles(context);
			createAttachments(draft.getAttachments(), result);
			createAccounts(draft.getSheduledAccountIds(), result);
		}
		
		if (result != -1 && draft.isSheduled()) {
			SendSheduledTweetsService.schedule(context, result, draft.getSheduledTime());
		}
		
		return result;
	}

	/**
	 * Files are removed first, using the draft's id and attachment list. Only timed drafts are
	 * unscheduled.
	 */
	public void deleteDraft(Draft draft, Context context) {
		draft.deleteAttachmentFiles(context);
		SQLiteDatabase mDb = dbOpenHelper.getWritableDatabase();
		mDb.delete(TABLES.DRAFTS, DraftsColumns._ID + "=?", new String[] { String.valueOf(draft.getId()) });
		deleteAttachments(draft.getId());
		deleteAccounts(draft.getId());
		
		if (draft.isSheduled()) {
			SendSheduledTweetsService.unschedule(context, draft.getId());
		}
	}
	
	/**
	 * Returns null when no row has this id, for example after createDraft returned -1.
	 */
	public Draft fetchDraft(long id) {
		Draft draft = null;
		
		SQLiteDatabase mDb = dbOpenHelper.getWritableDatabase();
		Cursor cursor = mDb.query(TABLES.DRAFTS, null, DraftsColumns._ID + "=?", new String[] { String.valueOf(id) }, null, null, null);
		if (cursor != null) {
			DraftIndexes indexes = new DraftIndexes(cursor);
			if (cursor.moveToNext()) {
				draft = fetchDraft(cursor, indexes);
			}
			cursor.close();
		}
		
		return draft;
	}
	
	public ArrayList<Draft> fetchDraftsSheduleByNetwork() {
		ArrayList<Draft> drafts = new ArrayList<Draft>();
		
		SQLiteDatabase mDb = dbOpenHelper.getWritableDatabase();
		// Oldest first, so drafts waiting for the network are returned in the order they were
		// created.
		Cursor cursor = mDb.query(TABLES.DRAFTS, null, DraftsColumns.SHEDULED + "=?", new String[] { String.valueOf(Draft.SHEDULE_TIME_FOR_NETWORK_AVAILABLE) }, null, null, "created asc");
		if (cursor != null) {
			DraftIndexes indexes = new DraftIndexes(cursor);
			while (cursor.moveToNext()) {
				drafts.add(fetchDraft(cursor, indexes));
			}
			cursor.close();
		}

		return drafts;
	}

	// ///////////////////////////////////////////
	// ATTACHMENTS //
	// ///////////////////////////////////////////

	private void createAttachments(ArrayList<Attachment> attachments, long draftId) {
		for (Attachment attachment : attachments) {
			createAttachment(attachment, draftId);
		}
	}

	private void createAttachment(Attachment attachment, long draftId) {
		ContentValues args = new ContentValues();
		args.put(AttachmentsColumns.DRAFT_ID, draftId);
		args.put(AttachmentsColumns.URI, attachment.getUri().toString());
		// Photos also store their Quality by enum name; video rows leave quality null.
		if (attachment instanceof PhotoAttachment) {
			args.put(AttachmentsColumns.TYPE, ATTACHMENT_TYPE_PHOTO);
			args.put(AttachmentsColumns.QUALITY, ((PhotoAttachment) attachment).getQuality().name());
		} else if (attachment instanceof VideoAttachment) {
			args.put(AttachmentsColumns.TYPE, ATTACHMENT_TYPE_VIDEO);
		}
		dbOpenHelper.getWritableDatabase().insert(TABLES.ATTACHMENTS, null, args);
	}

	private void deleteAttachments(int draftId) {
		SQLiteDatabase mDb = dbOpenHelper.getWritableDatabase();
		mDb.delete(TABLES.ATTACHMENTS, AttachmentsColumns.DRAFT_ID + "=?", new String[] { String.valueOf(draftId) });
	}

	private ArrayList<Attachment> fetchAttachments(int draftId) {
		ArrayList<Attachment> attachments = new ArrayList<Attachment>();

		SQLiteDatabase mDb = dbOpenHelper.getWritableDatabase();
		Cursor cursor = mDb.query(TABLES.ATTACHMENTS, null, AttachmentsColumns.DRAFT_ID + "=?", new String[] { String.valueOf(draftId) }, null, null, null);
		if (cursor != null) {

			AttachmentsIndexes indexes = new AttachmentsIndexes(cursor);
			while (cursor.moveToNext()) {
				attachments.add(fetchAttachment(cursor, indexes));
			}

			cursor.close();
		}

		return attachments;
	}
	
	private Attachment fetchAttachment(Cursor cursor, AttachmentsIndexes indexes) {
		String uri = cursor.getString(indexes.uri);
		int type = cursor.getInt(indexes.type);
		Attachment attachment = null;
		// If the stored quality cannot be read or parsed, the error is printed and the photo is
		// returned without that quality applied.
		if (type == ATTACHMENT_TYPE_PHOTO) {
			attachment = new PhotoAttachment(Uri.parse(uri), contentResolver);
			try {
				Quality value = Quality.valueOf(cursor.getString(indexes.quality));
				((PhotoAttachment)attachment).setQuality(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type == ATTACHMENT_TYPE_VIDEO) {
			attachment = new VideoAttachment(Uri.parse(uri), contentResolver);
		}
		
		return attachment;
	}
	
	// ///////////////////////////////////////////
	// SHEDULED ACCOUNTS //
	// ///////////////////////////////////////////
	
	private void createAccounts(ArrayList<Long> sheduledAccounts, long draftId) {
		for (Long account : sheduledAccounts) {
			createAccount(account, draftId);
		}
	}
	
	private void createAccount(long account, long draftId) {
		ContentValues args = new ContentValues();
		args.put(AccountsColumns.DRAFT_ID, draftId);
		args.put(AccountsColumns.ACCOUNT_ID, account);
		dbOpenHelper.getWritableDatabase().insert(TABLES.ACCOUNTS, null, args);
	}
	
	private void deleteAccounts(int draftId) {
		SQLiteDatabase mDb = dbOpenHelper.getWritableDatabase();
		mDb.delete(TABLES.ACCOUNTS, AccountsColumns.DRAFT_ID + "=?", new String[] { String.valueOf(draftId) });
	}
	
	private ArrayList<Long> fetchAccounts(int draftId) {
		ArrayList<Long> accounts = new ArrayList<Long>();

		SQLiteDatabase mDb = dbOpenHelper.getWritableDatabase();
		Cursor cursor = mDb.query(TABLES.ACCOUNTS, null, AccountsColumns.DRAFT_ID + "=?", new String[] { String.valueOf(draftId) }, null, null, null);
		if (cursor != null) {

			AccountsIndexes indexes = new AccountsIndexes(cursor);
			while (cursor.moveToNext()) {
				String id = cursor.getString(indexes.accountId);
				// account_id is read as a string. The literal "facebook" maps to EMPTY_ID (-1);
				// any other value is parsed with Long.parseLong, which throws
				// NumberFormatException if it is not numeric.
				if ("facebook".equals(id)) {
					accounts.add((long) Draft.EMPTY_ID);
				} else {
					accounts.add(Long.parseLong(id));
				}
			}

			cursor.close();
		}

		return accounts;
	}

	// ///////////////////////////////////////////
	// INDEXES //
	// ///////////////////////////////////////////
	
	private static class BaseIndexes {
		/**
		 * All three tables name their key BaseColumns._ID, so using DraftsColumns._ID here works
		 * for every cursor.
		 */
		public final int id;
		
		public BaseIndexes(Cursor cursor) {
			// getColumnIndex returns -1 when the cursor has no such column.
			id = cursor.getColumnIndex(DraftsColumns._ID);
		}
	}

	private static final class DraftIndexes extends BaseIndexes {
		public final int text;
		public final int created;
		public final int replyStatusId;
		public final int sheduled;

		public DraftIndexes(Cursor cursor) {
			super(cursor);
			text = cursor.getColumnIndex(DraftsColumns.TEXT);
			created = cursor.getColumnIndex(DraftsColumns.CREATED);
			replyStatusId = cursor.getColumnIndex(DraftsColumns.REPLY_STATUS_ID);
			sheduled = cursor.getColumnIndex(DraftsColumns.SHEDULED);
		}
	}

	private static final class AttachmentsIndexes extends BaseIndexes {
		public final int uri;
		public final int type;
		public final int quality;
		
		public AttachmentsIndexes(Cursor cursor) {
			super(cursor);
			uri = cursor.getColumnIndex(AttachmentsColumns.URI);
			type = cursor.getColumnIndex(AttachmentsColumns.TYPE);
			quality = cursor.getColumnIndex(AttachmentsColumns.QUALITY);
		}
	}

	private static final class AccountsIndexes extends BaseIndexes {
		public final int accountId;
		
		public AccountsIndexes(Cursor cursor) {
			super(cursor);
			accountId = cursor.getColumnIndex(AccountsColumns.ACCOUNT_ID);
		}
	}
	
	// ///////////////////////////////////////////
	// OPEN HELPER //
	// ///////////////////////////////////////////

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createDraftsTable(db);
			createAttachmentsTable(db);
			createAccountsTable(db);
		}

		private void createDraftsTable(SQLiteDatabase db) {
			String createTable = "create table " + TABLES.DRAFTS + "( "
					+ DraftsColumns._ID + " integer primary key, "
					+ DraftsColumns.TEXT + " text, "
					+ DraftsColumns.CREATED + " integer, "
					+ DraftsColumns.SHEDULED + " integer, "
					+ DraftsColumns.REPLY_STATUS_ID + " text" + " );";
			db.execSQL(createTable);
		}

		private void createAttachmentsTable(SQLiteDatabase db) {
			String createTable = "create table " + TABLES.ATTACHMENTS + "( "
					+ AttachmentsColumns._ID + " integer primary key, "
					+ AttachmentsColumns.DRAFT_ID + " integer not null, "
					+ AttachmentsColumns.URI + " text, "
					+ AttachmentsColumns.TYPE + " integer not null, "
					+ AttachmentsColumns.CAPTION + " text, "
					+ AttachmentsColumns.QUALITY + " text" 
					+ " );";
			db.execSQL(createTable);
		}

		private void createAccountsTable(SQLiteDatabase db) {
			String createTable = "create table " + TABLES.ACCOUNTS + "( "
					+ AccountsColumns._ID + " integer primary key, "
					+ AccountsColumns.DRAFT_ID + " integer not null, "
					+ AccountsColumns.ACCOUNT_ID + " integer not null" 
					+ " );";
			db.execSQL(createTable);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
			// Steps run from oldVersion + 1 up to and including newVersion. For example, 1
			// to 3 runs update(db, 2) and update(db, 3).
			for (int i = oldVersion + 1; i <= newVersion; i++) {
				// At the first failing step, all tables are dropped and rebuilt empty, so stored
				// drafts are lost, and break skips the remaining steps.
				try {
					update(db, i);
				} catch (SQLiteException ex) {
					recreateAll(db);

					Helper.reportError(ex, null);
					ex.printStackTrace();

					break;
				}
			}
		}

		/**
		 * Has no steps, so an upgrade leaves the tables unchanged.
		 */
		private void update(SQLiteDatabase db, int version) {
		}

		/**
		 * Drops all three tables and rebuilds them empty through onCreate.
		 */
		private void recreateAll(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLES.DRAFTS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLES.ATTACHMENTS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLES.ACCOUNTS);
			onCreate(db);
		}
	}
}
