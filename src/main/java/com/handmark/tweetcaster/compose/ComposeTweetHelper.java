/*
 * Counts a tweet's length as the service sees it and checks which attachment mixes are too many
 * for the Twitter photo and video services. getRealTweetLength replaces each found URL's length
 * with a fixed link length and adds one link per attachment group, with photos and videos each
 * counted as one link when Twitter hosts them. The has... checks look at attachment types and at
 * the photo and video service chosen in ServicesHelper.
 */
package com.handmark.tweetcaster.compose;

import com.handmark.services.ServicesHelper;
import com.handmark.services.fileHosting.Service;
import com.handmark.utils.RegexHelper;

import java.util.ArrayList;
import java.util.List;

public class ComposeTweetHelper {
    /**
     * Limit the caller compares the result of getRealTweetLength against.
     */
    public final static int MAX_TWEET_LENGTH = 140;

    /**
     * Length every URL counts as, whatever its real length; https links count one more.
     */
    public final static int LINK_LENGTH = 22;

    public static int getRealTweetLength(String text, ArrayList<Attachment> attachments) {
        int twitLength = text.length();

        ArrayList<String> urls = RegexHelper.extractUrl(text);
        for(String url : urls){
            twitLength -= url.length();
            twitLength += LINK_LENGTH;
            twitLength += url.startsWith("https") ? 1 : 0;
        }

        int photoLength = 0;
        int videoLength = 0;
        
        for (Attachment att : attachments) {
            if (att.getType() == Attachment.IMAGE) {
                photoLength++;
            } else if (att.getType() == Attachment.VIDEO) {
            	videoLength++;
            }
        }

        // With Twitter hosting, any number of photos count as one link, and the same holds for
        // videos below; other services count one link per attachment.
        if (ServicesHelper.getPhotoServiceService() == Service.TWITTER && photoLength > 1) {
            photoLength = 1;
        }
        
        if (ServicesHelper.getVideoServiceService() == Service.TWITTER_VIDEO && videoLength > 1) {
        	videoLength = 1;
        }

        // Each counted attachment adds a link plus one separating space: two Twitter-hosted photos
        // add 23.
        twitLength += (photoLength + videoLength) * (LINK_LENGTH + 1);
        // With no text there is no separating space before the first link, so one photo alone
        // counts 22.
        if (text.length() == 0 && twitLength > 0) {
            twitLength--;
        }

        return twitLength;
    }

    private static int getPhotoAttachmentsSize(List<Attachment> attachments) {
        int result = 0;
        
        for (Attachment attachment : attachments) {
            if (attachment.getType() == Attachment.IMAGE) {
                result++;
            }
        }
        
        return result;
    }
    
    /** Вернет количество видео аттачей */
    private static int getVideoAttachmentsSize(List<Attachment> attachments) {
        int result = 0;
        
        for (Attachment attachment : attachments) {
            if (attachment.getType() == Attachment.VIDEO) {
                result++;
            }
        }
        
        return result;
    }
    
    public static boolean hasVideoAttachments(List<Attachment> attachments) {
    	
        for (Attachment attachment : attachments) {
            if (attachment.getType() == Attachment.VIDEO) {
                return true;
            }
        }
        
        return false;
    }
    
    public static boolean hasPhotoAttachments(List<Attachment> attachments) {
    	
        for (Attachment attachment : attachments) {
            if (attachment.getType() == Attachment.IMAGE) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * True only if the photo service is Twitter and at least one image is attached.
     */
    public static boolean hasTwitterPhotoAttachments(List<Attachment> attachments) {
    	return (ServicesHelper.getPhotoServiceService() == Service.TWITTER && hasPhotoAttachments(attachments));
	}
    
    /**
     * True only if the video service is Twitter video and at least one video is attached.
     */
    public static boolean hasTwitterVideoAttachments(List<Attachment> attachments) {
    	return (ServicesHelper.getVideoServiceService() == Service.TWITTER_VIDEO && hasVideoAttachments(attachments));
	}
    
    public static boolean hasTwitterAttachments(List<Attachment> attachments) {
    	return hasTwitterPhotoAttachments(attachments) || hasTwitterVideoAttachments(attachments);
	}
    
    /**
     * Check total photo attachments count when photos are hosted on Twitter
     * 
     * @return true if now we have too many attachments
     * */
    public static boolean hasManyTwitterPhotoAttachments(List<Attachment> attachments) {
    	// More than four images is too many when Twitter hosts photos.
    	return ServicesHelper.getPhotoServiceService() == Service.TWITTER && getPhotoAttachmentsSize(attachments) > 4;
    }
    
    /**
     * Check total video attachments count when videos are hosted on Twitter
     * 
     * @return true if we have many video attachments
     * */
    public static boolean hasManyTwitterVideoAttachments(List<Attachment> attachments) {
    	// More than one video is too many when Twitter hosts videos.
    	return ServicesHelper.getVideoServiceService() == Service.TWITTER_VIDEO && getVideoAttachmentsSize(attachments) > 1;
    }
    
    public static boolean hasManyTwitterAttachments(List<Attachment> attachments){
    	/*
    	 * Photo and video attachments together on Twitter are also counted as too many
    	 */
    	final boolean hasTwitterAttachments = hasTwitterPhotoAttachments(attachments)
				&& hasTwitterVideoAttachments(attachments);
    	// True for over four Twitter photos, over one Twitter video, or any Twitter-hosted photo
    	// and video together.
    	return hasManyTwitterPhotoAttachments(attachments)
    			|| hasManyTwitterVideoAttachments(attachments)
				|| hasTwitterAttachments;
    }
    
}
