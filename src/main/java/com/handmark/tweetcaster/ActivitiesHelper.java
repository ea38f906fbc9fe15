/*
 * Builds Intents for the app's screens, choosing between the tablet UI activities and the phone
 * activities by reading AppPreferences.isTabletUI() on every call. The compose helpers all start
 * from one base Intent and stack string-keyed extras onto it: account id, text, image, mention,
 * reply id or quote id. Longer overloads delegate to shorter ones, so each extra is added in one
 * place. Because the preference is read per call, a change of UI mode takes effect on the next
 * Intent built.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.TwitStatus;

import java.util.ArrayList;

public class ActivitiesHelper {

    /**
     * Opens the tablet explore screen or the phone search screen; unlike the result helpers below,
     * it sets no extras.
     */
    public static Intent getOpenSearchIntent(Context context) {
        return new Intent(context, AppPreferences.isTabletUI() ? com.handmark.tweetcaster.tabletui.ExploreActivity.class : SearchActivity.class);
    }

    public static Intent getOpenSearchResultsIntent(Context context, String keyword) {
        return AppPreferences.isTabletUI() ? com.handmark.tweetcaster.tabletui.SearchResultActivity.getOpenSearchIntent(context, keyword) :
                com.handmark.tweetcaster.SearchResultActivity.getOpenSearchIntent(context, keyword);
    }

    public static Intent getOpenAccountSearchResults(Context context, String query, long accountId) {
        return AppPreferences.isTabletUI() ?
                com.handmark.tweetcaster.tabletui.SearchResultActivity.getOpenAccountSearchIntent(context, query, accountId) :
                com.handmark.tweetcaster.SearchResultActivity.getOpenAccountSearchIntent(context, query, accountId);
    }

    public static Intent getOpenUserSearchResults(Context context, String query, String accountName) {
        return AppPreferences.isTabletUI() ?
                com.handmark.tweetcaster.tabletui.SearchResultActivity.getOpenUserSearchIntent(context, query, accountName) :
                com.handmark.tweetcaster.SearchResultActivity.getOpenUserSearchIntent(context, query, accountName);
    }

    public static Intent getOpenProfileIntent(Context context, String name) {
        return AppPreferences.isTabletUI() ?
                com.handmark.tweetcaster.tabletui.ProfileActivity.getOpenIntent(context, name) :
                com.handmark.tweetcaster.ProfileActivity.getOpenIntent(context, name);
    }


    /**
     * Passes 0 as the account extra id, and the next overload then forwards a tweet id of 0 as
     * well; the target activities' getOpenIntent decides what those zeros mean.
     */
    public static Intent getOpenMainActivityIntent(Context context) {
        return getOpenMainActivityIntent(context, 0);
    }

    public static Intent getOpenMainActivityIntent(Context context, long accountExtraId) {
        return getOpenMainActivityIntent(context, accountExtraId, 0);
    }

    public static Intent getOpenMainActivityIntent(Context context, long accountExtraId, long tweetId) {
        return AppPreferences.isTabletUI() ?
                com.handmark.tweetcaster.tabletui.FirstActivity.getOpenIntent(context, accountExtraId, tweetId) :
                com.handmark.tweetcaster.TimelineActivity.getOpenIntent(context, accountExtraId, tweetId);
    }

    /**
     * Builds the template half of a template and fill-in pair: the template carries the account,
     * and getViewTweetActivityIntentFillIn carries only the status id. Each half reads the UI mode
     * on its own, so if the mode changes between the two calls, the halves come from different
     * activities' helpers.
     */
    public static Intent getViewTweetActivityIntentTemplate(Context context, long accountExtraId) {
        return AppPreferences.isTabletUI() ? com.handmark.tweetcaster.tabletui.FirstActivity.getTemplateIntent(context, accountExtraId) :
                com.handmark.tweetcaster.TweetDetailsActivity.getTemplateIntent(context, accountExtraId);
    }

    /**
     * Carries only the status id, so it is only complete once merged with a template built for the
     * same UI mode.
     */
    public static Intent getViewTweetActivityIntentFillIn(long statusId) {
        return AppPreferences.isTabletUI() ? com.handmark.tweetcaster.tabletui.FirstActivity.getFillInIntent(statusId) :
                com.handmark.tweetcaster.TweetDetailsActivity.getFillInIntent(statusId);
    }

    /**
     * Base of every compose overload; since putExtra returns the same Intent, the overloads below
     * hand back this Intent with their extras added.
     */
    public static Intent getOpenComposeIntent(Context context) {
        return new Intent(context, AppPreferences.isTabletUI() ? com.handmark.tweetcaster.tabletui.ComposeActivity.class : com.handmark.tweetcaster.ComposeActivity.class);
    }

    public static Intent getOpenComposeIntent(Context context, long accountExtraId) {
        return getOpenComposeIntent(context).putExtra("com.handmark.tweetcaster.account_id", accountExtraId);
    }

    public static Intent getOpenComposeIntent(Context context, String text) {
        return getOpenComposeIntent(context).putExtra("com.handmark.tweetcaster.text", text);
    }

    /**
     * Chains through the text overload, so the result carries both the text extra and the image
     * extra.
     */
    public static Intent getOpenComposeIntent(Context context, String text, Uri imageUri) {
        return getOpenComposeIntent(context, text).putExtra("com.handmark.tweetcaster.image", imageUri);
    }

    public static Intent getOpenComposeDraftsIntent(Context context) {
        return getOpenComposeIntent(context).putExtra("com.handmark.tweetcaster.open_drafts", true);
    }

    public static Intent getOpenComposeMentionIntent(Context context, String userName) {
        return getOpenComposeIntent(context).putExtra("com.handmark.tweetcaster.mention", userName);
    }

    /**
     * Reads both status.id and status.user.screen_name, so the status passed in needs a user.
     */
    public static Intent getOpenComposeQuoteIntent(Context context, TwitStatus status) {
        return getOpenComposeIntent(context).putExtra("com.handmark.tweetcaster.quote_status_id", status.id)
                .putExtra("com.handmark.tweetcaster.quote_user_name", status.user.screen_name);
    }

    /**
     * Stores a single mention as a String under the "mention" key; the list overload below uses a
     * separate "mentions" key, so the compose screen can tell the two forms apart.
     */
    public static Intent getOpenComposeReplyIntent(Context context, long statusId, String mention) {
        return getOpenComposeIntent(context).putExtra("com.handmark.tweetcaster.reply_status_id",
                statusId).putExtra("com.handmark.tweetcaster.mention", mention);
    }

    /**
     * Puts the ArrayList under "mentions", next to the reply status id.
     */
    public static Intent getOpenComposeReplyIntent(Context context, long statusId, ArrayList<String> mentions) {
        return getOpenComposeIntent(context).putExtra("com.handmark.tweetcaster.reply_status_id",
                statusId).putExtra("com.handmark.tweetcaster.mentions", mentions);
    }

    /**
     * Adds the account extra on top of the reply extras; for example (ctx, 5, 42, "bob") yields
     * account_id 5, reply_status_id 42 and mention "bob".
     */
    public static Intent getOpenComposeReplyIntent(Context context, long accountExtraId, long statusId, String mention) {
        return getOpenComposeReplyIntent(context, statusId, mention).putExtra("com.handmark.tweetcaster.account_id", accountExtraId);
    }

    /**
     * Same layering as the account overload, adding the prefilled text after the reply and mention
     * extras.
     */
    public static Intent getOpenComposeReplyIntent(Context context, long statusId, String mention, String text) {
        return getOpenComposeReplyIntent(context, statusId, mention).putExtra("com.handmark.tweetcaster.text", text);
    }

}
