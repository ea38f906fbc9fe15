package com.handmark.tweetcaster;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Content Provider that supplies screen name search suggestions
 *
 */
public class TweetcasterSearchProvider extends ContentProvider {
    
	public static String AUTHORITY = "com.handmark.tweetcaster.TweetcasterSearch";
	
	
    // uri matchers
    private static final int SEARCH_SUGGEST = 0;
    private static final int SHORTCUT_REFRESH = 1;
    private static final UriMatcher sURIMatcher = buildUriMatcher();

    /**
     * Builds up a UriMatcher for search suggestion and shortcut refresh queries.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // to get suggestions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // The form with a trailing segment carries the typed text as its last path segment.
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        // to refresh a shortcut
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
        
        return matcher;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
    	
        // No setup is needed here. Screen names are read from Tweetcaster.kernel on each query.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        // The following arguments are not used by this content provider:
        // selection, selectionArgs, sortOrder.
        // ensure they are empty
        if (!TextUtils.isEmpty(selection)) {
            throw new IllegalArgumentException("selection not allowed for " + uri);
        }
        if (selectionArgs != null && selectionArgs.length != 0) {
            throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            throw new IllegalArgumentException("sortOrder not allowed for " + uri);
        }

        // figure out the uri requested and handle that
        Cursor cursor;
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                String query = null;
                // For .../search_suggest_query/@jo the segments are [search_suggest_query, @jo],
                // so more than one segment means text was typed.
                if (uri.getPathSegments().size() > 1) {
                    query = uri.getLastPathSegment().toLowerCase();
                }
                cursor = getSuggestions(query, projection);
                break;
            case SHORTCUT_REFRESH:
                String shortcutId = null;
                if (uri.getPathSegments().size() > 1) {
                    shortcutId = uri.getLastPathSegment();
                }
                cursor = refreshShortcut(shortcutId, projection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return cursor;
    }

    private static final String[] COLUMNS = {
            "_id",  // must include this column
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA
    };

 
    /**
     * Returns a Cursor with the known screen names matching an "@" query.
     *
     * @param query   The search query substring (may be null).
     * @param columns The set of columns to include in the suggestion (ignored by this
     *                implementation).
     * @return A cursor with one row per matching screen name.
     */
    private Cursor getSuggestions(String query, String[] columns) {
        String filter;

        // A null query becomes "". That does not start with "@", so it yields an empty cursor.
        if (query == null) filter = ""; else filter = query.toLowerCase();

        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        
		// Before the kernel exists, the result is an empty cursor rather than an error.
		if (Tweetcaster.kernel!=null)
        if (filter.startsWith("@")) {
			
	    	// The id only grows for rows actually added, so _id runs 0, 1, 2 and stays unique
	    	// within the cursor.
	    	long i = 0;
	    	for (String name:Tweetcaster.kernel.screennames) {
				name = "@"+name;
				 // A lone "@" lists every known name. Otherwise the "@"-prefixed name must start
				 // with the filter, so "@jo" matches john as @john.
				 if (filter.equals("@") || name.startsWith(filter))
				 	cursor.addRow(columnValuesOfWord(i++, name));		
			}
		}
        return cursor;
    }

    /**
     * Creates a new row for a cursor.
     *
     * @param id the id of the row
     * @param word the screen name for the suggestion
     * @return the row of data
     */
    private Object[] columnValuesOfWord(long id, String word) {
        return new Object[] {
                id,                            // _ID
                word,                          // SUGGEST_COLUMN_TEXT_1
                "",     // SUGGEST_COLUMN_TEXT_2
                word                           // SUGGEST_COLUMN_INTENT_DATA
            };
    }

    /**
     * Handles requests to refresh a particular shortcut; shortcuts are not supported.
     *
     * @param shortcutId The shortcut to refresh.
     * @param columns The set of columns to include in the suggestion.
     * @return always null.
     */
    private Cursor refreshShortcut(String shortcutId, String[] columns) {
    	return null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case SHORTCUT_REFRESH:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /**
     * This content provider does not support this method.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    /**
     * This content provider does not support this method.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * This content provider does not support this method.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

}
