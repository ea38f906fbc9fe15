/*
 * Builds the request URL for a link-shortening endpoint and decides whether a given URL should be
 * shortened, with one enum constant per endpoint overriding both abstract methods. Callers pick a
 * constant, check isLongUrl, then use createUrlString for the request. Every constant shares the
 * helpers and constants declared below.
 */
package com.handmark.services.shortenUrl;

import java.net.URLEncoder;

public enum Service {
    BITLY {
        @Override
        public String createUrlString(String url) {
            String urlPreffix = "http://api.bit.ly/v3/shorten?longUrl=";
            String urlSuffix = "&login=YOUR_BITLY_LOGIN&apiKey=YOUR_BITLY_API_KEY&format=txt";
            return new StringBuilder(urlPreffix).append(URLEncoder.encode(getCorrectUrlString(url))).append(urlSuffix).toString();
        }

        @Override
        public boolean isLongUrl(String url) {
            return url.length() > URL_LENGHT && !isUrlContainsShortenHosts(url);
        }
    },
    ISGD {
        @Override
        public String createUrlString(String url) {
            return "http://is.gd/api.php?longurl=" + URLEncoder.encode(url);
        }

        @Override
        public boolean isLongUrl(String url) {
            return url.length() > URL_LENGHT && !isUrlContainsShortenHosts(url);
        }
    },
    TCO {
        @Override
        public String createUrlString(String url) {
            return "";
        }

        @Override
        public boolean isLongUrl(String url) {
            return true;
        }
    };

    private static final String HTTPS_PREFFIX = "https://";
    private static final String HTTP_PREFFIX = "http://";
    private static final int URL_LENGHT = 20;

    private static final String[] SHORTEN_HOSTS = new String[]{
            "bit.ly",
            "is.gd",
            "goo.gl",
            "ht.ly",
            "t.co"};

    public abstract String createUrlString(String url);

    public abstract boolean isLongUrl(String url);

    /**
     * Case-insensitive substring match on each host plus a slash, anywhere in the URL; the slash
     * stops "t.co" from matching inside "t.com/".
     */
    private static boolean isUrlContainsShortenHosts(String url) {
        boolean found = false;
        String lowerCaseUrl = url.toLowerCase();
        for (String host : SHORTEN_HOSTS) {
            if (lowerCaseUrl.contains(host + "/")) {
                found = true;
                break;
            }
        }
        return found;
    }

    private static String getCorrectUrlString(String url) {
        String lowerCaseUrl = url.toLowerCase();
        if (!lowerCaseUrl.startsWith(HTTP_PREFFIX) && !lowerCaseUrl.startsWith(HTTPS_PREFFIX)) {
            return HTTP_PREFFIX + url;
        }
        return url;
    }
}
