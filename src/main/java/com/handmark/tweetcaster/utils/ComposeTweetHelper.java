/*
 * Estimates the posted length of a tweet and checks attachment limits that depend on whether
 * photos and videos use the Twitter upload services chosen in AppPreferences. getRealTweetLength
 * charges every URL in the text a fixed LINK_LENGTH. It also adds a fixed charge for each
 * attachment sent through another service. The hasMany* checks report combinations these rules
 * treat as too many.
 */
package com.handmark.tweetcaster.utils;

import android.support.annotation.NonNull;

import com.handmark.tweetcaster.ComposeAttachment;
import com.handmark.tweetcaster.preference.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class ComposeTweetHelper {
    public static final int MAX_TWEET_LENGTH = 140;
    /**
     * Every URL counts as this many characters, whatever its real length.
     */
    public static final int LINK_LENGTH = 23;

    public static int getRealTweetLength(@NonNull final String text, @NonNull final ArrayList<ComposeAttachment> attachments) {
        int result = text.length();

        // Example: 30 characters of text containing one 20-character URL give 30 - 20 + 23 = 33.
        final ArrayList<String> urls = RegexHelper.extractUrl(text);
        for (String url : urls) {
            result -= url.length();
            result += LINK_LENGTH;
        }

        int photosCount = 0;
        int videousCount = 0;
        for (ComposeAttachment att : attachments) {
            if (att.getType() == ComposeAttachment.IMAGE) {
                photosCount++;
            } else if (att.getType() == ComposeAttachment.VIDEO) {
                videousCount++;
            }
        }
        // Photos are counted only when the photo service is not TWITTER, the value the hasTwitter*
        // checks below look for.
        if (AppPreferences.getPhotoService() != AppPreferences.TWITTER) {
            // each attached photo adds 24 characters
            result += photosCount * 24;
        }

        if (AppPreferences.getVideoService() != AppPreferences.TWITTER_VIDEO) {
            // each attached video adds 24 characters
            result += videousCount * 24;
        }

        // one character less when the text is empty
        if (text.length() == 0 && result > 0) {
            // With no text and one photo sent through another service, the result is 24 - 1 = 23.
            // With no text and no charged attachments, the result > 0 check keeps it at 0.
            result--;
        }

        return result;
    }

    private static int getPhotoAttachmentsSize(@NonNull List<ComposeAttachment> attachments) {
        int result = 0;
        for (ComposeAttachment attachment : attachments) {
            if (attachment.getType() == ComposeAttachment.IMAGE) result++;
        }
        return result;
    }

    private static int getVideoAttachmentsSize(@NonNull List<ComposeAttachment> attachments) {
        int result = 0;
        for (ComposeAttachment attachment : attachments) {
            if (attachment.getType() == ComposeAttachment.VIDEO) result++;
        }
        return result;
    }

    public static boolean hasVideoAttachments(@NonNull List<ComposeAttachment> attachments) {
        boolean hasVideo = false;
        for (ComposeAttachment attachment : attachments) {
            if (attachment.getType() == ComposeAttachment.VIDEO) {
                hasVideo = true;
                break;
            }
        }
        return hasVideo;
    }

    public static boolean hasPhotoAttachments(@NonNull List<ComposeAttachment> attachments) {
        boolean hasPhoto = false;
        for (ComposeAttachment attachment : attachments) {
            if (attachment.getType() == ComposeAttachment.IMAGE) {
                hasPhoto = true;
                break;
            }
        }
        return hasPhoto;
    }

    public static boolean hasTwitterPhotoAttachments(@NonNull List<ComposeAttachment> attachments) {
        // True only with the TWITTER photo service; with any other service, photos never make this
        // true.
        return AppPreferences.getPhotoService() == AppPreferences.TWITTER && hasPhotoAttachments(attachments);
    }

    public static boolean hasTwitterVideoAttachments(@NonNull List<ComposeAttachment> attachments) {
        return AppPreferences.getVideoService() == AppPreferences.TWITTER_VIDEO && hasVideoAttachments(attachments);
    }

    public static boolean hasTwitterAttachments(@NonNull List<ComposeAttachment> attachments) {
        return hasTwitterPhotoAttachments(attachments) || hasTwitterVideoAttachments(attachments);
    }

    /**
     * For service TWITTER, more than 4 photos is too many. For service TWITTER_VIDEO, more than 1 video is.
     */
    public static boolean hasManyTwitterPhotoAttachments(@NonNull List<ComposeAttachment> attachments) {
        return AppPreferences.getPhotoService() == AppPreferences.TWITTER &&
                getPhotoAttachmentsSize(attachments) > 4;
    }

    public static boolean hasManyTwitterVideoAttachments(@NonNull List<ComposeAttachment> attachments) {
        return AppPreferences.getVideoService() == AppPreferences.TWITTER_VIDEO &&
                getVideoAttachmentsSize(attachments) > 1;
    }

    public static boolean hasManyTwitterAttachments(@NonNull List<ComposeAttachment> attachments) {
        // Because && binds tighter than ||, it is also too many when Twitter photos and Twitter
        // videos are attached together, for example one of each.
        return hasManyTwitterPhotoAttachments(attachments) || hasManyTwitterVideoAttachments(attachments) ||
                hasTwitterPhotoAttachments(attachments) && hasTwitterVideoAttachments(attachments);
    }
}
