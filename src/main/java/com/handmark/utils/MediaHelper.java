/*
 * Sorts links found in tweets into media items or plain web pages, and works out the image and
 * view links needed to show them. Factory.getContent tests a URL against an ordered list of host
 * and extension rules and builds one ContentMedia subclass for a recognised host, or a ContentSite
 * otherwise; extractMedias and extractSites pass each URL and media entity of a status through it.
 * Media kinds whose links follow from the URL fill them in their constructors. Kinds implementing
 * ContentMediaAdditionalRequest are filled by requestMediaInfo, which resolveInBackground and
 * resolveType call after trying DBCacheManager, then store back there. For pages, loadSite reads
 * the HTML head's title and meta tags, and openMedia launches the screen that fits a resolved
 * media type.
 */
package com.handmark.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import com.handmark.flickr.FlickrApi;
import com.handmark.imgur.ImgurApi;
import com.handmark.instagram.InstagramApi;
import com.handmark.tweetcaster.PhotoPreviewActivity;
import com.handmark.tweetcaster.TweetUrlActionsHelper;
import com.handmark.tweetcaster.VideoViewActivity;
import com.handmark.tweetcaster.WebActivity;
import com.handmark.tweetcaster.data.DBCacheManager;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitpic.TwitpicApi;
import com.handmark.twittervideo.TwitterVideoApi;
import com.handmark.untappd.UntappdApi;
import com.handmark.vine.VineApi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaHelper {


    /**
     * Quick yes/no test using mostly the same host and extension rules as Factory.getContent,
     * without building any object. Most tests are plain substring checks anywhere in the URL, so a
     * query string that contains a host name also matches. In the term for the two short-link
     * hosts, && binds tighter than ||, so it reads as (A or B) and C: those links count only when
     * fullText contains "#photo".
     */
    public static boolean isUrlMedia(String url, String fullText) {
        // Each indexOf(ext, length - n) != -1 test works as a case-sensitive endsWith: the search
        // starts where the extension would have to begin, so ".jpg" matches only at the very end.
        // For a URL shorter than the extension, the negative start is treated as 0, and the
        // extension still cannot fit.
        if (
                (url.contains("twitter.com/") && (url.contains("/photo/") || url.contains("video"))) ||
                (url.contains("twitter.com/") && url.contains("/data/dm/")) ||
                 url.contains("p.twimg.com") || // twitter direct image
                 url.contains("pbs.twimg.com") || // twitter direct image
                 url.contains("twitpic.com/") || // twitpic
                 url.contains("yfrog.") || // yfrog
                 url.contains("twitgoo.com/") || // twitgoo
                 url.contains("plixi.com/") || // plixi
                 url.contains("lockerz.com/s/") || // lockerz
                 url.contains("instagr.am/p/") || // instagram
                 url.contains("instagram.com/p/") || // instagram
                 url.contains("img.ly/") || // img.ly
                 url.contains("ow.ly/i/") || // ow.ly
                 url.contains("moby.to/") || // moby.to
                (url.contains("imgur.com/") && !url.endsWith(".jpg")&& !url.endsWith(".gif") && !url.endsWith(".png")) || // imgur
                 url.contains("spic.kr/") || // spickr.com
                 url.contains("twitrpix.com/") || // twitrpix.com
                 url.contains("campl.us/") || // camplus
                 url.contains("molo.me/") || // molome
                 (url.contains("http://untp.it/") || url.contains("http://untpd.it/")) && fullText.contains("#photo") || //untappd
                 url.contains("p.twipple.jp/") || // twipple
                 url.indexOf(".jpg", url.length() - 4) != -1 || // jpg
                 url.indexOf(".jpeg", url.length() - 5) != -1  || // jpeg
                 url.indexOf(".png", url.length() - 4) != -1  || // png
                 url.indexOf(".gif", url.length() - 4) != -1  || // gif
                 url.contains("flic.kr/p/") || // flic
                 url.contains("flickr.com/photos/") || // flickr
                 (url.contains("youtube.com/") && url.contains("v=")) || url.contains("youtu.be/")  || // youtube
                 url.contains("twitvid.com/")  || url.contains("telly.com/")  || // Twitvid
                 url.contains("vine.co/v/") ||  // vine.co
                 url.contains("gph.is/")
            )
        {
            return true;
        }

        return false;
    }

    /**
     * Builds the media list for a status, link entities first and then media entities, each in
     * entity order. Link entities go through Factory with no media link. Media entities pass
     * media_url, so a Twitter photo page becomes an image of that file. A null entities object or
     * null lists give an empty list, never null.
     */
    public static ArrayList<ContentMedia> extractMedias(String messageText, TwitStatus.TwitEntities entities) {
        ArrayList<ContentMedia> medias = new ArrayList<ContentMedia>();
        if (entities != null) {
            if (entities.urls != null) {
                for (TwitStatus.TwitUrl url : entities.urls) {
                    // Link entities without display_url are skipped entirely.
                    if (url.display_url != null) {
                        Content content = Factory.getContent(url.expanded_url, null, messageText);
                        if (content instanceof ContentMedia)
                            medias.add((ContentMedia)content);
                    }
                }
            }
            if (entities.media != null) {
                for (TwitStatus.TwitMedia twitMedia : entities.media) {
                    Content content = Factory.getContent(twitMedia.expanded_url, twitMedia.media_url, messageText);
                    // Animated GIFs and videos carry several encodings. When at least one variant
                    // exists, the Factory result can be replaced by a
                    // ContentMediaTwitterGifOrVideo built from the chosen MP4, with media_url kept
                    // as the still image.
                    if (twitMedia.type != null && (twitMedia.type.equals("animated_gif") || twitMedia.type.equals("video")) &&
                            twitMedia.video_info != null && twitMedia.video_info.variants != null && twitMedia.video_info.variants.size() > 0) {
                        // Starts from the first variant, then takes each MP4 whose bitrate is at
                        // least that of the current pick, so a later MP4 with an equal bitrate
                        // wins. Example: variants [stream 0, mp4 320000, mp4 832000] end at the
                        // 832000 MP4.
                        TwitStatus.VideoVariant bestVariant = twitMedia.video_info.variants.get(0);
                        for (TwitStatus.VideoVariant videoVariant : twitMedia.video_info.variants) {
                            if (videoVariant.content_type.equals("video/mp4") && videoVariant.bitrate >= bestVariant.bitrate) {
                                bestVariant = videoVariant;
                            }
                        }
                        // If the pick is still a non-MP4 entry, the Factory result stays in place.
                        if (bestVariant.content_type.equals("video/mp4")) {
                            content = new ContentMediaTwitterGifOrVideo(twitMedia.media_url, bestVariant.url);
                        }
                    }
                    // Factory never returns null, but a ContentSite result is dropped here; only
                    // media is kept.
                    if (content instanceof ContentMedia)
                        medias.add((ContentMedia)content);
                }
            }
        }
        return medias;
    }

    /**
     * Mirror of extractMedias that keeps the ContentSite results instead. Media entities are
     * passed with a null media link here, so a tweet photo or video page misses Factory's first
     * rule. Unless a later rule matches it, it comes back as a ContentSite and is listed.
     */
    public static ArrayList<ContentSite> extractSites(String messageText, TwitStatus.TwitEntities entities) {
        ArrayList<ContentSite> sites = new ArrayList<ContentSite>();
        if (entities != null) {
            if (entities.urls != null) {
                for (TwitStatus.TwitUrl url : entities.urls) {
                    if (url.display_url != null) {
                        Content content = Factory.getContent(url.expanded_url, null, messageText);
                        if (content instanceof ContentSite)
                            sites.add((ContentSite)content);
                    }
                }
            }
            if (entities.media != null) {
                for (TwitStatus.TwitMedia twitMedia : entities.media) {
                    Content content = Factory.getContent(twitMedia.expanded_url, null, messageText);
                    if (content instanceof ContentSite)
                        sites.add((ContentSite)content);
                }
            }
        }
        return sites;
    }

    /**
     * Returns the link of the media chosen by queryType (see getMediaImageLink), fetching missing
     * details first. Kinds without ContentMediaAdditionalRequest already hold their links and are
     * answered directly. For the others, the DB cache is tried first, then requestMediaInfo. Its
     * result is cached under the source URL and copied into the object, so a later call finds it
     * in the cache as long as its thumbLink is non-empty. Returns null when the request yields
     * nothing. The request implementations here do blocking network I/O, so this must run off the
     * main thread.
     */
    public static String resolveInBackground(int queryType, ContentMedia contentMedia) {

        String resImageUrl;

        if (contentMedia instanceof ContentMediaAdditionalRequest) {

            if (getMediaInfoFromCache(contentMedia)) {

                resImageUrl = getMediaImageLink(queryType, contentMedia);

            } else {
                LoadedMediaInfo mInfo = ((ContentMediaAdditionalRequest) contentMedia).requestMediaInfo();

                if (mInfo != null) {

                    // Stored before use so that later calls for the same source, including
                    // resolveType, can skip the network.
                    DBCacheManager.putMediaInfo(contentMedia.getSource(), mInfo);
                    contentMedia.setData(mInfo);

                    resImageUrl = getMediaImageLink(queryType, contentMedia);
                } else {

                    resImageUrl = null;
                }
            }
        } else {

            resImageUrl = getMediaImageLink(queryType, contentMedia);
        }

        return resImageUrl;
    }

    /**
     * Loads cached info for the source and applies it only when its thumbLink is non-empty. An
     * entry without one counts as a miss, so the caller requests the info again.
     */
    private static boolean getMediaInfoFromCache(ContentMedia contentMedia) {
        boolean res = false;
        LoadedMediaInfo mInfo = DBCacheManager.getMediaInfo(contentMedia.getSource());
        if (mInfo != null) {
            if (mInfo.thumbLink != null && mInfo.thumbLink.length() > 0) {
                contentMedia.setData(mInfo);
                res = true;
            }
        }
        return res;
    }

    // queryType 1 asks for the large preview, 2 for the full view link; anything else gets the thumbnail
    private static String getMediaImageLink(int queryType, ContentMedia contentMedia) {
        String resImageUrl;
        resImageUrl = contentMedia.getThumbLink();
        if (queryType == 1)
            resImageUrl = contentMedia.getLargePreviewLink();
        if (queryType == 2)
            resImageUrl = contentMedia.getViewLink();

        // A view request for anything but an image falls back to the large preview, because for
        // GIF and video the view link can be a page or a stream rather than a picture. For
        // example, queryType 2 on a VIDEO item returns largePreviewLink.
        if (queryType == 2 && contentMedia.getType() != MediaType.IMAGE)
            resImageUrl = contentMedia.getLargePreviewLink();
        return resImageUrl;
    }

    /**
     * Passes the media type to the callback, resolving it first when it is still UNKNOWN and the
     * item can look it up. In that case the cache or network lookup runs on a new thread, and the
     * callback is posted to the activity's UI thread; otherwise the callback runs at once on the
     * calling thread. If the lookup fails, the type stays UNKNOWN and the callback still fires,
     * with UNKNOWN.
     */
    public static void resolveType(final ContentMedia contentMedia, final Activity activity, final OnMediaTypeResolved onMediaTypeResolved) {
        if (contentMedia.getType() == MediaType.UNKNOWN && contentMedia instanceof ContentMediaAdditionalRequest) {
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Same cache-then-request order as resolveInBackground, but only the type that
                    // setData leaves behind is needed here, not a link.
                    if (!getMediaInfoFromCache(contentMedia)) {
                        LoadedMediaInfo mInfo = ((ContentMediaAdditionalRequest) contentMedia).requestMediaInfo();
                        if (mInfo != null) {

                            DBCacheManager.putMediaInfo(contentMedia.getSource(), mInfo);
                            contentMedia.setData(mInfo);
                        }
                    }

                    // Posting through runOnUiThread lets callbacks such as the one in openMedia
                    // start activities from the UI thread.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onMediaTypeResolved.onTypeResolved(contentMedia.getType());
                        }
                    });
                }
            }).start();
        } else {
            onMediaTypeResolved.onTypeResolved(contentMedia.getType());
        }
    }

    /**
     * Fetches a page and fills a ContentSite from its head. The title comes from the title
     * element, then og:title, then the title meta. The description comes from og:description, then
     * the description meta, and an empty value becomes null. The preview comes from og:image.
     * Returns null when the page could not be read. Blocks on the network, possibly for two
     * fetches when a charset found in the page forces a second read.
     */
    public static ContentSite loadSite(String url) {
        HashMap<String, String> map = new HashMap<String, String>();

        ContentSite site = new ContentSite(url);
        site.site = map.get("site");

        map = getMap(site.getSource());
        if (map == null)
        {
            site = null;
        } else {
            site.title = map.get("<title>");
            if (site.title == null)
            {
                site.title = map.get("og:title");
                if (site.title == null)
                {
                    site.title = map.get("title");
                }
            }

            site.description = map.get("og:description");
            if (site.description == null) {
                site.description = map.get("description");
            }

            if (site.description != null && site.description.equals("")) {
                site.description = null;
            }

            // For a URL whose response is an image, getMap puts the URL itself under og:image, so
            // the preview is the page itself.
            site.preview = map.get("og:image");

            // A preview ending in a video extension is dropped because it cannot be shown as an
            // image. Only the last three characters are compared, case-sensitively: "clip.mp4" is
            // removed but "clip.MP4" is kept.
            if (site.preview != null) {
                String ext = site.preview.substring(site.preview.length() - 3);
                if (ext.equals("mp4") || ext.equals("flv") || ext.equals("avi")) site.preview = null;
            }
        }
        return site;
    }

    /**
     * Matches a meta tag whose name or property attribute comes before content; group 2 is the key
     * and group 3 the value. The [^<>] classes keep each part inside a single tag.
     */
    private static final String rData = "<meta[^<>]+(name|property)=\"(title|description|og:image|og:title|og:description)\"[^<>]+content=\"([^<>]+)\"[^<>]*>";
    /**
     * Same kind of tag with content before name or property, so group 1 is the value and group 3
     * the key.
     */
    private static final String rDataRev = "<meta[^<>]+content=\"([^<>]+)\"[^<>]+(name|property)=\"(title|description|og:image|og:title|og:description)\"[^<>]*>";
    /**
     * getData joins lines without separators, so the text has no line breaks and a title split
     * over several lines still matches. The greedy .+ runs to the last </title> in the text.
     */
    private static final String rTitle = "<title>(.+)</title>";
    private static final Pattern pData = Pattern.compile(rData, Pattern.CASE_INSENSITIVE);
    private static final Pattern pDataRev = Pattern.compile(rDataRev, Pattern.CASE_INSENSITIVE);
    private static final Pattern pTitle = Pattern.compile(rTitle, Pattern.CASE_INSENSITIVE);
    /**
     * Finds a known charset name anywhere in a Content-Type header value; getData keeps the last
     * match.
     */
    private static final String rCharset = "utf-8|windows-1251|koi8-r|iso-8859-1|cp1251";
    /**
     * Finds the same names inside a meta tag that mentions charset; getMap uses it when neither
     * the header nor the caller gave a charset.
     */
    private static final String rCharsetExt = "<meta[^<>]+charset[^<>]+(utf-8|windows-1251|koi8-r|iso-8859-1|cp1251)[^<>]*>";
    private static final Pattern pCharset = Pattern.compile(rCharset, Pattern.CASE_INSENSITIVE);
    private static final Pattern pCharsetExt = Pattern.compile(rCharsetExt, Pattern.CASE_INSENSITIVE);
    /**
     * Separates images from text by Content-Type; only an "image" hit changes the outcome.
     */
    private static final String rContent = "image|text";
    private static final Pattern pContent = Pattern.compile(rContent, Pattern.CASE_INSENSITIVE);
    /**
     * Value of ItemAnswer.type for a response whose Content-Type said image; 0 means anything
     * else.
     */
    private static int AnswerTypeImage = 1;

    /**
     * Returns the page's head data as a map keyed by lowercase meta key, plus "<title>" for the
     * title element, or null on any failure. An image response short-circuits to a map holding
     * only og:image. When the charset is still the utf-8 default, the first meta charset found
     * triggers a second fetch decoded with it. Name-first tags are read before content-first tags
     * and later matches replace earlier ones, so a content-first tag overrides a name-first tag
     * with the same key, and the last title element wins.
     */
    private static HashMap<String, String> getMap(String u)
    {
        HashMap<String, String> map = new HashMap<String, String>();

        try
        {
            String text;

            ItemAnswer ia = getData(u, null);

            if (ia.type == AnswerTypeImage)
            {
                map.put("og:image", u);
                return map;
            }

            text = ia.text;


            // Null text means the fetch failed or the status was neither 200 nor 302.
            if (text == null) return null;

            // isCharsetDefine is false only when getData fell back to its utf-8 default.
            if (!ia.isCharsetDefine)
            {
                Matcher cm = pCharsetExt.matcher(text);

                if (cm.find())
                {
                    String charset = cm.group(1).toLowerCase(Locale.US);
                    // Passing a charset makes getData mark it as defined and skip the header
                    // checks, so this second fetch cannot lead to a third.
                    text = getData(u, charset).text;

                    if (text == null) return null;
                }
            }

            Matcher matcher = pData.matcher(text);

            while (matcher.find())
            {
                String title = matcher.group(2);
                String value = matcher.group(3);

                if (title == null || value == null) continue;

                // Decodes entities twice, so a double-escaped value like "&amp;amp;" ends as "&".
                // The regex ignores case, so keys are lowercased here to give loadSite fixed names
                // such as "og:title".
                map.put(title.toLowerCase(), Html.fromHtml(Html.fromHtml(value).toString()).toString());
            }

            matcher = pDataRev.matcher(text);

            while (matcher.find())
            {
                String title = matcher.group(3);
                String value = matcher.group(1);

                if (title == null || value == null) continue;

                map.put(title.toLowerCase(), Html.fromHtml(Html.fromHtml(value).toString()).toString());
            }

            matcher = pTitle.matcher(text);

            while (matcher.find())
            {
                String title = matcher.group(1);

                if (title == null) continue;

                // The key keeps its brackets so it cannot collide with a title meta tag, which
                // loadSite reads only as a later fallback.
                map.put("<title>", Html.fromHtml(Html.fromHtml(title).toString()).toString());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        return map;
    }

    /**
     * Result of one fetch: the decoded head text (null when nothing was read), the image flag, and
     * whether the charset came from the header or the caller rather than the utf-8 default.
     */
    private static class ItemAnswer
    {
        public String text;
        public int type;
        public boolean isCharsetDefine = false;
    }

    /**
     * Performs one GET and returns an ItemAnswer without throwing, since any Throwable leaves text
     * null. With no charset given, the Content-Type header decides: an image type returns at once
     * with type set; otherwise a charset named in the header is used, else utf-8. The body is read
     * only for status 200 or 302. The connection is closed in finally on every path, including the
     * early image return.
     */
    private static ItemAnswer getData(String u, String charset)
    {

        ItemAnswer ia = new ItemAnswer();
        ia.type = 0;

        HttpURLConnection c = null;

        try
        {
            c = (HttpURLConnection) new URL(u).openConnection();
            // Connect and read timeouts are 4000 ms each; the read timeout applies to each
            // blocking read, not to the whole download.
            c.setConnectTimeout(4000);
            c.setReadTimeout(4000);
            c.setDoInput(true);
            c.setAllowUserInteraction(true);

            c.setRequestProperty("Accept-Charset", "utf-8,windows-1251;q=0.7,*;q=0.7");
            c.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            c.setRequestProperty("Accept-Language", "en-us, ru;q=0.7,en;q=0.3");
            c.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-us; rv:1.8.1.12) Gecko/20080201 Firefox");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

            // getResponseCode sends the request, so every request header must be set above this
            // line.
            int status = c.getResponseCode();

            if (charset == null)
            {
                charset = "utf-8";

                String contentType = c.getHeaderField("Content-Type");

                if (contentType != null)
                {
                    Matcher mct = pContent.matcher(contentType);
                    // Scans all matches, so an "image" token anywhere in the header returns early,
                    // even after "text".
                    while (mct.find())
                    {
                        if (mct.group().toLowerCase(Locale.US).equals("image"))
                        {
                            ia.type = AnswerTypeImage;
                            return ia;
                        }
                    }
                    // Keeps the last charset name found; for example, "text/html; charset=UTF-8"
                    // gives "utf-8" and marks the charset as defined.
                    Matcher mcs = pCharset.matcher(contentType);
                    while (mcs.find())
                    {
                        charset = mcs.group(0).toLowerCase(Locale.US);
                        ia.isCharsetDefine = true;
                    }
                }
            } else ia.isCharsetDefine = true;


            // A 302 is read as well, which covers a redirect the connection did not follow itself;
            // any other status leaves text null.
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_MOVED_TEMP)
            {

                String temp;

                InputStream iStream = c.getInputStream();
                BufferedReader bf = new BufferedReader(new InputStreamReader(iStream, charset));
                // Lines are appended without separators, so "a" and "b" on two lines arrive as
                // "ab".
                StringBuilder data = new StringBuilder(" ");

                // only the head section is needed
                while ((temp = bf.readLine()) != null)
                {
                    data.append(temp);

                    // The line holding </head> is kept whole, including anything after the tag on
                    // that line.
                    if (temp.contains("</head>")) break;
                }
                ia.text = data.toString();
                iStream.close();
            }

            return ia;

        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (c != null) c.disconnect();
        }
        return ia;
    }

    public interface OnMediaTypeResolved {
        void onTypeResolved(MediaType type);
    }

    /**
     * UNKNOWN marks media whose kind still needs a lookup; openMedia does nothing for it.
     */
    public enum MediaType {
        UNKNOWN, IMAGE, GIF, VIDEO
    };

    /**
     * Base of both result kinds. Its constructor is private, so only classes nested in MediaHelper
     * can extend it.
     */
    public static abstract class Content
    {
        private String source;

        private Content(String url) {
            setSource(url);
        }

        public String getSource() {
            return source;
        }

        public void setSource(String url) {
            if (!url.contains("http://") && !url.contains("https://"))
                source = "http://" + url;
            else source = url;
        }
    }

    /**
     * Page metadata filled by loadSite; fields stay null when the page lacks them.
     */
    public static class ContentSite extends Content
    {
        public String title;
        public String description;
        public String site;
        public String preview;

        public ContentSite(String url) {
            super(url);
        }
    }

    /**
     * Implemented by kinds whose links need a network lookup. requestMediaInfo returns null when
     * the lookup fails, and callers then leave the object unchanged.
     */
    public interface ContentMediaAdditionalRequest
    {
        LoadedMediaInfo requestMediaInfo();
    }

    /**
     * Returns an authorization header value for the given HTTP method.
     */
    public interface ContentMediaOauth {
        String createOauthHeader(String method);
    }

    /**
     * Plain holder that carries resolved links between requestMediaInfo, DBCacheManager and
     * setData.
     */
    public static class LoadedMediaInfo {
        public MediaType type;
        public String thumbLink;
        public String largePreviewLink;
        public String viewLink;
    }

    /**
     * Media item with a type and three links of growing size: thumbnail, large preview and view.
     * Subclasses fill the protected fields in their constructors, or later through setData.
     */
    public static abstract class ContentMedia extends Content
    {

        protected MediaType type;
        protected String thumbLink;
        protected String largePreviewLink;
        protected String viewLink;

        private ContentMedia(String url) {
            super(url);
        }

        /**
         * Replaces all four fields from the given info, nulls included.
         */
        public void setData(LoadedMediaInfo mInfo) {
            this.type = mInfo.type;
            this.thumbLink = mInfo.thumbLink;
            this.largePreviewLink = mInfo.largePreviewLink;
            this.viewLink = mInfo.viewLink;
        }

        public MediaType getType() {
            return type;
        }

        public String getThumbLink() {
            return thumbLink;
        }

        public String getLargePreviewLink() {
            return largePreviewLink;
        }

        public String getViewLink() {
            return viewLink;
        }
        /**
         * Opens the media in the screen that matches its type once resolveType has it, which may
         * trigger a background lookup first. IMAGE opens PhotoPreviewActivity on the source URL,
         * and GIF opens WebActivity on the view link. VIDEO opens VideoViewActivity from API 10
         * upward, and below that a generic ACTION_VIEW of the source.
         */
        public void openMedia(final Activity activity, final TwitStatus twit) {

            final ContentMedia media = this;
            resolveType(this, activity, new OnMediaTypeResolved() {

                @Override
                public void onTypeResolved(MediaType type) {
                    if (type == MediaType.IMAGE) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setClass(activity, PhotoPreviewActivity.class);
                        i.setData(Uri.parse(getSource()));
                        // The tweet is passed through a static field rather than the intent, and
                        // the extra tells the activity to read it. It is set before startActivity
                        // so it is in place when the activity starts.
                        PhotoPreviewActivity.tweet = twit;
                        i.putExtra(PhotoPreviewActivity.EXTRA_NAME_USE_STATIC_TWEET, true);
                        activity.startActivity(i);
                    } else if (type == MediaType.GIF) {
                        Intent intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("url", getViewLink());
                        activity.startActivity(intent);
                    } else if (type == MediaType.VIDEO) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                            Intent i = new Intent();
                            i.setClass(activity, VideoViewActivity.class);
                            // Vine items go under a separate extra key with their page URL, so the
                            // player can treat them apart from direct video links.
                            if (media instanceof ContentMediaVine) {
                                i.putExtra("vine_url", getSource());
                            } else {
                                i.putExtra("video_url", getViewLink());
                            }

                            activity.startActivity(i);
                        } else {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getSource())));
                        }
                    }
                }
            });
        }
    }

    /**
     * Image given as a direct Twitter image URL: the thumbnail adds the ":thumb" size suffix,
     * while preview and view use the URL as it is.
     */
    public static class ContentMediaTwitter extends ContentMedia
    {
        private ContentMediaTwitter(String urlMedia) {
            super(urlMedia);

            type = MediaType.IMAGE;
            thumbLink = urlMedia + ":thumb";
            largePreviewLink = urlMedia;
            viewLink = urlMedia;

            // Profile pictures are switched to a larger size, and the same link is used for all
            // three. For example, ".../abc_normal.jpg" becomes ".../abc.jpg", cutting out the last
            // "_normal". Default avatars get "_reasonably_small" instead of having the suffix
            // removed.
            if(urlMedia.contains("twimg.com/profile_images")) {
            	String result = urlMedia;
            	
            	String suffix = "_normal";
            	int index = urlMedia.lastIndexOf(suffix);
            	if (index != -1) {
            		if(!urlMedia.contains("default_profile")){
            			result = urlMedia.substring(0, index) + urlMedia.substring(suffix.length()+index);
            		}else{
            			result = urlMedia.replace("_normal", "_reasonably_small");
            		}
            	}
            	thumbLink = result;
            	largePreviewLink = result;
            	viewLink = result;
            }
        }


    }

    /**
     * Direct-message image with the same links as ContentMediaTwitter, plus createOauthHeader
     * signed by the current session.
     */
    public static class ContentMediaTwitterDM extends ContentMediaTwitter implements ContentMediaOauth
    {
        public ContentMediaTwitterDM(String urlMedia) {
            super(urlMedia);
        }

        @Override
        public String createOauthHeader(String method) {
            return Sessions.getCurrent().getVerifyCredentialsSignature(method);
        }
    }

    /**
     * Built by extractMedias from the still image and the chosen MP4. Thumbnail and preview come
     * from the image and the view link is the video, so openMedia plays the MP4.
     */
    public static class ContentMediaTwitterGifOrVideo extends ContentMedia
    {
        private ContentMediaTwitterGifOrVideo(String urlImage, String urlVideo) {
            super(urlImage);
            type = MediaType.VIDEO;
            thumbLink = urlImage + ":thumb";
            largePreviewLink = urlImage;
            viewLink = urlVideo;
        }
    }

    /**
     * Typed VIDEO with the page as its view link from the start; only the thumbnail and preview
     * come from requestMediaInfo. Because the type is never UNKNOWN, resolveType never looks it
     * up, while resolveInBackground does, since it checks only the interface.
     */
    public static class ContentMediaTwitterVideo extends ContentMedia implements ContentMediaAdditionalRequest
    {
        private ContentMediaTwitterVideo(String url) {
            super(url);
            type = MediaType.VIDEO;
            viewLink = url;
        }

        /**
         * Skips the type-based dispatch and always shows the page in WebActivity.
         */
        @Override
        public void openMedia(final Activity activity, final TwitStatus twit) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", getViewLink());
                activity.startActivity(intent);
        }

        @Override
        public LoadedMediaInfo requestMediaInfo() {

            LoadedMediaInfo res = null;
            try
            {
                // A null result still yields an info object, with a null thumbnail and preview.
                String resolveRes = TwitterVideoApi.getImageUrlFromHtml(getSource());
                res = new LoadedMediaInfo();
                res.type = MediaType.VIDEO;
                res.thumbLink = resolveRes;
                res.largePreviewLink = resolveRes;
                res.viewLink = getSource();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }
    }

    /**
     * Short link to a GIF page: requestMediaInfo downloads the page and reads its og:image meta
     * tag.
     */
    public static class ContentMediaGiphy extends ContentMedia implements ContentMediaAdditionalRequest {
        /**
         * Needs property before content, separated by whitespace, and a double-quoted value.
         */
        private static Pattern ogImagePattern = Pattern.compile("<meta\\s+property=\"og:image\"\\s+content=\"([^\"]*)\"");

        private ContentMediaGiphy(String url) {
            super(url);
            type = MediaType.UNKNOWN;
        }

        @Override
        public LoadedMediaInfo requestMediaInfo() {
            String html = null;
            HttpURLConnection conn = null;
            try

            {
                URL uri = new URL(getSource());
                conn = (HttpURLConnection)uri.openConnection();
                // Any other status leaves html null, and the method returns null below.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    html = Helper.convertStreamToString(conn.getInputStream());
                }

            } catch (Exception t) {
                t.printStackTrace();
                return null;
            } finally {
                try {
                    if (conn != null) conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            try
            {
                if (html == null)
                    return null;

                ArrayList<String> matches = RegexHelper.extractPattern(html, ogImagePattern, 1);
                if (matches.size() < 1)
                    return null;
                // Only the first og:image is used.
                String resolveRes = matches.get(0);
                String imageUrl = resolveRes;
                int pos = resolveRes.lastIndexOf("/");
                String filename = resolveRes.substring(pos + 1);
                // A small still named "200_s.gif" or ending in "_s.jpg" is swapped for "giphy.gif"
                // in the same directory for preview and view, while the thumbnail keeps the still.
                // For example, ".../abc/200_s.gif" gives ".../abc/giphy.gif". Other names are used
                // as they are.
                if (filename.equals("200_s.gif") || filename.endsWith("_s.jpg")) {
                    imageUrl = resolveRes.substring(0, pos + 1) + "giphy.gif";
                }
                LoadedMediaInfo res = new LoadedMediaInfo();
                res.type = MediaType.GIF;
                res.thumbLink = resolveRes;
                res.largePreviewLink = imageUrl;
                res.viewLink = imageUrl;
                return res;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Link to an image file; all three links are the URL itself.
     */
    public static class ContentMediaDirectImage extends ContentMedia
    {

        private ContentMediaDirectImage(String url) {
            super(url);
            type = MediaType.IMAGE;
            thumbLink = url;
            largePreviewLink = url;
            viewLink = url;
        }


    }

    /**
     * Link to a .gif file, typed GIF so openMedia shows it in WebActivity.
     */
    public static class ContentMediaDirectGif extends ContentMedia
    {

        private ContentMediaDirectGif(String url) {
            super(url);
            type = MediaType.GIF;
            thumbLink = url;
            largePreviewLink = url;
            viewLink = url;
        }


    }

    /**
     * The type is learned from TwitpicApi's media-type lookup on the id after the last slash.
     */
    public static class ContentMediaTwitpic extends ContentMedia implements ContentMediaAdditionalRequest
    {

        private ContentMediaTwitpic(String url) {
            super(url);
            type = MediaType.UNKNOWN;
        }

        @Override
        public LoadedMediaInfo requestMediaInfo() {
            LoadedMediaInfo res = null;
            try
            {
                int lastSlash = getSource().lastIndexOf("/");
                String slashAndId = getSource().substring(lastSlash);
                String mediaType = TwitpicApi.getMediaType(slashAndId);
                if (mediaType != null) {
                    res = new LoadedMediaInfo();
                    // Checked in this order: a type containing "gif" wins over "video", and
                    // anything else is treated as an image.
                    if (mediaType.contains("gif")) {
                        res.type = MediaType.GIF;
                        res.thumbLink = "http://twitpic.com/show/mini" + slashAndId;
                        res.largePreviewLink = "http://twitpic.com/show/large" + slashAndId;
                        res.viewLink = "http://twitpic.com/show/large" + slashAndId;
                    } else if (mediaType.contains("video")) {
                        String videoLink = TwitpicApi.getVideoLink(getSource());
                        // A video without a playable link counts as a failed lookup, so nothing is
                        // cached for it.
                        if (videoLink == null || videoLink.length() == 0) {
                            return null;
                        }
                        res.type = MediaType.VIDEO;
                        res.thumbLink = "http://twitpic.com/show/mini" + slashAndId;
                        res.largePreviewLink = "http://twitpic.com/show/large" + slashAndId;
                        res.viewLink = videoLink;
                    } else {
                        res.type = MediaType.IMAGE;
                        res.thumbLink = "http://twitpic.com/show/mini" + slashAndId;
                        res.largePreviewLink = "http://twitpic.com/show/large" + slashAndId;
                        res.viewLink = "http://twitpic.com/show/large" + slashAndId;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                res = null;
            }
            return res;
        }
    }

    /**
     * The kind comes from the URL's last character: 'f' or 'z' mean video, 'x' is stripped and the
     * source updated, and anything else stays an image. The links are the URL, possibly shortened,
     * plus size suffixes.
     */
    public static class ContentMediaYfrog extends ContentMedia
    {
        private ContentMediaYfrog(String url) {
            super(url);
            type = MediaType.IMAGE;
            switch (url.charAt(url.length() - 1)) {
                case 'f':
                case 'z':
                    type = MediaType.VIDEO;
                    break;
                case 'x':
                    url = url.substring(0, url.length() - 1);
                    setSource(url);
                    break;
            }

            thumbLink = url + ".th.jpg";

            if (type == MediaType.VIDEO) {
                largePreviewLink = url + ":frame";
            } else {
                largePreviewLink = url + ":iphone";
            }
            viewLink = url + ":iphone";

        }

    }

    /**
     * Each of the three links asks the image service for one size of the original URL, which is
     * appended unencoded as the last query parameter.
     */
    public static class ContentMediaPlixi extends ContentMedia
    {

        private ContentMediaPlixi(String url) {
            super(url);
            type = MediaType.IMAGE;
            thumbLink = "http://api.plixi.com/api/TPAPI.svc/imagefromurl?size=thumbnail&url=" + url;
            largePreviewLink = "http://api.plixi.com/api/TPAPI.svc/imagefromurl?size=medium&url=" + url;
            viewLink = "http://api.plixi.com/api/TPAPI.svc/imagefromurl?size=large&url=" + url;
        }


    }

    /**
     * The preview reuses the thumbnail path; only the view link asks for the full image.
     */
    public static class ContentMediaTweetgoo extends ContentMedia
    {

        private ContentMediaTweetgoo(String url) {
            super(url);
            type = MediaType.IMAGE;
            thumbLink = url + "/thumb";
            largePreviewLink = url + "/thumb";
            viewLink = url + "/img";
        }


    }

    /**
     * Gets the photo id from the page URL, then takes urls[0] as the thumbnail and urls[1] for
     * both preview and view. A missing id, a null URL list, or fewer than two entries ends in
     * null.
     */
    public static class ContentMediaFlickr extends ContentMedia implements ContentMediaAdditionalRequest
    {

        private ContentMediaFlickr(String url) {
            super(url);
            type = MediaType.UNKNOWN;
        }

        @Override
        public LoadedMediaInfo requestMediaInfo() {
            LoadedMediaInfo res = null;
            try
            {
                String photoId = FlickrApi.getPhotoId(getSource());
                if (photoId != null) {
                    String[] urls = FlickrApi.getPhotoUrls(photoId);
                    if (urls != null) {
                        res = new LoadedMediaInfo();
                        res.type = MediaType.IMAGE;
                        res.thumbLink = urls[0];
                        res.largePreviewLink = urls[1];
                        res.viewLink = urls[1];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                res = null;
            }
            return res;
        }
    }

    /**
     * Links are built by appending "media/?size=..." to the source, so a source ending in a slash
     * such as ".../p/abc/" gives ".../p/abc/media/?size=t". mediaProp[0] tells video from image,
     * and for video mediaProp[1] becomes the view link.
     */
    public static class ContentMediaInstagram extends ContentMedia implements ContentMediaAdditionalRequest
    {

        private ContentMediaInstagram(String url) {
            super(url);
            type = MediaType.UNKNOWN;

        }

        @Override
        public LoadedMediaInfo requestMediaInfo() {
            LoadedMediaInfo res = null;
            try
            {
                String[] mediaProp = InstagramApi.getMediaPropFromHtml(getSource());
                if (mediaProp != null) {
                    LoadedMediaInfo mInfo = new LoadedMediaInfo();
                    if (mediaProp[0].equals("video")) {
                        mInfo.type = MediaType.VIDEO;
                    } else {
                        mInfo.type = MediaType.IMAGE;
                    }
                    mInfo.thumbLink = getSource() + "media/?size=t";
                    mInfo.largePreviewLink = getSource() + "media/?size=l";
                    if (mInfo.type == MediaType.IMAGE) {
                        mInfo.viewLink = getSource() + "media/?size=l";
                    } else {
                        mInfo.viewLink = mediaProp[1];
                    }
                    res = mInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }
    }

    /**
     * The resolved image URL serves as thumbnail and preview, and the page as view link. The type
     * is always GIF, so openMedia shows the page in WebActivity.
     */
    public static class ContentMediaImgur extends ContentMedia implements ContentMediaAdditionalRequest
    {

        private ContentMediaImgur(String url) {
            super(url);
            type = MediaType.UNKNOWN;

        }

        @Override
        public LoadedMediaInfo requestMediaInfo() {
            LoadedMediaInfo res = null;
            try
            {
                String resolveRes = ImgurApi.getImageUrlFromHtml(getSource());
                if (resolveRes != null)
                {
                    res = new LoadedMediaInfo();
                    res.type = MediaType.GIF;
                    res.viewLink = getSource();
                    res.thumbLink = resolveRes;
                    res.largePreviewLink = resolveRes;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }
    }

    /**
     * Builds the three size paths from the id after the last slash.
     */
    public static class ContentMediaImgly extends ContentMedia
    {
        private ContentMediaImgly(String url) {
            super(url);
            type = MediaType.IMAGE;
            int slash = url.lastIndexOf("/");

            thumbLink = "http://img.ly/show/mini/" + url.substring(slash + 1);
            largePreviewLink = "http://img.ly/show/large/" + url.substring(slash + 1);
            viewLink = "http://img.ly/show/full/" + url.substring(slash + 1);
        }
    }

    /**
     * Takes an 11-character id for the image links and turns short links into a watch URL for
     * viewing.
     */
    public static class ContentMediaYoutube extends ContentMedia
    {
        private ContentMediaYoutube(String url) {
            super(url);
            type = MediaType.VIDEO;
            String id = "";
            if (url.contains("youtu.be")) {
                int splash = url.lastIndexOf("/");
                if (splash > 0 && splash + 11 < url.length()) {
                    id = url.substring(splash+1, splash + 12);
                }
            }
            if (url.contains("youtube")) {
                // Full link: the 11 characters after the last "v=". The test splash + 12 < length
                // is exactly what substring(splash + 2, splash + 13) needs, so an id that ends the
                // URL still fits.
                int splash = url.lastIndexOf("v=");
                if (splash > 0 && splash + 12 < url.length()) {
                    id = url.substring(splash+2, splash + 13);
                }
            }

            thumbLink = "http://img.youtube.com/vi/" + id + "/default.jpg";
            largePreviewLink = "http://img.youtube.com/vi/" + id + "/0.jpg";

            if (url.contains("youtu.be/")) {
                String start = url.substring(0, url.lastIndexOf("youtu.be/"));
                String videoId = url.substring(url.lastIndexOf("youtu.be/") + 9);
                if (videoId.contains("?")) {
                    videoId = videoId.substring(0, videoId.indexOf("?"));
                }
                viewLink = start + "youtube.com/watch?v=" + videoId + "&feature=youtu.be";
            } else {
                viewLink = url;
            }

        }

        /**
         * Prefers the intent from TweetUrlActionsHelper, and falls back to a generic ACTION_VIEW
         * of the view link when that returns null.
         */
        @Override
        public void openMedia(final Activity activity, final TwitStatus twit) {
            Intent intent = TweetUrlActionsHelper.getYoutubeIntent(activity, getViewLink());
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getViewLink()));

            }
            activity.startActivity(intent);
        }
    }

    /**
     * Keeps the leading slash of the last path segment when building the size paths.
     */
    public static class ContentMediaSpickr extends ContentMedia
    {
        private ContentMediaSpickr(String url) {
            super(url);
            type = MediaType.IMAGE;
            int last_slash = url.lastIndexOf("/");
            thumbLink = "http://spic.kr/show/thumb" + url.substring(last_slash);
            largePreviewLink = "http://spic.kr/show/normal" + url.substring(last_slash);
            viewLink = "http://spic.kr/show/large" + url.substring(last_slash);
        }
    }

    /**
     * The size is chosen by suffixes on the URL itself: 120px, 480px and 800px.
     */
    public static class ContentMediaCamplus extends ContentMedia
    {
        private ContentMediaCamplus(String url) {
            super(url);
            type = MediaType.IMAGE;
            thumbLink = url + ":120px";
            largePreviewLink = url + ":480px";
            viewLink = url + ":800px";
        }
    }

    /**
     * The thumbnail has its own path; preview and view both use the full image path with the id.
     */
    public static class ContentMediaTwitrpix extends ContentMedia
    {
        private ContentMediaTwitrpix(String url) {
            super(url);
            type = MediaType.IMAGE;
            int last_slash = url.lastIndexOf("/");
            thumbLink = "http://img.twitrpix.com/thumb" + url.substring(last_slash);
            largePreviewLink = "http://img.twitrpix.com" + url.substring(last_slash);
            viewLink = "http://img.twitrpix.com" + url.substring(last_slash);
        }
    }

    /**
     * The id goes into size-specific hosts with a matching suffix; for example, "/abc" gives a
     * thumbnail ending in "/abc_135x135".
     */
    public static class ContentMediaMolome extends ContentMedia
    {
        private ContentMediaMolome(String url) {
            super(url);
            type = MediaType.IMAGE;
            int last_slash = url.lastIndexOf("/");
            thumbLink = "http://p135x135.molo.me" + url.substring(last_slash) + "_135x135";
            largePreviewLink = "http://p480x480.molo.me" + url.substring(last_slash) + "_480x480";
            viewLink = "http://p.molo.me" + url.substring(last_slash);
        }
    }

    public static class ContentMediaTwipple extends ContentMedia
    {
        private ContentMediaTwipple(String url) {
            super(url);
            type = MediaType.IMAGE;
            int last_slash = url.lastIndexOf("/");
            thumbLink = "http://p.twpl.jp/show/thumb" + url.substring(last_slash);
            largePreviewLink = "http://p.twpl.jp/show/orig" + url.substring(last_slash);
            viewLink = "http://p.twpl.jp/show/orig" + url.substring(last_slash);
        }
    }

    /**
     * Factory creates this only for the two short-link hosts; the resolved photo URL is used for
     * all three links, typed IMAGE.
     */
    public static class ContentMediaUntappd extends ContentMedia implements ContentMediaAdditionalRequest
    {
        private ContentMediaUntappd(String url) {
            super(url);
            type = MediaType.UNKNOWN;

        }

        @Override
        public LoadedMediaInfo requestMediaInfo() {
            LoadedMediaInfo res = null;
            try
            {
                String resolveRes = UntappdApi.getPhotoUrlFromHtml(getSource());
                if (resolveRes != null)
                {
                    res = new LoadedMediaInfo();
                    res.type = MediaType.IMAGE;
                    res.thumbLink = resolveRes;
                    res.largePreviewLink = resolveRes;
                    res.viewLink = resolveRes;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }
    }

    /**
     * The size is picked by a suffix on the URL itself.
     */
    public static class ContentMediaMoby extends ContentMedia
    {
        private ContentMediaMoby(String url) {
            super(url);
            type = MediaType.IMAGE;
            thumbLink = url + ":thumb";
            largePreviewLink = url + ":medium";
            viewLink = url + ":view";
        }
    }

    /**
     * The id after the last slash becomes a .jpg path; preview and view are the same normal-size
     * file.
     */
    public static class ContentMediaOwly extends ContentMedia
    {
        private ContentMediaOwly(String url) {
            super(url);
            type = MediaType.IMAGE;
            int slash = url.lastIndexOf("/");
            thumbLink = "http://static.ow.ly/photos/thumb/" + url.substring(slash + 1) + ".jpg";
            largePreviewLink = "http://static.ow.ly/photos/normal/" + url.substring(slash + 1) + ".jpg";
            viewLink = "http://static.ow.ly/photos/normal/" + url.substring(slash + 1) + ".jpg";
        }
    }

    /**
     * After a lookup this is typed VIDEO, with the page as view link; an empty image result counts
     * as a failure, just like null.
     */
    public static class ContentMediaVine extends ContentMedia implements ContentMediaAdditionalRequest {
        private ContentMediaVine(String url) {
            super(url);
            type = MediaType.UNKNOWN;
        }

        @Override
        public LoadedMediaInfo requestMediaInfo() {
            LoadedMediaInfo res = null;
            try {
                String resolveRes = VineApi.getImage(getSource());
                if (resolveRes != null && resolveRes.length() > 0) {
                    res = new LoadedMediaInfo();
                    res.type = MediaType.VIDEO;
                    res.thumbLink = resolveRes;
                    res.largePreviewLink = resolveRes;
                    res.viewLink = getSource();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }
    }

    public static class ContentMediaTwitvid extends ContentMedia {
        /**
         * One random 10-digit value per class load, shared by every instance: 1000000000 plus a
         * truncated value below 8999999999, so it lies between 1000000000 and 9999999998.
         */
        private static long token = 1000000000L + (long)(new Random().nextDouble() * 8999999999L);
        private ContentMediaTwitvid(String url) {
            super(url);
            type = MediaType.VIDEO;

            int splash = url.lastIndexOf("/");
            String id = url.substring(splash+1);

            // Splits the first three characters of the id into directories, so "abcdef" gives
            // "a/b/c/abcdef". An id shorter than three characters throws, and Factory then returns
            // a ContentSite.
            String path = id.substring(0, 1) + "/" + id.substring(1, 2) + "/" + id.substring(2, 3) + "/" + id;

            String thumbUrl = "http://images.telly.com/content/twitvidthumbnails/" + path + ".jpg";
            thumbLink = thumbUrl;
            largePreviewLink = thumbUrl;
            viewLink = "http://telly.com/playVideo_" + id + "/token_" + token + "-IP";
        }
    }

    public static class Factory
    {

        public static Content getContent(String url, String urlMedia, String fullText)
        {
            Content content = null;
            // The two short-link rules need "#photo" in fullText but also accept a null fullText.
            // The direct-file rules come after most host rules, so a matching host's handling wins
            // over the extension.
            try {
                // A Twitter photo or video page with a media link becomes an image of that media
                // link; without one it falls through to later rules. A DM link without media
                // becomes a ContentSite.
                if (url.contains("twitter.com/") && (url.contains("/photo/") || url.contains("video")) && urlMedia != null)
                    content = new ContentMediaTwitter(urlMedia);
                else if (url.contains("twitter.com/") && url.contains("/data/dm/"))
                    content = urlMedia != null ? new ContentMediaTwitterDM(urlMedia) : new ContentSite(url);
                else if (url.contains("amp.twimg.com/v/"))
                    content = new ContentMediaTwitterVideo(url);
                else if (url.contains("p.twimg.com") || url.contains("pbs.twimg.com")) // twitter direct image
                    content = new ContentMediaTwitter(url);
                else if (url.contains("pbs.twimg.com/profile_banners"))
                	content = new ContentMediaTwitter(url);
                else if (url.contains("twitpic.com/")) // twitpic
                    content = new ContentMediaTwitpic(url);
                else if (url.contains("yfrog.")) // yfrog
                    content = new ContentMediaYfrog(url);
                else if (url.contains("plixi.com/") || url.contains("lockerz.com/s/")) // plixi
                    content = new ContentMediaPlixi(url);
                else if (url.contains("twitgoo.com/")) // twitgoo
                    content = new ContentMediaTweetgoo(url);
                else if (url.contains("flic.kr/p/") || url.contains("flickr.com/photos/")) // flickr
                    content = new ContentMediaFlickr(url);
                else if (url.contains("instagr.am/p/") || url.contains("instagram.com/p/")) // instagram
                    content = new ContentMediaInstagram(url);
                else if (url.contains("img.ly/")) // img.ly
                    content = new ContentMediaImgly(url);
                else if (url.contains("ow.ly/i/")) // ow.ly
                    content = new ContentMediaOwly(url);
                else if (url.contains("moby.to/")) // moby.to
                    content = new ContentMediaMoby(url);
                else if (url.contains("imgur.com/") && !url.endsWith(".jpg")&& !url.endsWith(".gif") && !url.endsWith(".png")) // imgur
                    content = new ContentMediaImgur(url);
                else if (url.contains("spic.kr/")) // spickr.com
                    content = new ContentMediaSpickr(url);
                else if (url.contains("campl.us/")) // camplus
                    content = new ContentMediaCamplus(url);
                else if (url.contains("twitrpix.com/")) // twitrpix.com
                    content = new ContentMediaTwitrpix(url);
                else if (url.contains("molo.me/")) // molome
                    content = new ContentMediaMolome(url);
                else if ((url.contains("http://untp.it/") || url.contains("http://untpd.it/")) && (fullText == null || fullText.contains("#photo"))) // untappd
                    content = new ContentMediaUntappd(url); 
                else if (url.contains("p.twipple.jp/")) // twipple.jp
                    content = new ContentMediaTwipple(url);
                else if (url.indexOf(".jpg", url.length() - 4) != -1 ) // direct jpg
                    content = new ContentMediaDirectImage(url);
                else if (url.indexOf(".jpeg", url.length() - 5) != -1) // direct jpeg
                    content = new ContentMediaDirectImage(url);
                else if (url.indexOf(".png", url.length() - 4) != -1) // direct png
                    content = new ContentMediaDirectImage(url);
                else if (url.indexOf(".gif", url.length() - 4) != -1) // direct gif
                    content = new ContentMediaDirectGif(url);
                else if (url.contains("twitvid.com") || url.contains("telly.com")) // twitvid.com
                    content = new ContentMediaTwitvid(url);
                else if (url.contains("vine.co/v/")) // vine.co
                    content = new ContentMediaVine(url);
                else if ((url.contains("youtube.com/") && url.contains("v=")) || url.contains("youtu.be/")) // youtube.com
                    content = new ContentMediaYoutube(url);
                else if (url.contains("gph.is/")) // gph.is/
                    content = new ContentMediaGiphy(url);
                else
                    content = new ContentSite(url);
            }catch(Throwable t)
            {
                t.printStackTrace();
                // Reported along with the URL that failed, after which the URL is kept as a plain
                // site.
                Helper.reportError(t, url);
                content = new ContentSite(url);
            }

            return content;
        }
    }
}
