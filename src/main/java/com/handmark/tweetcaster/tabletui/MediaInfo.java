/*
 * Classifies links by service and media type, builds preview, full-size and embed addresses for
 * known media hosts, and scrapes page metadata for other links. getService picks a SERVICE_* id
 * from substring tests on the URL, and getMedia passes the URL to the matching getMediaXxx helper,
 * which fills an ItemMedia. For plain site links, getMediaSite returns a stub that loadSite later
 * fills over the network. loadSite calls parseUrl to inspect one redirect, getMap to read the page
 * head through getData, and getMedia again when the redirect target is itself media. Everything is
 * static, and the network methods block, so they should run off the UI thread.
 */
package com.handmark.tweetcaster.tabletui;

import android.text.Html;

import com.handmark.utils.Helper;
import com.handmark.utils.ThumbHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A static utility class; nothing in it holds per-instance state, and the compiled Pattern
 * constants are shared read-only by every caller.
 */
public class MediaInfo {

    /**
     * MEDIA_TYPE_ALL has no case of its own in getService's switch, so passing it runs the default
     * branch, which tries every service and falls back to SERVICE_UNKNOWN instead of -1.
     */
    public static final int MEDIA_TYPE_ALL    = -1;
    public static final int MEDIA_TYPE_IMAGE  = 0;
    public static final int MEDIA_TYPE_VIDEO  = 1;
    public static final int MEDIA_TYPE_IMAGE_VIDEO = 2;
    public static final int MEDIA_TYPE_SITE  = 3;

    /**
     * These ids are the values getService returns and ItemMedia.service holds; getMedia's switch
     * must have a case for each one that should produce an ItemMedia.
     */
    public static final int SERVICE_UNKNOWN    = 0;
    public static final int SERVICE_TWITPIC    = 1;
    public static final int SERVICE_YFROG      = 2;
    public static final int SERVICE_PLIXI      = 3;
    public static final int SERVICE_YOUTUBE    = 4;
    public static final int SERVICE_TWITVID    = 5;
    public static final int SERVICE_DIRECT_IMAGE    = 6;
    public static final int SERVICE_TWITGOO   = 7;
    public static final int SERVICE_FLICKR     = 8;
    public static final int SERVICE_INSTAGRAM  = 9;
    public static final int SERVICE_IMGLY      = 10;
    public static final int SERVICE_OWLY       = 11;
    public static final int SERVICE_MOBY       = 12;
    public static final int SERVICE_VIAME      = 13;
    public static final int SERVICE_IMGUR      = 14;
    public static final int SERVICE_SPICKR     = 15;
    public static final int SERVICE_CAMPLUS    = 16;
    public static final int SERVICE_TWITRPIX   = 17;
    public static final int SERVICE_MOLOME     = 18;
    public static final int SERVICE_TWITTER     = 19;
    public static final int SERVICE_UNTAPPD     = 20;

    /**
     * Plain holder for one resolved link. Service helpers fill source, service, type and some of
     * the preview, url and embeded fields; only loadSite sets title, description and site.
     */
    public static class ItemMedia{

        public String source;
        public int service;
        /**
         * Stays -1 when a helper cannot work out a type, for example a yfrog link whose last
         * character is not in the helper's switch.
         */
        public int type = -1;
        public String preview;
        /**
         * Only some services set a separate small preview; elsewhere it stays null and callers
         * have only preview.
         */
        public String previewSmall;
        public String url;
        /**
         * Set only by the video helpers (YouTube, Twitvid) and holds an embeddable player address
         * instead of a direct media url.
         */
        public String embeded;
        public String title;
        public String description;
        /**
         * Filled by loadSite from parseUrl: the redirect Location when the link answered 301/302,
         * otherwise the link itself.
         */
        public String site;

    }

    /**
     * Result of one getData fetch. type becomes MEDIA_TYPE_IMAGE when the response Content-Type
     * names an image, and text is left null in that case. text holds the page up to its head end,
     * or stays null when the request failed or returned another status.
     */
    public static class ItemAnswer{
        public int type;
        public String text;
        /**
         * True once a charset came from the response header or was passed in. getMap uses false as
         * its cue to look for a meta charset tag and fetch the page again.
         */
        public boolean isCharsetDefine = false;
    }

    /**
     * Returns null when getService finds no service (-1) or when the chosen helper rejects the
     * URL. media_url is used only for SERVICE_TWITTER, and fullText is only passed through to
     * getService.
     */
    public static ItemMedia getMedia(String url,String media_url, int type, String fullText) {
        ItemMedia im = null;
        int service = getService(url, type, fullText);
        // -1 means no rule matched for the requested type. For example, a plain article link with
        // MEDIA_TYPE_IMAGE gives -1, and the method returns null without calling any helper.
        if(service != -1){
	        switch (service){
	            case SERVICE_TWITPIC:
	                im =  getMediaTwitpic(url);
	                break;
	            case SERVICE_YFROG:
	                im =  getMediaYfrog(url);
	                break;
	            case SERVICE_TWITGOO:
	                im =  getMediaTwitgoo(url);
	                break;
	            case SERVICE_PLIXI:
	                im =  getMediaPlixi(url);
	                break;
	            case SERVICE_FLICKR:
	                im =  getMediaFlickr(url);
	                break;
	            case SERVICE_DIRECT_IMAGE:
	                im =  getMediaDirectImage(url);
	                break;
	            case SERVICE_YOUTUBE:
	                im =  getMediaYoutube(url);
	                break;
	            case SERVICE_TWITVID:
	                im =  getMediaTwitvid(url);
	                break;
	            case SERVICE_INSTAGRAM:
	                im =  getMediaInstagram(url);
	                break;
	            case SERVICE_IMGLY:
	                im =  getMediaImgly(url);
	                break;
	            case SERVICE_OWLY:
	                im =  getMediaOwly(url);
	                break;
	            case SERVICE_VIAME:
	                im =  getMediaViame(url);
	                break;
	            case SERVICE_MOBY:
	                im =  getMediaMoby(url);
	                break;
	            case SERVICE_IMGUR:
	                im =  getMediaImgur(url);
	                break;
	            case SERVICE_SPICKR:
	                im =  getMediaSpickr(url);
	                break;
	            case SERVICE_CAMPLUS:
	                im =  getMediaCamplus(url);
	                break;
	            case SERVICE_TWITRPIX:
	            	im =  getMediaTwitrpix(url);
	            	break;
	            case SERVICE_MOLOME:
	            	im =  getMediaMolome(url);
	            	break;
	            case SERVICE_TWITTER:
	            	im =  getMediaTwitter(url, media_url);
	            	break;
	            case SERVICE_UNTAPPD:
	            	im =  getMediaUntappd(url);
	            	break;
	            case SERVICE_UNKNOWN:
	            	if(url.contains("https://")){
	            		im = new ItemMedia();
	            		im.source = url;
	            	}else{
	            		im = getMediaSite(url);
	            	}
	                break;
	        }
        }
        return im;
    }

    /**
     * Returns a SERVICE_* id or -1. The branch is chosen by type, and within a branch the tests
     * run in order and the first match wins, so a URL that matches two rules gets the earlier
     * service.
     */
    static public int getService(String url, int type, String fullText){
    	int result = -1;
    	switch (type){
    		// Image-only branch: video hosts are never tested here, so a YouTube watch link
    		// returns -1.
    		case MEDIA_TYPE_IMAGE:
    			if(url.contains("twitpic.com/")) {
                    result = SERVICE_TWITPIC;
                }else if(url.contains("yfrog.")) {
                    result = SERVICE_YFROG;
                }else if (ThumbHelper.isPicTwitterComExpandedUrl(url)) {
                    result = SERVICE_TWITTER;
                }else if(url.contains("twitgoo.com/")) {
                    result = SERVICE_TWITGOO;
                }else if(url.contains("plixi.com/") || url.contains("lockerz.com/s/") ) {
                    result = SERVICE_PLIXI;
                }else if(isFlickr(url)) {
                    result = SERVICE_FLICKR;
                }else if(url.contains("instagr.am/p/")) {
                    result = SERVICE_INSTAGRAM;
                }else if(url.contains("instagram.com/p/")) {
                    result = SERVICE_INSTAGRAM;
                }else if(url.contains("img.ly/")) {
                    result = SERVICE_IMGLY;
                }else if(url.contains("ow.ly/i/")) {
                    result = SERVICE_OWLY;
                }else if(url.contains("moby.to/")) {
                    result = SERVICE_MOBY;
                }else if(url.contains("via.me/-")) {
                    result = SERVICE_VIAME;
                }else if(url.contains("imgur.com/")) {
                    result = SERVICE_IMGUR;
                }else if(url.contains("spic.kr/")) {
                    result = SERVICE_SPICKR;
                }else if(url.contains("twitrpix.com/")) {
                    result = SERVICE_TWITRPIX;
                }else if(url.contains("campl.us/")) {
                    result = SERVICE_CAMPLUS;
                }else if(url.contains("molo.me/")) {
                    result = SERVICE_MOLOME;
                }else if (url.indexOf(".jpg", url.length() - 4) != -1
                            || url.indexOf(".png", url.length() - 4) != -1
                            || url.indexOf(".gif", url.length() - 4) != -1) {
                    // Reached when the URL ends in ".jpg", ".png" or ".gif". indexOf starting at
                    // length-4 finds the suffix only at the very end, for example "a/b.png"
                    // (length 7) gives indexOf(".png", 3) = 3. The test is case-sensitive, so
                    // ".JPG" does not match.
                    result = SERVICE_DIRECT_IMAGE;
                }else{
                	// An Untappd short link counts as an image only when the surrounding text
                	// carries the "#photo" tag; otherwise the result stays -1.
                	if(url.contains("http://untp.it/") && fullText.contains("#photo")) {
                        result = SERVICE_UNTAPPD;
                    }
                }
    			break;
    		// Video-only branch: a YouTube link needs "v=" as well as the long host, while the
    		// short host matches on its own. && binds tighter than ||, so the test reads (long
    		// host and "v=") or short host.
    		case MEDIA_TYPE_VIDEO:
    			// For example, a watch link with "?v=" matches, but a YouTube channel page without
    			// "v=" falls through to -1.
    			if(url.contains("youtube.com/") && url.contains("v=") || url.contains("youtu.be/") ) {
                    result = SERVICE_YOUTUBE;
                }else if(url.contains("twitvid.com/")) {
                    result = SERVICE_TWITVID;
                }else if(url.contains("telly.com/")) {
                    result = SERVICE_TWITVID;
                }
    			break;
    		// Same order as the image branch, with the video hosts tested after molo.me and before
    		// the direct-image suffix check.
    		case MEDIA_TYPE_IMAGE_VIDEO:
    			if(url.contains("twitpic.com/")) {
                    result = SERVICE_TWITPIC;
                }else if(url.contains("yfrog.")) {
                    result = SERVICE_YFROG;
                }else if (ThumbHelper.isPicTwitterComExpandedUrl(url)) {
                    result = SERVICE_TWITTER;
                }else if(url.contains("twitgoo.com/")) {
                    result = SERVICE_TWITGOO;
                }else if(url.contains("plixi.com/") || url.contains("lockerz.com/s/") ) {
                    result = SERVICE_PLIXI;
                }else if(isFlickr(url)) {
                    result = SERVICE_FLICKR;
                }else if(url.contains("instagr.am/p/")) {
                    result = SERVICE_INSTAGRAM;
                }else if(url.contains("instagram.com/p/")) {
                    result = SERVICE_INSTAGRAM;
                }else if(url.contains("img.ly/")) {
                    result = SERVICE_IMGLY;
                }else if(url.contains("ow.ly/i/")) {
                    result = SERVICE_OWLY;
                }else if(url.contains("moby.to/")) {
                    result = SERVICE_MOBY;
                }else if(url.contains("via.me/-")) {
                    result = SERVICE_VIAME;
                }else if(url.contains("imgur.com/")) {
                    result = SERVICE_IMGUR;
                }else if(url.contains("spic.kr/")) {
                    result = SERVICE_SPICKR;
                }else if(url.contains("twitrpix.com/")) {
                    result = SERVICE_TWITRPIX;
                }else if(url.contains("campl.us/")) {
                    result = SERVICE_CAMPLUS;
                }else if(url.contains("molo.me/")) {
                    result = SERVICE_MOLOME;
                }else if(url.contains("youtube.com/") && url.contains("v=") || url.contains("youtu.be/") ) {
	                // Video hosts come after every image host, so a URL holding both kinds of
	                // marker resolves to the image service.
	                result = SERVICE_YOUTUBE;
	            }else if(url.contains("twitvid.com/")) {
	                result = SERVICE_TWITVID;
	            }else if(url.contains("telly.com/")) {
	                result = SERVICE_TWITVID;
                }else if (url.indexOf(".jpg", url.length() - 4) != -1
                        || url.indexOf(".png", url.length() - 4) != -1
                        || url.indexOf(".gif", url.length() - 4) != -1) {
                    result = SERVICE_DIRECT_IMAGE;
                }else{
                	if(url.contains("http://untp.it/") && fullText.contains("#photo")) {
                        result = SERVICE_UNTAPPD;
                    }
                }
    			break;
    		// Returns SERVICE_UNKNOWN only when the URL matches none of the listed media markers,
    		// and -1 otherwise. getMedia then sends such links to getMediaSite or gives them the
    		// bare https stub.
    		case MEDIA_TYPE_SITE:
    			// Each condition rules out one media marker. The Untappd clause rules the link out
    			// only when the text is non-null and contains "#photo"; a null fullText keeps the
    			// link a site.
    			if( !url.contains("twitpic.com/") 
    					&& !url.contains("yfrog.") 
    					&& !url.contains("spic.kr")
    					&& !url.contains("campl.us")
    					&& !url.contains("plixi.com/") && !url.contains("lockerz.com/s/")  
    					&& !url.contains("twitrpix.com")
    					&& !url.contains("molo.me")
    					&& !(url.contains("youtube.com/") && url.contains("v=") ) && !url.contains("youtu.be/") 
    					&& !url.contains("twitvid.com/")  
    					&& !url.contains("telly.com/")
    					
	                    && !url.contains("instagr.am/p/")
	                    && !url.contains("instagram.com/p/")
	                    && !url.contains("img.ly/")
	                        
                        && (!url.contains("http://untp.it/")
                        || fullText == null || !fullText.contains("#photo"))
                        && url.indexOf(".jpg", url.length() - 4) == -1 
    					&& url.indexOf(".png", url.length() - 4) == -1
    					&& url.indexOf(".gif", url.length() - 4) == -1
    					){
    				// Example: an article link ending in ".html" passes every negated test and
    				// becomes SERVICE_UNKNOWN.
    				result = SERVICE_UNKNOWN;
			  }
    			break;
    		// Handles MEDIA_TYPE_ALL and any other type value. Unlike the other branches it never
    		// returns -1: anything unmatched becomes SERVICE_UNKNOWN.
    		default:
    			if(url.contains("twitpic.com/")) {
    				result = SERVICE_TWITPIC;
    			}else if(url.contains("yfrog.")) {
    		        result = SERVICE_YFROG;
    		    }else if (ThumbHelper.isPicTwitterComExpandedUrl(url)) {
    		        result = SERVICE_TWITTER;
    		    }else if(url.contains("twitgoo.com/")) {
                    result = SERVICE_TWITGOO;
                }else if(url.contains("plixi.com/") || url.contains("lockerz.com/s/") ) {
                    result = SERVICE_PLIXI;
                }else if(isFlickr(url)) {
                    result = SERVICE_FLICKR;
                }else if(url.contains("instagr.am/p/")) {
                    result = SERVICE_INSTAGRAM;
                }else if(url.contains("instagram.com/p/")) {
                    result = SERVICE_INSTAGRAM;
                }else if(url.contains("img.ly/")) {
                    result = SERVICE_IMGLY;
                }else if(url.contains("ow.ly/i/")) {
                    result = SERVICE_OWLY;
                }else if(url.contains("moby.to/")) {
                    result = SERVICE_MOBY;
                }else if(url.contains("via.me/-")) {
                    result = SERVICE_VIAME;
                }else if(url.contains("imgur.com/")) {
                    result = SERVICE_IMGUR;
                }else if(url.contains("spic.kr/")) {
                    result = SERVICE_SPICKR;
                }else if(url.contains("twitrpix.com/")) {
                    result = SERVICE_TWITRPIX;
                }else if(url.contains("campl.us/")) {
                    result = SERVICE_CAMPLUS;
                }else if(url.contains("molo.me/")) {
                    result = SERVICE_MOLOME;
                }else if(url.contains("youtube.com/") && url.contains("v=") || url.contains("youtu.be/") ) {
	                result = SERVICE_YOUTUBE;
	            }else if(url.contains("twitvid.com/")) {
	                result = SERVICE_TWITVID;
	            }else if(url.contains("telly.com/")) {
	                result = SERVICE_TWITVID;
                }else if (url.indexOf(".jpg", url.length() - 4) != -1
                        || url.indexOf(".png", url.length() - 4) != -1
                        || url.indexOf(".gif", url.length() - 4) != -1) {
                    result = SERVICE_DIRECT_IMAGE;
                }else{
                	if(url.contains("http://untp.it/") && fullText.contains("#photo")) {
                        result = SERVICE_UNTAPPD;
                    }else{
                    	// This fallback is why loadSite's getMedia call with MEDIA_TYPE_ALL
                    	// returns an ItemMedia even for ordinary page redirects.
                    	result = SERVICE_UNKNOWN;
                    }
                }
    			break;
    			
    	}
    	return result;
    }
    
    /**
     * Guesses the media type from the URL alone and defaults to MEDIA_TYPE_SITE. parseUrl uses it
     * to decide whether a redirect target is media.
     */
    static public int getType(String url, String fullText){
        int result = MEDIA_TYPE_SITE;
        // Image hosts are tested first, so a URL with both an image-host marker and a video marker
        // is typed as an image. This list tests "ow.ly/", which is wider than the "ow.ly/i/" test
        // in getService.
        if(url.contains("twitpic.com/")
                || url.contains("yfrog.")
                || url.contains("plixi.com/")
                || url.contains("lockerz.com/s/") 
                || url.contains("twitgoo.com/")
                || isFlickr(url) 
                || url.contains("instagr.am/p/")
                || url.contains("instagram.com/p/")
                || url.contains("img.ly/")
                || url.contains("ow.ly/")
                || url.contains("moby.to/")
                || url.contains("via.me/-")
                || url.contains("imgur.com/")
                || url.contains("spic.kr/")
                || url.contains("campl.us/")
                || url.contains("molo.me/")
                ) {
            result = MEDIA_TYPE_IMAGE;
        }else if(url.contains("youtube.com/") && url.contains("v=") || url.contains("youtu.be/") ) {
            result = MEDIA_TYPE_VIDEO;
        }else if(url.contains("twitvid.com/")) {
            result = MEDIA_TYPE_VIDEO;
        }else if(url.contains("telly.com/")) {
            result = MEDIA_TYPE_VIDEO;
        }else if (url.indexOf(".jpg", url.length() - 4) != -1  
        		|| url.indexOf(".png", url.length() - 4) != -1  
        		|| url.indexOf(".gif", url.length() - 4) != -1
        		|| (url.contains("http://untp.it/") && fullText.contains("#photo"))) {
            // Direct-image suffixes and tagged Untappd links are tested last, for example
            // "x/y.gif" gives MEDIA_TYPE_IMAGE.
            result = MEDIA_TYPE_IMAGE;
        }
        return result;
    }

    /**
     * A flic.kr short link is always accepted. A full flickr.com URL must match pFlickr, so
     * profile pages without a numeric photo segment are rejected.
     */
    static private boolean isFlickr(String url){
        if(url.contains("flic.kr/p/")){
            return true;
        }else if(url.contains("flickr.com/")){
            Matcher m = pFlickr.matcher(url);
            return m.find();
        }
        return false;
    }

    /**
     * Requires "flickr.com/photos/", one user segment with no slash, then a numeric segment
     * followed by "/" or the end of the string. For example, ".../photos/name/12345/" matches and
     * ".../photos/name/sets/" does not.
     */
    static final private String rFlickr = "flickr.com/photos/.[^/]+/[0,1,2,3,4,5,6,7,8,9]+(/|$)";
    static final private Pattern pFlickr = Pattern.compile(rFlickr);

    /**
     * Uses media_url, the media address passed in by the caller, for source, preview and url; the
     * shortened url argument is not stored.
     */
    static private ItemMedia getMediaTwitter(String url, String media_url) {
        ItemMedia im = new ItemMedia();
        im.source = media_url;
        im.service = SERVICE_TWITTER;
        im.type = MEDIA_TYPE_IMAGE;
        im.preview = media_url;
        im.url = media_url;
        return im;
    }

    /**
     * Builds the large-image address from the text after the last slash. Returns null when there
     * is no slash or nothing follows it, for example a link ending in "/".
     */
    static private ItemMedia getMediaTwitpic(String url) {
        ItemMedia im = null;
        int lastAppliSocial = url.lastIndexOf("/");
        // lastAppliSocial+1 <= length-1 means at least one character follows the slash. For
        // "twitpic.com/abc" the slash is at 11, length 15, and 12 <= 14 holds, so shortCut is
        // "abc".
        if (lastAppliSocial != -1 && lastAppliSocial+1 <= url.length()-1){
            String shortCut = url.substring(lastAppliSocial+1);
            im = new ItemMedia();
            im.source = url;
            im.service = SERVICE_TWITPIC;
            try {
                im.type = MEDIA_TYPE_IMAGE;
                im.preview = "http://twitpic.com/show/large/" + shortCut;
                im.url = "http://twitpic.com/show/large/" + shortCut;
            }catch(Exception e) {
                e.printStackTrace();
                im = null;
            }
        }
        return im;
    }

    /**
     * The last character of the link picks the type. Video links get a ":frame" preview and an
     * ":iphone" url; image links use ":iphone" for both.
     */
    static private ItemMedia getMediaYfrog(String url){
        ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_YFROG;
        // A character not listed leaves type at -1. The second switch then sets no preview or url,
        // and an ItemMedia with only source and service is returned.
        switch (url.charAt(url.length()-1)){
            case 'x':
            	// A trailing 'x' is dropped before the suffix is added, so "yfrog.com/abcx"
            	// becomes "yfrog.com/abc:iphone".
            	url = url.substring(0, url.length()-1);
                im.type = MEDIA_TYPE_IMAGE;
                break;
            case 'p':
                im.type = MEDIA_TYPE_IMAGE;
                break;
            case 'f':
                im.type = MEDIA_TYPE_VIDEO;
                break;
            case 't':
                im.type = MEDIA_TYPE_IMAGE;
                break;
            case 'j':
                im.type = MEDIA_TYPE_IMAGE;
                break;
            case 'g':
                im.type = MEDIA_TYPE_IMAGE;
                break;
            case 'z':
                im.type = MEDIA_TYPE_VIDEO;
                break;
            case 'b':
                im.type = MEDIA_TYPE_IMAGE;
                break;
        }
        try {
            // Runs after the first switch because the suffix depends on the type it chose.
            switch (im.type){
                case MEDIA_TYPE_IMAGE:
                    im.preview = url+":iphone";
                    im.url = url+":iphone";
                    break;
                case MEDIA_TYPE_VIDEO:
                    im.preview = url+":frame";
                    im.url = url+":iphone";
                    break;
            }
        }catch(Exception e) {
            e.printStackTrace();
            im = null;
        }
        return im;
    }
    
    /**
     * Passes the whole original link as a query parameter, asking for size=medium for the preview
     * and size=large for the full image.
     */
    static private ItemMedia getMediaPlixi(String url){
        ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_PLIXI;
        try {
            im.type = MEDIA_TYPE_IMAGE;
            im.preview = "http://api.plixi.com/api/TPAPI.svc/imagefromurl"
                    + "?size=medium&url=" + url;
            im.url = "http://api.plixi.com/api/TPAPI.svc/imagefromurl"
                    + "?size=large&url=" + url;
        }catch(Exception e) {
            e.printStackTrace();
            im = null;
        }
        return im;
    }

    /**
     * Appends "/thumb" for the preview and "/img" for the full image to the link as given, so a
     * trailing slash would give a double slash.
     */
    static private ItemMedia getMediaTwitgoo(String url){
        ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_TWITGOO;
        try {
            im.type = MEDIA_TYPE_IMAGE;
            im.preview = url+"/thumb";
            im.url = url+"/img";
        }catch(Exception e) {
            e.printStackTrace();
            im = null;
        }
        return im;
    }

    /**
     * The preview fields are the link with an "f" prepended, while url keeps the link unchanged;
     * whatever later loads previews must recognise that prefix.
     */
    static private ItemMedia getMediaFlickr(String url){
        ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_FLICKR;
        try {
            im.type = MEDIA_TYPE_IMAGE;

            im.previewSmall = "f"+url;
            im.preview = "f"+url;
            im.url = url;
        }catch(Exception e) {
            e.printStackTrace();
            im = null;
        }
        return im;
    }

    /**
     * The link already points at an image file, so it is used unchanged for both preview and url.
     */
    static private ItemMedia getMediaDirectImage(String url) {
        ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_DIRECT_IMAGE;
        im.type = MEDIA_TYPE_IMAGE;
        im.preview = url;
        im.url = url;
        return im;
    }

    /**
     * Adds a trailing slash when missing, then asks for size "t" for the small preview and size
     * "l" for the others. For example, ".../p/abc" becomes ".../p/abc/media/?size=l".
     */
    static private ItemMedia getMediaInstagram(String url){
        ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_INSTAGRAM;
        im.type = MEDIA_TYPE_IMAGE;
        // Without this step the suffix would join straight onto the post id, for example
        // "abcmedia/".
        if(!url.endsWith("/")){
            url += "/";
        }
        im.previewSmall = url+"media/?size=t"; 
        im.preview = url+"media/?size=l";
        im.url = url+"media/?size=l";
        return im;
    }

    /**
     * The text after the last slash is placed into fixed mini, large and full paths. A link ending
     * in "/" gives an empty id, and the method still returns an ItemMedia.
     */
    static private ItemMedia getMediaImgly(String url){
        ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_IMGLY;
        im.type = MEDIA_TYPE_IMAGE;
        int last_slash = url.lastIndexOf("/");
        // A link with no slash returns null. getService only matches URLs containing "img.ly/", so
        // in practice a slash is present.
        if (last_slash == -1) {
            im = null;
        }else{
            im.previewSmall = "http://img.ly/show/mini/"+url.substring(last_slash+1);
            im.preview = "http://img.ly/show/large/"+url.substring(last_slash+1);
            im.url = "http://img.ly/show/full/"+url.substring(last_slash+1);
        }
        return im;
    }

    /**
     * Uses the id after the last slash and builds the same normal-size ".jpg" address for both
     * preview and url, so there is no separate full-size image.
     */
    static private ItemMedia getMediaOwly(String url){
        ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_OWLY;
        im.type = MEDIA_TYPE_IMAGE;
        int last_slash = url.lastIndexOf("/");
        if (last_slash == -1) {
            im = null;
        }else{
            im.preview = "http://static.ow.ly/photos/normal/"+url.substring(last_slash+1)+".jpg";
            im.url = "http://static.ow.ly/photos/normal/"+url.substring(last_slash+1)+".jpg";
        }
        return im;
    }

    /**
     * Appends a 150x150 thumbnail path for the small preview and a 600x600 path for both preview
     * and url.
     */
    static private ItemMedia getMediaViame(String url){
        ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_VIAME;
        im.type = MEDIA_TYPE_IMAGE;
        im.previewSmall = url+"/thumb/s150x150"; 
        im.preview = url+"/thumb/r600x600";
        im.url = url+"/thumb/r600x600";
        return im;
    }

    /**
     * Appends ":thumb", ":medium" and ":full" to the link as given, giving three sizes.
     */
    static private ItemMedia getMediaMoby(String url){
        ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_MOBY;
        im.type = MEDIA_TYPE_IMAGE;
        im.previewSmall = url+":thumb";
        im.preview = url+":medium";
        im.url = url+":full";
        return im;
    }

    /**
     * Appends size letters straight to the link, so ".../abc" gives "abcs.jpg" (small), "abcl.jpg"
     * (preview) and "abc.jpg" (full). A link that already ends in an extension would get a second
     * one.
     */
    static private ItemMedia getMediaImgur(String url){
        ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_IMGUR;
        im.type = MEDIA_TYPE_IMAGE;
        im.previewSmall = url+"s.jpg";
        im.preview = url+"l.jpg";
        im.url = url+".jpg";
        return im;
    }

    /**
     * Unlike imgly and owly, substring(last_slash) keeps the slash, so ".../abc" yields "/abc" and
     * the result is ".../show/thumb/abc" without another separator.
     */
    static private ItemMedia getMediaSpickr(String url){
        ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_SPICKR;
        im.type = MEDIA_TYPE_IMAGE;
        int last_slash = url.lastIndexOf("/");
        if (last_slash == -1) {
            im = null;
        }else{
            // The fixed prefix has no trailing slash because the kept slash from the id supplies
            // it.
            im.previewSmall = "http://spic.kr/show/thumb"+url.substring(last_slash);
            im.preview = "http://spic.kr/show/normal"+url.substring(last_slash);
            im.url = "http://spic.kr/show/large"+url.substring(last_slash);
        }
        return im;
    }

    /**
     * Keeps the leading slash of the id, giving the thumb path for the small preview and the bare
     * image host plus id for preview and url.
     */
    static private ItemMedia getMediaTwitrpix(String url){
        ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_TWITRPIX;
        im.type = MEDIA_TYPE_IMAGE;
        int last_slash = url.lastIndexOf("/");
        if (last_slash == -1) {
            im = null;
        }else{
            im.previewSmall = "http://img.twitrpix.com/thumb"+url.substring(last_slash);
            im.preview = "http://img.twitrpix.com"+url.substring(last_slash);
            im.url = "http://img.twitrpix.com"+url.substring(last_slash);
        }
        return im;
    }

    /**
     * Keeps the leading slash and builds size-specific hosts with matching "_135x135" and
     * "_480x480" suffixes; the full image uses the plain host with the bare id.
     */
    private static ItemMedia getMediaMolome(String url) {
    	ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_MOLOME;
        im.type = MEDIA_TYPE_IMAGE;
        int last_slash = url.lastIndexOf("/");
        if (last_slash == -1) {
            im = null;
        }else{
	        im.previewSmall = "http://p135x135.molo.me"+url.substring(last_slash)+"_135x135";
	        im.preview = "http://p480x480.molo.me"+url.substring(last_slash)+"_480x480";
	        im.url = "http://p.molo.me"+url.substring(last_slash);
        }
        return im;
    }
    
    /**
     * The small preview and url are the link itself, while preview adds the ":tcuntappdpreview"
     * suffix; code that loads previews must recognise that suffix to fetch anything.
     */
    private static ItemMedia getMediaUntappd(String url) {
        ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_UNTAPPD;
        im.type = MEDIA_TYPE_IMAGE;
        im.previewSmall = url;
        im.preview  = url +":tcuntappdpreview";
        im.url = url;
        return im;
    }

    /**
     * Appends pixel-size suffixes: 120px for the small preview, 480px for the preview and 800px
     * for the full image.
     */
    private static ItemMedia getMediaCamplus(String url) {
    	ItemMedia im = new ItemMedia();
        im.source = url;
        im.service = SERVICE_CAMPLUS;
        im.type = MEDIA_TYPE_IMAGE;
        im.previewSmall = url+":120px";
        im.preview  = url +":480px";
        im.url = url+":800px";
        return im;
    }
    
    /**
     * Pulls an 11-character video id from either link form and builds a thumbnail address and an
     * embed address. Returns null when no id of exactly 11 characters is found.
     */
    static private ItemMedia getMediaYoutube(String url){
        ItemMedia im = null;
        String shortCut = "";
        // Short form: for ".../abcdefghijk" with the slash at p, the test p+11 < length ensures 11
        // characters follow, and substring(p+1, p+12) takes them.
        if(url.contains("youtu.be")){
            int lastAppliSocial = url.lastIndexOf("/");
            if(lastAppliSocial>0 && lastAppliSocial+11 < url.length()){
                shortCut = url.substring(lastAppliSocial+1, lastAppliSocial+12);
            }
        }
        // Long form: runs after the short-form test and overrides its result. For
        // "...?v=ABCDEFGHIJK" with "v=" at index 30, the length must be at least 43, and
        // substring(32, 43) gives the 11-character id. Any text after the id is ignored.
        if(url.contains("youtube")){
            int lastAppliSocial = url.lastIndexOf("v=");
            if(lastAppliSocial>0 && lastAppliSocial+12 < url.length()){
                shortCut = url.substring(lastAppliSocial+2, lastAppliSocial+13);
            }
        }
        // shortCut starts as "", so any link that fails both extractions lands here and returns
        // null.
        if(shortCut.length() != 11 ){
            im = null;
        }else{
            im = new ItemMedia();
            im.source = url;
            im.service = SERVICE_YOUTUBE;
            im.type = MEDIA_TYPE_VIDEO;
            im.preview = "http://img.youtube.com/vi/"+shortCut+"/0.jpg";
            im.embeded = "http://www.youtube.com/embed/"+shortCut;
        }
        return im;
    }

    /**
     * Uses the text after the last slash as the id and builds a thumbnail path nested under its
     * first three characters. For example, "abc12" gives ".../a/b/c/abc12.jpg". The embed address
     * turns autoplay off.
     */
    static private ItemMedia getMediaTwitvid(String url) {
        ItemMedia im = null;
        int lastAppliSocial = url.lastIndexOf("/");
        if (lastAppliSocial != -1 && lastAppliSocial+1 <= url.length()-1){
            String shortCut = url.substring(lastAppliSocial+1);
            im = new ItemMedia();
            im.source = url;
            im.service = SERVICE_TWITVID;
            try {
                im.type = MEDIA_TYPE_VIDEO;
                // An id shorter than three characters makes substring throw; the catch then
                // returns null.
                im.preview = "http://llphotos.twitvid.com/"
                        + "twitvidthumbnails/"
                        + shortCut.substring(0, 1)
                        + "/"
                        + shortCut.substring(1, 2)
                        + "/"
                        + shortCut.substring(2, 3)
                        + "/" + shortCut + ".jpg";
                System.out.println("getMediaTwitvid "+im.preview);
                im.embeded = "http://www.twitvid.com/embed.php?guid="+shortCut+"&autoplay=0";
            }catch(Exception e) {
                e.printStackTrace();
                im = null;
            }
        }
        return im;
    }

    /**
     * Stub for a non-media link: it holds no preview or title until loadSite fills them in.
     */
    static private ItemMedia getMediaSite(String url){
        ItemMedia im = new ItemMedia();
        im.type = MEDIA_TYPE_SITE;
        im.service = SERVICE_UNKNOWN;
        im.source = url.contains("http://") ? url : "http://"+url;
        return im;
    }

    /**
     * Fills in a site stub over the network, in order: parseUrl inspects one redirect and records
     * the site; getMap reads the page head; then titles, descriptions and the preview are chosen.
     * Returns the same object updated, or null when the page could not be read or any step threw.
     */
    static public ItemMedia loadSite(ItemMedia im){
        try{
            HashMap<String, String> siteHeader = new HashMap<String, String>();
            // parseUrl returns a URL only when the link redirects to something getType treats as
            // media; otherwise it returns null, and it records the visible site in siteHeader
            // either way.
            String url = parseUrl(im.source, siteHeader );
            ItemMedia imLong = null;
            if(url!=null){
                // MEDIA_TYPE_ALL forces getService's default branch, so this returns an ItemMedia
                // even for unknown links; only a non-null preview is used below.
                imLong = MediaInfo.getMedia(url, null, MediaInfo.MEDIA_TYPE_ALL, null);
            }
            im.site = siteHeader.get("site");
            // The original source is fetched, not the redirect target; a null map means getData
            // got no page text.
            HashMap<String, String> data = getMap(im.source);
            if(data==null){
                im = null;
            }else{
                // Priority is the HTML <title> element, then og:title, then the meta "title";
                // getMap stores the element under the key "<title>" so it cannot clash with the
                // meta key.
                im.title = data.get("<title>");
                if(im.title==null){
                    im.title = data.get("og:title");
                    if(im.title==null){
                        im.title = data.get("title");
                    }
                }
                im.description = data.get("og:description");
                if(im.description==null){
                    im.description = data.get("description");
                }
                // An empty description is turned into null so callers only need a null check.
                if(im.description != null && im.description.equals("")){
                    im.description = null;
                }
                im.preview = data.get("og:image");
                // A preview from a recognised media redirect replaces the page's og:image and also
                // supplies the full-size url.
                if(imLong!=null && imLong.preview!=null){
                    im.preview = imLong.preview;
                    im.url = imLong.url;
                }
                // Drops previews whose last three characters name a video file (mp4, flv or avi).
                // A preview shorter than three characters makes substring throw, and the whole
                // result becomes null.
                if(im.preview != null){
                    String tmp  = im.preview.substring(im.preview.length() - 3);
                    if(tmp.equals("mp4") || tmp.equals("flv") || tmp.equals("avi") ){
                        im.preview = null;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            im = null;
        }
        return im;
    }
    
    // Returns the redirect target when it points to media; records the visible site in map.
    static private String parseUrl(String u, HashMap<String, String> map ){
        // setFollowRedirects is a static setting shared by every HttpURLConnection in the process.
        // It is turned off so the 301/302 status and Location header can be read, and it is
        // switched back on before each return.
        java.net.HttpURLConnection.setFollowRedirects(false);
        HttpURLConnection con = null;
        try {
            URL url = new URL( u );
            con = (HttpURLConnection)url.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            int code = con.getResponseCode();
            System.out.println("parseUrl "+u+" "+code);
            // Only 301 and 302 are inspected; other redirect codes fall through as if there were
            // no redirect.
            if(code == 301 || code == 302){
                String newCutomUrl = con.getHeaderField( "Location" );
                System.out.println("parseUrl "+u+" "+newCutomUrl);
                if(newCutomUrl!= null){
                    map.put("site", newCutomUrl);
                    if(getType(newCutomUrl,null) != MEDIA_TYPE_SITE){
                        // The redirect target is returned only when getType does not call it a
                        // site; a redirect to an ordinary page is still recorded in map but
                        // returns null.
                        java.net.HttpURLConnection.setFollowRedirects(true);
                    	return newCutomUrl;
                    }
                }
            }
            // When there was no usable redirect the link itself becomes the site; on an exception
            // this step is skipped and "site" stays absent, so loadSite gets null for it.
            if(map.get("site")==null){
                map.put("site", u);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if (con != null) {
                con.disconnect();
            }
        }
        // Reached on every path except the early media return, which restores the setting itself.
        java.net.HttpURLConnection.setFollowRedirects(true);
        return null;
    }
    
    /**
     * Matches meta tags whose name or property attribute comes before content. Group 2 is the key
     * and group 3 the value; the attributes must sit inside one tag with no angle brackets between
     * them.
     */
    public static final String rData = "<meta[^<>]+(name|property)=\"(title|description|og:image|og:title|og:description)\"[^<>]+content=\"([^<>]+)\"[^<>]*>";
    /**
     * Same tags with content before name/property, so here group 1 is the value and group 3 the
     * key.
     */
    public static final String rDataRev = "<meta[^<>]+content=\"([^<>]+)\"[^<>]+(name|property)=\"(title|description|og:image|og:title|og:description)\"[^<>]*>";
    /**
     * Finds a charset named in a meta tag; group 1 is the charset name, and it must be one of the
     * five listed.
     */
    public static final String rCharsetExt = "<meta[^<>]+charset[^<>]+(utf-8|windows-1251|koi8-r|iso-8859-1|cp1251)[^<>]*>";
    /**
     * Takes the text between the title tags; because .+ is greedy and the head lines are joined
     * into one string, a page with more than one closing title tag yields everything up to the
     * last one.
     */
    public static final String rTitle = "<title>(.+)</title>";
    /**
     * Used against the response Content-Type header to tell images from text, for example
     * "image/jpeg" contains "image".
     */
    public static final String rContent = "image|text";
    public static final String rCharset = "utf-8|windows-1251|koi8-r|iso-8859-1|cp1251";
    
    public static final Pattern pData = Pattern.compile(rData, Pattern.CASE_INSENSITIVE );
    public static final Pattern pDataRev = Pattern.compile(rDataRev, Pattern.CASE_INSENSITIVE );
    public static final Pattern pTitle = Pattern.compile(rTitle, Pattern.CASE_INSENSITIVE );
    public static final Pattern pCharset = Pattern.compile(rCharset, Pattern.CASE_INSENSITIVE );
    public static final Pattern pCharsetExt = Pattern.compile(rCharsetExt, Pattern.CASE_INSENSITIVE );
    public static final Pattern pContent = Pattern.compile(rContent, Pattern.CASE_INSENSITIVE );
    
    /**
     * Fetches a page and reads it up to its head end. With charset null, the charset comes from
     * the Content-Type header (default utf-8), and the method returns early with MEDIA_TYPE_IMAGE
     * when the header names an image. With a charset given, that charset is used and marked as
     * defined. Failures are caught and leave text null.
     */
    private static ItemAnswer getData(String u, String charset){
    	 ItemAnswer ia = new ItemAnswer();
    	 ia.type = MediaInfo.MEDIA_TYPE_SITE;
         HttpURLConnection con = null;
         InputStream is = null;
         try {
             URL url = new URL( u );
             con = (HttpURLConnection)url.openConnection();
             con.setConnectTimeout(10000);
             con.setReadTimeout(10000);
             con.setDoInput(true);
             con.setAllowUserInteraction(true);
             con.setRequestProperty("Accept-Charset", "utf-8,windows-1251;q=0.7,*;q=0.7"); 
             con.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
             con.setRequestProperty("Accept-Language", "en-us, ru;q=0.7,en;q=0.3");
             con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-us; rv:1.8.1.12) Gecko/20080201 Firefox");
             con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
             // Reading the header here opens the connection, so every request property must be set
             // before this point.
             if (charset==null) {
            	 String contentType = con.getHeaderField( "Content-Type" );
                 charset = "utf-8";
                 if(contentType!=null){
                	 boolean isImage = false;
                	 Matcher m = pContent.matcher(contentType);
                     // Stops at the first "image" match; a header such as "text/html" only yields
                     // "text" and reading continues.
                     while (m.find()){
                     	if(m.group().toLowerCase().equals("image")){
                     		isImage = true;
                     		break;
                     	}
                     }
                     if(isImage){
                     	ia.type = MEDIA_TYPE_IMAGE;
                     	return ia;
                     }
                     // Every match overwrites charset, so the last listed name in the header wins.
                     // For example "text/html; charset=windows-1251" gives "windows-1251" and
                     // marks the charset as defined.
                     Matcher m2 = pCharset.matcher(contentType);
                     while (m2.find()){
                         charset = m2.group(0).toLowerCase();
                         ia.isCharsetDefine = true;
                     }
                 }
             } else {
            	 ia.isCharsetDefine = true;
             }
             // A 302 is accepted as well as 200; redirects are followed by default here, so a 302
             // status reaches this test only when following did not take place.
             if( con.getResponseCode() == HttpURLConnection.HTTP_OK || 
            	 con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP )
             {
                 is   =   con.getInputStream(); 
                 // The charset chosen above decides how bytes become characters; a wrong one
                 // garbles the text the regexes later search.
                 BufferedReader br   =   new   BufferedReader(new   InputStreamReader(is, charset )); 
                 // Lines are joined without separators after a leading space, so tags that span
                 // line breaks still match, but text from adjacent lines runs together.
                 StringBuilder data = new StringBuilder(" ");
                 String temp; 
                 // only the document head is needed
                 while(( temp = br.readLine()) !=   null)   {
                	 data.append(temp);
                	 // The line that holds the head end is kept before the loop stops, so tags on
                	 // that same line are still searched.
                	 if(temp.contains("</head>")){
                		 break;
                	 }
                 } 
                 ia.text = data.toString();
                 is.close();
             }
             con.disconnect();
         }
         catch(Throwable   t)   {
             t.printStackTrace();   
         } 
         finally {
             Helper.closeStream(is);
             if (con != null) {
                 con.disconnect();
             }
         }
         return ia;
    	
    }
    
    /**
     * Builds a key-to-value map of page metadata. An image response maps "og:image" to the link
     * itself. Otherwise meta title, description and Open Graph values, plus the HTML title under
     * "<title>", are collected. Returns null when no page text could be read or parsing threw.
     */
    private static HashMap<String, String> getMap(String u){
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            String charset = null;
            ItemAnswer ia = getData(u, charset);
            // An image link needs no parsing; loadSite then uses the link itself as the preview.
            if(ia.type == MediaInfo.MEDIA_TYPE_IMAGE){
                map.put("og:image", u);
            }else{
                String   data = ia.text; 
                // Null text means the fetch failed or the status was not accepted, which loadSite
                // treats as a failed site.
                if(data==null){
                    return null;
                }else{
                	// When the header named no charset, the head is searched for a meta charset
                	// and the page is fetched a second time with it. Without a meta tag the utf-8
                	// text from the first fetch is kept.
                	if(!ia.isCharsetDefine){
                		Matcher m = pCharsetExt.matcher(data);
                		if(m.find()){
                			charset = m.group(1).toLowerCase();
                			// The second fetch replaces the first text entirely; if it fails, the
                			// map is abandoned and null is returned.
                			data = getData(u, charset).text;
                			if(data==null){
		                        return null;
		                    }
                		}
                	}
                	
                    // Keys are lowercased, so "OG:Title" and "og:title" land under one key, and a
                    // later match for the same key overwrites an earlier one.
                    Matcher m = pData.matcher(data);
                    String title; 
                    String value;
                    while (m.find()){
                        title = m.group(2);
                        value = m.group(3);
                        if(title!=null && value!=null ){
                            // Decoding twice turns a double-escaped value such as "&amp;amp;" into
                            // "&".
                            map.put(title.toLowerCase(), Html.fromHtml( Html.fromHtml(value).toString() ).toString());
                        }
                    }
                    // Runs after the forward pass, so when a key appears in both attribute orders
                    // the reversed-order tag's value is the one kept.
                    Matcher m2 = pDataRev.matcher(data);
                    while (m2.find()){
                        title = m2.group(3);
                        value = m2.group(1);
                        if(title!=null && value!=null ){
                            map.put(title.toLowerCase(), Html.fromHtml( Html.fromHtml(value).toString() ).toString());
                        }
                    }
                    // Each match overwrites the "<title>" entry, so only the last title found
                    // remains.
                    Matcher m3 = pTitle.matcher(data);
                    while (m3.find()){
                        title = m3.group(1);
                        if(title!=null ){
                            // The title text is HTML-decoded twice, the same way as the meta
                            // values.
                            map.put("<title>", Html.fromHtml( Html.fromHtml(title).toString() ).toString());
                        }
                    }
                } 
            }
        }catch(Exception ex) {
            ex.printStackTrace();
            map = null;
        }
        return map;
    }
}
