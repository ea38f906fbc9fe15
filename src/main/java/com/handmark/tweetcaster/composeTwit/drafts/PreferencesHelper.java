/*
 * Stores drafts in the default shared preferences, each under its own number. One entry holds the
 * list of draft numbers as a single string, newest first. Each draft's text, date, photo URIs,
 * video URIs and optional reply id are stored under a key prefix followed by that number. Reading
 * rebuilds Draft objects from these keys. Adding takes the next number and puts it at the front of
 * the list. Deleting by list position removes the number and all of its keys in one commit.
 */
package com.handmark.tweetcaster.composeTwit.drafts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.handmark.tweetcaster.composeTwit.attachments.Attachment;
import com.handmark.tweetcaster.composeTwit.attachments.PhotoAttachment;
import com.handmark.tweetcaster.composeTwit.attachments.VideoAttachment;
import com.handmark.utils.Helper;

import java.util.ArrayList;

class PreferencesHelper {
    /**
     * Holds the number list; per-draft keys are a prefix plus the number, for example "Draft3" and
     * "DraftDate3" for draft 3.
     */
    private static final String DRAFT_LIST = "DraftList";
    private static final String DRAFT = "Draft";
    private static final String DRAFT_PHOTO = "DraftPhoto";
    private static final String DRAFT_DATE = "DraftDate";
    private static final String DRAFT_VIDEO = "DraftVideo";
    private static final String DRAFT_REPLY = "DraftReply";
    private final SharedPreferences preferences;
    private final ContentResolver resolver;

    public PreferencesHelper( Context context ) {
        preferences = PreferenceManager.getDefaultSharedPreferences( context );
        resolver = context.getContentResolver();
    }

    /**
     * Drafts come back in stored list order, which is newest first because addDraft inserts at the
     * front, so positions here match the positions deleteDraftFromPreferences expects.
     */
    public ArrayList< Draft > getDraftsList() {
        ArrayList< Draft > draftList = new ArrayList< Draft >();
        ArrayList< String > draftsNumbersList = getDraftsNumbersList();
        for ( String n : draftsNumbersList ) {
            draftList.add( getDraft( n ) );
        }
        return draftList;
    }

    private ArrayList< String > getDraftsNumbersList() {
        return Helper.getArrayList( preferences.getString( DRAFT_LIST, "" ) );
    }

    /**
     * A missing key gives empty text or date 0. The reply id is set only when its key exists, so
     * drafts saved without one stay non-replies.
     */
    private Draft getDraft( String n ) {
        String text = preferences.getString( DRAFT + n, "" );
        long date = preferences.getLong( DRAFT_DATE + n, 0 );
        ArrayList< Attachment > attachments = getAttachments( n );
        Draft draft = new Draft( text, attachments, date );
        String reply = preferences.getString( DRAFT_REPLY + n, null );
        if ( reply != null ) {
            draft.setReplyStatusId( reply );
        }
        return draft;
    }

    /**
     * All photos are placed before all videos, so the original order of mixed attachments is not
     * kept across a save and load.
     */
    private ArrayList< Attachment > getAttachments( String n ) {
        ArrayList< Uri > photo_uris = createUrisListFromPreference( DRAFT_PHOTO, n );
        ArrayList< Uri > video_uris = createUrisListFromPreference( DRAFT_VIDEO, n );
        ArrayList< Attachment > attachments = new ArrayList< Attachment >();
        for ( Uri uri : photo_uris ) {
            attachments.add( new PhotoAttachment( uri, resolver ) );
        }
        for ( Uri uri : video_uris ) {
            attachments.add( new VideoAttachment( uri, resolver ) );
        }
        return attachments;
    }

    private ArrayList< Uri > createUrisListFromPreference( String pref_name, String n ) {
        return Helper.stringToUriList( preferences.getString( pref_name + n, "" ) );
    }

    /**
     * An out-of-range position makes the ArrayList remove throw before any key is edited, so
     * nothing is written.
     */
    public void deleteDraftFromPreferences( int position ) {
        ArrayList< String > drafts_numbers_list = getDraftsNumbersList();
        String n = drafts_numbers_list.remove( position );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString( DRAFT_LIST, Helper.getString( drafts_numbers_list ) );
        editor.remove( DRAFT + n );
        editor.remove( DRAFT_DATE + n );
        editor.remove( DRAFT_PHOTO + n );
        editor.remove( DRAFT_VIDEO + n );
        editor.remove( DRAFT_REPLY + n );
        editor.commit();
    }

    public void addDraft( Draft draft ) {
        ArrayList< String > drafts_numbers_list = getDraftsNumbersList();
        // The new number is the front number plus one, and an empty list starts at 1. For example,
        // list "4,3,1" gives 5. After deleting the front draft 4, the next draft reuses 4; its old
        // keys were already removed. A non-numeric front entry makes Integer.valueOf throw.
        int new_number = 0;
        if ( drafts_numbers_list.size() != 0 )
            new_number = Integer.valueOf( drafts_numbers_list.get( 0 ) );
        new_number++;
        drafts_numbers_list.add( 0, "" + new_number );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString( DRAFT_LIST, Helper.getString( drafts_numbers_list ) );
        editor.putString( DRAFT + new_number, draft.getText() );
        editor.putLong( DRAFT_DATE + new_number, draft.getCreatedTime() );
        ArrayList< Uri > photos = getAttachmentsUrisByType( draft.getAttachments(), PhotoAttachment.class );
        ArrayList< Uri > videos = getAttachmentsUrisByType( draft.getAttachments(), VideoAttachment.class );
        editor.putString( DRAFT_PHOTO + new_number, Helper.uriListToString( photos ) );
        editor.putString( DRAFT_VIDEO + new_number, Helper.uriListToString( videos ) );
        // No reply key is written for non-replies, so getDraft finds null and leaves the reply
        // unset.
        if ( draft.isReply() ) {
            editor.putString( DRAFT_REPLY + new_number, draft.getReplyStatusId() );
        }
        // The list and all of the draft's keys are written together in one synchronous commit.
        editor.commit();
    }

    private ArrayList< Uri > getAttachmentsUrisByType( ArrayList< Attachment > attachments, Class< ? extends
            Attachment > typeClass ) {
        ArrayList< Uri > attachmentsUrisList = new ArrayList< Uri >();
        for ( Attachment attachment : attachments ) {
            // isInstance also matches subclasses of the requested type.
            if ( typeClass.isInstance( attachment ) ) {
                attachmentsUrisList.add( attachment.getUri() );
            }
        }
        return attachmentsUrisList;
    }

    /**
     * Removes the keys of every number in the list and then the list itself; keys under numbers
     * not in the list are left in place.
     */
    public void clearDrafts() {
        ArrayList< String > draftsNumbersList = getDraftsNumbersList();
        SharedPreferences.Editor editor = preferences.edit();
        for ( String n : draftsNumbersList ) {
            editor.remove( DRAFT + n );
            editor.remove( DRAFT_DATE + n );
            editor.remove( DRAFT_PHOTO + n );
            editor.remove( DRAFT_VIDEO + n );
            editor.remove( DRAFT_REPLY + n );
        }
        editor.remove( DRAFT_LIST );
        editor.commit();
    }
}
