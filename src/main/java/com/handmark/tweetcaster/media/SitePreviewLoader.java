/*
 * Builds a ContentSite preview for a link by fetching the page head and reading title, description
 * and og:image meta tags with regular expressions. loadSite queues a LoaderTask on UrlLoaderPool;
 * the task fetches and parses in the background, stores the outcome through DatabaseHelper, and
 * hands it to SitePreviewDisplayer on the main thread. The charset comes from the Content-Type
 * header. If the header names none but the page declares one in a meta tag, the page is fetched a
 * second time with it. A response whose Content-Type mentions image yields a site with the link as
 * its preview and no title.
 */
package com.handmark.tweetcaster.media;

import android.text.Html;
import android.view.View;

import com.handmark.tweetcaster.db.DatabaseHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SitePreviewLoader {
	
	/**
	 * Charsets recognised in a Content-Type header or meta tag; matching is case-insensitive.
	 */
	private static final String rCharset = "utf-8|windows-1251|koi8-r|iso-8859-1|cp1251";
    /**
     * Matches a whole meta tag containing "charset" and captures the listed charset named in it,
     * e.g. <meta charset="UTF-8"> yields "UTF-8", which is lowercased later.
     */
    private static final String rCharsetExt = "<meta[^<>]+charset[^<>]+(" + rCharset + ")[^<>]*>";
    /**
     * Content-Type words scanned for; only "image" changes behaviour.
     */
    private static final String rContent = "image|text";
    /**
     * Meta tags with name or property before content: group 2 is the key, group 3 the value.
     */
    private static final String rData = "<meta[^<>]+(name|property)=\"(title|description|og:image|og:title|og:description)\"[^<>]+content=\"([^<>]+)\"[^<>]*>";
    /**
     * The same tags with content written first: here group 1 is the value and group 3 the key.
     */
    private static final String rDataRev = "<meta[^<>]+content=\"([^<>]+)\"[^<>]+(name|property)=\"(title|description|og:image|og:title|og:description)\"[^<>]*>";
    /**
     * Greedy, so with several title tags the match spans from the first opening tag to the last
     * closing one.
     */
    private static final String rTitle = "<title>(.+)</title>";

    private static final Pattern pData = Pattern.compile(rData, Pattern.CASE_INSENSITIVE);
    private static final Pattern pDataRev = Pattern.compile(rDataRev, Pattern.CASE_INSENSITIVE);
    private static final Pattern pTitle = Pattern.compile(rTitle, Pattern.CASE_INSENSITIVE);
    private static final Pattern pCharset = Pattern.compile(rCharset, Pattern.CASE_INSENSITIVE);
    private static final Pattern pCharsetExt = Pattern.compile(rCharsetExt, Pattern.CASE_INSENSITIVE);
    private static final Pattern pContent = Pattern.compile(rContent, Pattern.CASE_INSENSITIVE);
	
	/**
	 * Value of ItemAnswer.type for an image response; 0 means any other response.
	 */
	private static int AnswerTypeImage = 1;
	
	public static void loadSite(String url, View view) {
        UrlLoaderPool.addTask(new LoaderTask(url, view));
    }
	
    /**
     * Title precedence is <title>, then og:title, then title; description prefers og:description,
     * and an empty one becomes null. Returns null when the page text could not be read.
     */
    private static MediaHelper.ContentSite loadSiteInBackground(String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        MediaHelper.ContentSite contentSite = new MediaHelper.ContentSite(url);
        contentSite.site = map.get("site");
        map = getMap(contentSite.source);

        if (map == null) {
            contentSite = null;
        } else {
            contentSite.title = map.get("<title>");
            if (contentSite.title == null) {
                contentSite.title = map.get("og:title");
                if (contentSite.title == null) {
                    contentSite.title = map.get("title");
                }
            }
            contentSite.description = map.get("og:description");
            if (contentSite.description == null) {
                contentSite.description = map.get("description");
            }
            if (contentSite.description != null && contentSite.description.equals("")) {
                contentSite.description = null;
            }

            contentSite.preview = map.get("og:image");

            if (contentSite.preview != null) {
                String ext = contentSite.preview.substring(Math.max(0, contentSite.preview.length() - 3));
                if (ext.equals("mp4") ||
                    ext.equals("flv") ||
                    ext.equals("avi")) {
                    contentSite.preview = null;
                }
            }
        }

        return contentSite;
    }
	
	/**
	 * Collects meta values keyed by lowercased name, plus "<title>" for the title element. Returns
	 * null when no page text was fetched or an exception occurred.
	 */
	private static HashMap<String, String> getMap(String u) {
        HashMap<String, String> hm = new HashMap<String, String>();
        try {
            ItemAnswer ia = getData(u, null);
            if (ia.type == AnswerTypeImage) {
                hm.put("og:image", u);
            } else {
                String s = ia.text;
                if (s == null) {
                    hm = null;
                } else {
                    // The header gave no charset, so look for one in the page's meta tags and
                    // fetch the page again decoded with it.
                    if (ia.isCharsetDefine == false) {
                        Matcher m = pCharsetExt.matcher(s);
                        if (m.find()) {
                            String charset = m.group(1).toLowerCase(Locale.US);
                            ia = getData(u, charset);
                            s = ia.text;
                            if (s == null) {
                                return null;
                            }
                        }
                    }
                    Matcher m = pData.matcher(s);
                    // When several tags share a key, the last one wins.
                    while (m.find()) {
                        String name = m.group(2);
                        String content = m.group(3);
                        if (name != null && content != null) {
                            // Decoding twice also unescapes double-encoded entities such as
                            // "&amp;amp;".
                            hm.put(name.toLowerCase(), Html.fromHtml(Html.fromHtml(content).toString()).toString());
                        }
                    }
                    // Runs after the forward pattern, so a reversed tag overrides a forward one
                    // with the same key.
                    Matcher rM = pDataRev.matcher(s);
                    while (rM.find()) {
                        String name = rM.group(3);
                        String content = rM.group(1);
                        if (name != null && content != null) {
                            hm.put(name.toLowerCase(), Html.fromHtml(Html.fromHtml(content).toString()).toString());
                        }
                    }
                    rM = pTitle.matcher(s);
                    while (rM.find()) {
                        String title = rM.group(1);
                        if (title != null) {
                            hm.put("<title>", Html.fromHtml(Html.fromHtml(title).toString()).toString());
                        }
                    }
                }
            }
            return hm;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
	
	/**
	 * Makes one request to u with 4-second connect and read timeouts and browser-like headers.
	 * With a null charset it takes one from Content-Type and defaults to utf-8; a given charset is
	 * used as is and marked defined. Any Throwable is printed and leaves text null.
	 */
	private static ItemAnswer getData(String u, String charset) {
        ItemAnswer ia = new ItemAnswer();
        ia.type = 0;
        HttpURLConnection connection = null;
        try {
            // Breaking out of this block skips reading the body for image responses.
            undefined_charset:
            {
                connection = (HttpURLConnection) new URL(u).openConnection();
                connection.setConnectTimeout(4000);
                connection.setReadTimeout(4000);
                connection.setDoInput(true);
                connection.setAllowUserInteraction(true);

                connection.setRequestProperty("Accept-Charset", "utf-8,windows-1251;q=0.7,*;q=0.7");
                connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
                connection.setRequestProperty("Accept-Language", "en-us, ru;q=0.7,en;q=0.3");
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-us; rv:1.8.1.12) Gecko/20080201 Firefox");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

                int statusCode = connection.getResponseCode();

                if (charset == null) {

                    String tempStr = connection.getHeaderField("Content-Type");
                    charset = "utf-8";

                    if (tempStr != null) {
                        Matcher m = pContent.matcher(tempStr);
                        while (m.find()) {
                            String s = m.group().toLowerCase(Locale.US);
                            if (s.equals("image")) {
                                ia.type = AnswerTypeImage;
                                break undefined_charset;
                            }
                        }
                        m = pCharset.matcher(tempStr);
                        // If the header lists several charsets, the last one wins.
                        while (m.find()) {
                            charset = m.group(0).toLowerCase(Locale.US);
                            ia.isCharsetDefine = true;
                        }
                    }
                } else {
                    ia.isCharsetDefine = true;
                }

                // Any other status code leaves text null.
                if (statusCode == 200 || statusCode == 302) {
                    InputStream is = connection.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(is, charset));

                    // Lines are joined without separators, so the head becomes one line for the
                    // patterns to scan. Reading stops at the line holding </head>, so the rest of
                    // the page is not read.
                    StringBuilder data = new StringBuilder(" ");
                    String temp = "";

                    while ((temp = in.readLine()) != null) {
                        data.append(temp);
                        if (temp.contains("</head>")) {
                            break;
                        }
                    }
                    ia.text = data.toString();
                    is.close();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return ia;
    }

    /**
     * Result of one fetch: the head text or null, the response type, and whether the charset came
     * from the header or the caller.
     */
    private static class ItemAnswer {
        public String text;
        public int type;
        public boolean isCharsetDefine = false;
    }

    private static class LoaderTask extends UrlLoaderPool.UrlLoaderPoolTask<MediaHelper.ContentSite> {

        /**
         * Held weakly so a queued load doesn't keep a discarded view alive; it may be null at
         * delivery.
         */
        private final WeakReference<View> wrView;

        protected LoaderTask(String url, View view) {
            super(url);
            wrView = new WeakReference<>(view);
        }

        @Override
        protected MediaHelper.ContentSite doInBackground() {
            MediaHelper.ContentSite site = loadSiteInBackground(getUrl());

            // at least store a not null site, to prevent restarting
            DatabaseHelper.createContentSite(site != null ? site : new MediaHelper.ContentSite(getUrl()));

            return site;
        }

        @Override
        protected void onPostExecute(MediaHelper.ContentSite result) {
            // Runs on the main thread. For merged requests, every waiting view for this URL gets
            // this same result.
            SitePreviewDisplayer.displaySitePreviewAfterLoad(getUrl(), wrView.get(), result);
        }
    }
}
