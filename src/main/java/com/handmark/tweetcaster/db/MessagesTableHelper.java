/*
 * Stores direct messages in the SQLite "messages" table and reads them back joined with the users
 * table, so each message carries full sender and recipient profiles. Every write is an upsert: an
 * update by message id is tried first, and an insert follows only when no row changed. Each put
 * also stores both users through UsersTableHelper. Reads of message lists go through one private
 * query builder that joins users twice, once as recipient and once as sender, and maps each row
 * into a TwitMessage. A separate grouped query builds one thread per conversation partner. Read
 * state lives in the readed column, which markMessagesAsRead sets and the unread counts test; all
 * methods are static and work on the database handed in by the caller.
 */
package com.handmark.tweetcaster.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.handmark.tweetcaster.sessions.TwitMessagesThread;
import com.handmark.tweetcaster.twitapi.TwitMessage;
import com.handmark.tweetcaster.twitapi.TwitUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class MessagesTableHelper {
    private static final String TABLE_NAME = "messages";

    /**
     * The version argument is the old schema version. The two checks are independent, so a
     * database at version 15 gets both columns. Rows that exist before readed is added hold NULL
     * there, and fetchMessages reads NULL as already read.
     */
    public static void onDbUpgrade(SQLiteDatabase db, int version) {
        if (version < 21)
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD entities blob");
        if (version < 26)
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD readed integer");
    }

    /**
     * Builds the same columns a fully upgraded database has. The _id primary key holds the message
     * id itself, because createMessage writes message.id into it rather than letting SQLite assign
     * one.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append(TABLE_NAME);
        sb.append('(');
        sb.append(Columns._ID);
        sb.append(" integer primary key, ");
        sb.append(Columns.CREATED_AT);
        sb.append(" integer, ");
        sb.append(Columns.TEXT);
        sb.append(" text, ");
        sb.append(Columns.SENDER_ID);
        sb.append(" integer not null, ");
        sb.append(Columns.RECIPIENT_ID);
        sb.append(" integer not null, ");
        sb.append(Columns.ENTITIES);
        sb.append(" blob, ");
        sb.append(Columns.READED);
        sb.append(" integer");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * Removes every message the account received and then every message it sent. The two deletes
     * share one argument array, and they run outside any transaction opened here.
     */
    public static void cleanAccountData(SQLiteDatabase db, long account_id) {
        final String whereArgs[] = {Long.valueOf(account_id).toString()};
        db.delete(TABLE_NAME, Columns.RECIPIENT_ID + "=? ", whereArgs);
        db.delete(TABLE_NAME, Columns.SENDER_ID + "=? ", whereArgs);
    }

    /**
     * A null or empty list returns before a transaction is opened. If any putMessage throws,
     * setTransactionSuccessful is skipped, so endTransaction rolls back every row written in this
     * batch.
     */
    public static void putMessages(SQLiteDatabase db, long accountId,
                                   ArrayList<TwitMessage> messages) {
        if (messages == null || messages.size() == 0)
            return;
        db.beginTransaction();
        try {
            for (TwitMessage message : messages)
                putMessage(db, accountId, message);
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * The update covers only created_at, text and the two user ids. A message that is already
     * stored therefore keeps its entities and its readed flag, and only newly inserted rows take
     * those values from the message.
     */
    public static void putMessage(SQLiteDatabase db, long accountId,
                                  TwitMessage message) {
        if (updateMessage(db, message) == 0)
            createMessage(db, message);

        UsersTableHelper.putUser(db, accountId, message.sender);
        UsersTableHelper.putUser(db, accountId, message.recipient);
    }
    
    /**
     * Same upsert as putMessage, but the two users are stored through the streaming variant, which
     * takes no account id.
     */
    public static void putMessageFromStreaming(SQLiteDatabase db, TwitMessage message) {
    	if (updateMessage(db, message) == 0)
            createMessage(db, message);
    	
    	UsersTableHelper.putUserFromStreaming(db, message.sender);
    	UsersTableHelper.putUserFromStreaming(db, message.recipient);
    }

    /**
     * Returns the value of SQLiteDatabase.insert, which is the new row id or -1 on failure. The
     * boolean readed flag is stored as 1 or 0.
     */
    private static long createMessage(SQLiteDatabase db, TwitMessage message) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns._ID, message.id);
        contentValues.put(Columns.CREATED_AT, message.created_at);
        contentValues.put(Columns.TEXT, message.text);
        contentValues.put(Columns.SENDER_ID, message.sender_id);
        contentValues.put(Columns.RECIPIENT_ID, message.recipient_id);
        contentValues.put(Columns.ENTITIES,
                EntitiesHelper.serialize(message.entities));
        contentValues.put(Columns.READED, message.readed ? 1 : 0);
        return db.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * Returns the number of rows changed, so 0 means no row has this id and the caller must
     * insert. Entities and readed are left out, so a message marked read locally stays read when
     * the same message arrives again.
     */
    private static long updateMessage(SQLiteDatabase db, TwitMessage message) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.CREATED_AT, message.created_at);
        contentValues.put(Columns.TEXT, message.text);
        contentValues.put(Columns.SENDER_ID, message.sender_id);
        contentValues.put(Columns.RECIPIENT_ID, message.recipient_id);

        String whereClause = Columns._ID + "=?";
        String[] whereArgs = {String.valueOf(message.id)};
        return db.update(TABLE_NAME, contentValues, whereClause, whereArgs);
    }

    /**
     * Deleting an id that is not stored changes nothing and raises no error.
     */
    public static void deleteMessage(SQLiteDatabase db, long id) {
        String whereClause = Columns._ID + "=?";
        String[] whereArgs = {String.valueOf(id)};
        db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Counts rows the account received whose readed is exactly 0. Rows with NULL readed fail the
     * =0 test and are not counted, which matches fetchMessages treating them as read. Only the id
     * column is queried, and getCount gives the total.
     */
    public static int getUnreadedMessagesCount(SQLiteDatabase db, long accountId) {
        String[] columns = {Columns._ID};
        String selection = Columns.RECIPIENT_ID + "=? " +
                "and " + Columns.READED + "=0";
        String[] selectionArgs = {String.valueOf(accountId)};
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, selection,
                    selectionArgs, null, null, null);

            return cursor.getCount();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Marks as read every message this sender sent to the account. Messages the account sent to
     * that user are left unchanged.
     */
    public static void markMessagesAsRead(SQLiteDatabase db, long accountId, long senderId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.READED, 1);

        String whereClause = Columns.SENDER_ID + "=? AND " + Columns.RECIPIENT_ID + "=?";
        String[] whereArgs = new String[]{
                String.valueOf(senderId), String.valueOf(accountId)};

        db.update(TABLE_NAME, contentValues, whereClause, whereArgs);
    }

    public static long getLatestInboxMessageId(SQLiteDatabase db, long accountId) {
        return getLatestMessageId(db, accountId, Columns.RECIPIENT_ID);
    }

    public static long getLatestOutboxMessageId(SQLiteDatabase db, long accountId) {
        return getLatestMessageId(db, accountId, Columns.SENDER_ID);
    }

    /**
     * The column argument decides the direction: recipient_id gives the inbox and sender_id gives
     * the outbox. The max aggregate always yields one row, and that row holds NULL when nothing
     * matches, so the 0 fallback applies only when the cursor has no row at all.
     */
    private static long getLatestMessageId(SQLiteDatabase db, long accountId, String column) {
        String sqlQuery = "select max(message." + Columns._ID + ") " +
                "from " + TABLE_NAME + " as message where message." + column + "=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sqlQuery,
                    new String[]{String.valueOf(accountId)});
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * The id is concatenated into the clause because fetchMessages takes raw SQL and no bound
     * arguments. The result comes back oldest id first with no limit.
     */
    public static ArrayList<TwitMessage> fetchOutboxMessages(SQLiteDatabase db,
                                                             long sender_id) {
        String whereClause = "message." + Columns.SENDER_ID + "=" + sender_id;
        return fetchMessages(db, whereClause, -1, false);
    }

    public static TwitMessage fetchLatestInboxMessage(SQLiteDatabase db, long accountId) {
        String whereClause = "message." + Columns.RECIPIENT_ID + "=" + accountId;
        // Filters on the account as recipient. Rows come back newest id first, so this is the
        // account's newest received message, or null when there is none.
        ArrayList<TwitMessage> messages = fetchMessages(db, whereClause, -1, true);
        return (messages != null && messages.size() > 0) ? messages.get(0) : null;
    }

    /**
     * Covers both directions for the account, newest id first.
     */
    public static ArrayList<TwitMessage> fetchAllMessages(SQLiteDatabase db,
                                                          long accountId) {
        String whereClause = "message." + Columns.SENDER_ID + "=" + accountId + " or " +
                "message." + Columns.RECIPIENT_ID + "=" + accountId;
        return fetchMessages(db, whereClause, -1, true);
    }

    /**
     * Matches the two directions between the account and one user. For example, account 10 and
     * user 20 match rows 10→20 and 20→10, and these come back oldest id first, the order a
     * conversation reads in.
     */
    public static ArrayList<TwitMessage> fetchMessagesThread(SQLiteDatabase db,
                                                             long accountId, long userId) {
        String whereClause = "(message." + Columns.SENDER_ID + "=" +
                accountId + " and " + "message." + Columns.RECIPIENT_ID + "=" + userId + ") or " +
                "(message." + Columns.RECIPIENT_ID + "=" +
                accountId + " and " + "message." + Columns.SENDER_ID + "=" + userId + ")";
        return fetchMessages(db, whereClause, -1, false);
    }

    /**
     * Builds a clause of the form message._id in (7, 3, 5), with the initial capacity sized at 16
     * characters per id. The query returns rows by ascending id, and the sort afterwards restores
     * the caller's order.
     */
    public static ArrayList<TwitMessage> fetchMessages(SQLiteDatabase db, List<Long> tweetsIds) {
        StringBuilder whereClauseBuilder = new StringBuilder(tweetsIds.size() * 16);

        whereClauseBuilder.append("message.").append(Columns._ID).append(" in (");

        for (Iterator<Long> iterator = tweetsIds.iterator(); iterator.hasNext();) {
            Long id = iterator.next();
            whereClauseBuilder.append(id.longValue());
            if (iterator.hasNext()) {
                whereClauseBuilder.append(", ");
            }
        }

        whereClauseBuilder.append(")");

        ArrayList<TwitMessage> result = fetchMessages(db, whereClauseBuilder.toString(), -1, false);
        // keep the order of the requested ids
        Collections.sort(result, new Comparator<TwitMessage>() {

            @Override
            public int compare(TwitMessage lhs, TwitMessage rhs) {
                // Each message's rank is its position in the requested list. For requested ids [7,
                // 3, 5], the query returns 3, 5, 7 with ranks 1, 2, 0, and sorting by rank yields
                // 7, 3, 5. The subtraction cannot overflow because both positions are small
                // non-negative indexes. indexOf scans the list linearly on each comparison.
                return tweetsIds.indexOf(lhs.id) - tweetsIds.indexOf(rhs.id);
            }
        });

        return result;
    }

    /**
     * Produces the SQL that every public message list uses. Each selected column is aliased, so
     * the cursor can be read by the Columns names and by the recipient_ and sender_ prefixes. Both
     * joins are inner joins, so a message whose sender or recipient has no users row is left out
     * of the result. A limit of 0 or less adds no limit clause.
     */
    private static ArrayList<TwitMessage> fetchMessages(SQLiteDatabase db,
                                                        String whereClause, int limit, boolean orderDesc) {
        StringBuilder sqlQueryBuilder = new StringBuilder();
        sqlQueryBuilder.append("select ");
        sqlQueryBuilder.append("message.").append(Columns._ID).append(" as _id, ");
        sqlQueryBuilder.append("message.").append(Columns.TEXT).append(" as text, ");
        sqlQueryBuilder.append("message.").append(Columns.CREATED_AT).append(" as created_at, ");
        sqlQueryBuilder.append("message.").append(Columns.ENTITIES).append(" as entities, ");
        sqlQueryBuilder.append("message.").append(Columns.READED).append(" as readed, ");

        // The recipient and sender ids come from the joined users rows, under the names
        // recipient_id and sender_id. Because the join condition equals the message columns, the
        // values are the same.
        sqlQueryBuilder.append("recipient._id")
                .append(" as ").append(Columns.RECIPIENT_ID).append(", ");
        sqlQueryBuilder.append("recipient.name")
                .append(" as recipient_name, ");
        sqlQueryBuilder.append("recipient.screen_name")
                .append(" as recipient_screen_name, ");
        sqlQueryBuilder.append("recipient.profile_image_url")
                .append(" as recipient_profile_image_url, ");
        sqlQueryBuilder.append("recipient.protected")
                .append(" as recipient_protected, ");

        sqlQueryBuilder.append("sender._id")
                .append(" as ").append(Columns.SENDER_ID).append(", ");
        sqlQueryBuilder.append("sender.name")
                .append(" as sender_name, ");
        sqlQueryBuilder.append("sender.screen_name")
                .append(" as sender_screen_name, ");
        sqlQueryBuilder.append("sender.profile_image_url")
                .append(" as sender_profile_image_url, ");
        sqlQueryBuilder.append("sender.protected")
                .append(" as sender_protected ");

        sqlQueryBuilder.append("from ");
        sqlQueryBuilder.append(TABLE_NAME);
        sqlQueryBuilder.append(" as message ");

        String usersTable = "users";
        sqlQueryBuilder.append("join ").append(usersTable).append(" as recipient ");
        sqlQueryBuilder.append("on message.").append(Columns.RECIPIENT_ID).append("=");
        sqlQueryBuilder.append("recipient._id").append(" ");

        sqlQueryBuilder.append("join ").append(usersTable).append(" as sender ");
        sqlQueryBuilder.append("on message.").append(Columns.SENDER_ID).append("=");
        sqlQueryBuilder.append("sender._id").append(" ");

        sqlQueryBuilder.append("where ");
        sqlQueryBuilder.append(whereClause).append(" ");
        // Ordering is by message id rather than created_at: ascending by default, and descending
        // when orderDesc is set.
        sqlQueryBuilder.append("order by message." + Columns._ID);
        if (orderDesc)
            sqlQueryBuilder.append(" desc");
        if (limit > 0)
            sqlQueryBuilder.append(" limit ").append(limit);


        ArrayList<TwitMessage> messages;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sqlQueryBuilder.toString(), null);

            // Column indexes are looked up once by alias before the loop, so each row is read by
            // position.
            int id_index = cursor.getColumnIndex(Columns._ID);
            int text_index = cursor.getColumnIndex(Columns.TEXT);
            int created_at_index = cursor.getColumnIndex(Columns.CREATED_AT);
            int readed_index = cursor.getColumnIndex(Columns.READED);
            int entities_index = cursor.getColumnIndex(Columns.ENTITIES);

            int recipient_id_index = cursor.getColumnIndex(Columns.RECIPIENT_ID);
            int recipient_screen_name_index = cursor.getColumnIndex("recipient_screen_name");
            int recipient_name_index = cursor.getColumnIndex("recipient_name");
            int recipient_profile_image_url_index = cursor.getColumnIndex("recipient_profile_image_url");
            int recipient_protected_index = cursor.getColumnIndex("recipient_protected");

            int sender_id_index = cursor.getColumnIndex(Columns.SENDER_ID);
            int sender_screen_name_index = cursor.getColumnIndex("sender_screen_name");
            int sender_name_index = cursor.getColumnIndex("sender_name");
            int sender_profile_image_url_index = cursor.getColumnIndex("sender_profile_image_url");
            int sender_protected_index = cursor.getColumnIndex("sender_protected");

            messages = new ArrayList<TwitMessage>();

            while (cursor.moveToNext()) {
                TwitMessage message = new TwitMessage();
                message.recipient = new TwitUser();
                message.recipient.id = cursor.getLong(recipient_id_index);
                message.recipient.name = cursor.getString(recipient_name_index);
                message.recipient.screen_name = cursor.getString(recipient_screen_name_index);
                message.recipient.profile_image_url = cursor.getString(recipient_profile_image_url_index);
                // protected is stored as an integer, and any nonzero value counts as true.
                message.recipient.protected_ = cursor.getLong(recipient_protected_index) != 0;

                message.sender = new TwitUser();
                message.sender.id = cursor.getLong(sender_id_index);
                message.sender.name = cursor.getString(sender_name_index);
                message.sender.screen_name = cursor.getString(sender_screen_name_index);
                message.sender.profile_image_url = cursor.getString(sender_profile_image_url_index);
                message.sender.protected_ = cursor.getLong(sender_protected_index) != 0;


                // The flat id and screen-name fields are copied from the user objects just built,
                // so both forms on the message hold the same values.
                message.recipient_id = message.recipient.id;
                message.recipient_screen_name = message.recipient.screen_name;
                message.sender_id = message.sender.id;
                message.sender_screen_name = message.sender.screen_name;

                message.id = cursor.getLong(id_index);
                message.text = cursor.getString(text_index);
                message.created_at = cursor.getLong(created_at_index);
                // NULL counts as read, which covers rows stored before the readed column existed.
                // Any stored value other than 1, including 0, counts as unread.
                message.readed = cursor.isNull(readed_index) ? true : cursor.getLong(readed_index) == 1;

                message.entities = EntitiesHelper.deserialize(cursor.getBlob(entities_index), true);
                messages.add(message);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return messages;
    }

    // One row per conversation partner, with the latest message and the unread count.
    public static ArrayList<TwitMessagesThread> fetchMessagesThreads(
            SQLiteDatabase db, long accountId) {
        // The derived table is a union of two grouped selects. One gives each user the account
        // sent to, with an unread count of 0. The other gives each user who sent to the account,
        // with the count of their unread messages. A partner found on both sides yields two rows.
        // For example, (5, 0) and (5, 2) are merged by the outer group by user_id, and
        // max(unreaded) keeps 2.
        StringBuilder sqlQueryBuilder = new StringBuilder();
        sqlQueryBuilder.append("select ");

        sqlQueryBuilder.append("user_id, ");
        sqlQueryBuilder.append("user.name as user_name, ");
        sqlQueryBuilder.append("user.screen_name as user_screen_name, ");
        sqlQueryBuilder.append("user.profile_image_url as user_profile_image_url, ");
        sqlQueryBuilder.append("user.protected as user_protected, ");
        sqlQueryBuilder.append("latest_message.").append(Columns._ID).append(" as latest_message_id, ");
        sqlQueryBuilder.append("latest_message.").append(Columns.TEXT).append(" as latest_message_text, ");
        sqlQueryBuilder.append("latest_message.").append(Columns.ENTITIES).append(" as latest_message_entities, ");
        sqlQueryBuilder.append("latest_message.").append(Columns.CREATED_AT).append(" as latest_message_created_at, ");

        // max is what merges the two union rows for the same partner. Because the sent side always
        // contributes 0, the received side's count wins whenever it is above 0.
        sqlQueryBuilder.append("max(unreaded) as unreaded_count ");

        sqlQueryBuilder.append("from ");
        sqlQueryBuilder.append("(");

        sqlQueryBuilder.append("select ");
        sqlQueryBuilder.append("message." + Columns.RECIPIENT_ID + " as user_id, ");
        sqlQueryBuilder.append("0 as unreaded ");
        sqlQueryBuilder.append("from ");
        sqlQueryBuilder.append(TABLE_NAME + " as message ");
        sqlQueryBuilder.append("where ");
        // @accId is a named parameter. SQLite gives every occurrence of the same name one shared
        // index, so the single argument bound in rawQuery fills all of them.
        sqlQueryBuilder.append("message." + Columns.SENDER_ID + "=@accId ");
        sqlQueryBuilder.append("group by user_id ");

        sqlQueryBuilder.append("union ");

        sqlQueryBuilder.append("select ");
        sqlQueryBuilder.append("message." + Columns.SENDER_ID + " as user_id, ");
        // A NULL readed is taken as 1, as in fetchMessages. nullif returns NULL when it is 1, and
        // count skips NULLs. So this counts received rows whose readed is neither 1 nor NULL.
        sqlQueryBuilder.append("count(nullif(1, ifnull(message." +
                Columns.READED + ", 1))) as unreaded ");
        sqlQueryBuilder.append("from ");
        sqlQueryBuilder.append(TABLE_NAME + " as message ");
        sqlQueryBuilder.append("where ");
        sqlQueryBuilder.append("message." + Columns.RECIPIENT_ID + "=@accId ");
        sqlQueryBuilder.append("group by user_id");

        sqlQueryBuilder.append(") ");

        String usersTable = "users";
        // This is an inner join, so partners without a users row produce no thread.
        sqlQueryBuilder.append("join ").append(usersTable).append(" as user ");
        sqlQueryBuilder.append("on ").append("user_id").
                append("=").append("user._id").append(" ");

        // The correlated subquery picks, for each partner, the highest message id in either
        // direction between that partner and the account. Its limit 1 means the join matches
        // exactly one message row.
        sqlQueryBuilder.append("join ").append(TABLE_NAME).append(" as latest_message ");
        sqlQueryBuilder.append("on ").append("latest_message.").append(Columns._ID).append(" in ");
        sqlQueryBuilder.append("(");
        sqlQueryBuilder.append("select ");
        sqlQueryBuilder.append("message.").append(Columns._ID).append(" from ");
        sqlQueryBuilder.append(TABLE_NAME).append(" as message ");
        sqlQueryBuilder.append("where ");
        sqlQueryBuilder.append("(");
        sqlQueryBuilder.append("message.").append(Columns.RECIPIENT_ID)
                .append("=@accId and ").append("message.")
                .append(Columns.SENDER_ID).append("=")
                .append("user_id");
        sqlQueryBuilder.append(") ");
        sqlQueryBuilder.append("or ");
        sqlQueryBuilder.append("(");
        sqlQueryBuilder.append("message.").append(Columns.RECIPIENT_ID).append("=")
                .append("user_id").append(" and ")
                .append("message.").append(Columns.SENDER_ID).append("=@accId");
        sqlQueryBuilder.append(") ");
        sqlQueryBuilder.append("order by message.").append(Columns._ID).append(" desc limit 1");
        sqlQueryBuilder.append(")");

        // Threads are listed with the conversation holding the newest message first.
        sqlQueryBuilder.append("group by ").append("user_id").append(" ");
        sqlQueryBuilder.append("order by ").append("latest_message_id").append(" desc");

        ArrayList<TwitMessagesThread> threads = new ArrayList<TwitMessagesThread>();
        Cursor cursor = null;
        try {
            // One argument is enough here because every parameter in the SQL is the same @accId.
            cursor = db.rawQuery(sqlQueryBuilder.toString(),
                    new String[]{String.valueOf(accountId)});

            int user_id_index = cursor.getColumnIndex("user_id");
            int user_name_index = cursor.getColumnIndex("user_name");
            int user_screen_name_index = cursor.getColumnIndex("user_screen_name");
            int avatar_url_index = cursor.getColumnIndex("user_profile_image_url");
            int protected_index = cursor.getColumnIndex("user_protected");

            int latest_message_id_index = cursor.getColumnIndex("latest_message_id");
            int latest_message_text_index = cursor.getColumnIndex("latest_message_text");
            int latest_message_entities_index = cursor.getColumnIndex("latest_message_entities");
            int latest_message_created_at_index = cursor.getColumnIndex("latest_message_created_at");

            int unread_count_index = cursor.getColumnIndex("unreaded_count");
            while (cursor.moveToNext()) {
                TwitMessagesThread thread = new TwitMessagesThread();

                thread.user = new TwitUser();
                thread.user.id = cursor.getLong(user_id_index);
                thread.user.name = cursor.getString(user_name_index);
                thread.user.screen_name = cursor.getString(user_screen_name_index);
                thread.user.profile_image_url = cursor.getString(avatar_url_index);
                thread.user.protected_ = cursor.getLong(protected_index) != 0;


                // The latest message gets only its id, text, entities and created time. Its
                // sender, recipient and readed fields are left as a new TwitMessage has them.
                thread.latestMessage = new TwitMessage();
                thread.latestMessage.id = cursor.getLong(latest_message_id_index);
                thread.latestMessage.text = cursor.getString(latest_message_text_index);
                thread.latestMessage.entities = EntitiesHelper.deserialize(
                        cursor.getBlob(latest_message_entities_index), true);
                thread.latestMessage.created_at =
                        cursor.getLong(latest_message_created_at_index);
                thread.unreadedCount = cursor.getInt(unread_count_index);

                threads.add(thread);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return threads;
    }

    /**
     * _ID ("_id") comes from BaseColumns. The names here serve both as table columns and as the
     * aliases the fetch queries read back.
     */
    private final static class Columns implements BaseColumns {
        private Columns() {
        }

        public static final String CREATED_AT = "created_at";
        public static final String TEXT = "text";
        public static final String SENDER_ID = "sender_id";
        public static final String RECIPIENT_ID = "recipient_id";
        public static final String ENTITIES = "entities";
        public static final String READED = "readed";
    }

}
