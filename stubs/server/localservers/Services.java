package localservers;

import static localservers.Exchange.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The hosts other than Twitter's API: URL shorteners, TwitLonger, read-later services, image and
 * video hosts with their sign-in pages, Buffer, the Graph API post, the app's own data files
 * (from stubs/server/files), and any other web page or picture.
 */
public final class Services {
    private final LocalServers servers;
    /** Short link ("host/code") to long URL. */
    public final Map<String, String> shortLinks = Collections.synchronizedMap(new HashMap<>());
    /** TwitLonger post id to {user, full text}. */
    public final Map<String, String[]> twitLonger = Collections.synchronizedMap(new HashMap<>());
    /** Read-later saves, Buffer updates and Graph API posts, each as {service or user, text or URL, ...}. */
    public final List<String[]> readLater = Collections.synchronizedList(new ArrayList<>()),
            bufferUpdates = Collections.synchronizedList(new ArrayList<>()),
            facebookPosts = Collections.synchronizedList(new ArrayList<>());
    /** OAuth 2 (and Pocket) codes to the access token they trade for; access tokens to user names. */
    private final Map<String, String> codes = Collections.synchronizedMap(new HashMap<>()),
            accessTokens = Collections.synchronizedMap(new HashMap<>());
    private final Set<String> consentIds = Collections.synchronizedSet(new HashSet<>());
    /** Ids whose owners told the consent site not to sell their data (CCPA opt-out). */
    public final Set<String> consentOptOuts = Collections.synchronizedSet(new HashSet<>());

    Services(LocalServers servers) {
        this.servers = servers;
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    void handle(Exchange x) {
        String h = x.host, p = x.path;
        boolean post = x.method.equals("POST");
        if ((h.equals("api-ssl.bit.ly") || h.equals("api.bit.ly")) && p.equals("/v3/shorten")) {
            shorten(x, "bit.ly", x.param("longUrl"), !"txt".equals(x.param("format")));
        } else if (h.equals("is.gd") && p.equals("/api.php")) {
            shorten(x, "is.gd", x.param("longurl"), false);
        } else if ((h.equals("bit.ly") || h.equals("is.gd")) && shortLinks.containsKey(h + p)) {
            x.outHeaders.put("Location", shortLinks.get(h + p));
            x.html(301, "<html><body>Moved</body></html>");
        } else if (h.equals("www.twitlonger.com") || h.equals("twitlonger.com") || h.equals("tl.gd")) {
            twitLonger(x);
        } else if (h.equals("www.instapaper.com") && p.equals("/api/add")) {
            boolean known = x.param("username") != null && x.param("url") != null;
            if (known) readLater.add(new String[]{"instapaper", x.param("username"), x.param("url"), x.param("title")});
            x.text(known ? 201 : 403, known ? "201" : "403");
        } else if (h.equals("getpocket.com")) {
            pocket(x);
        } else if (h.equals("www.readability.com")) {
            readability(x);
        } else if (post && (h.equals("api.imgur.com") || h.equals("yfrog.com") || h.equals("api.mobypicture.com")
                || h.equals("api.twitrpix.com") || h.equals("www.googleapis.com") && p.startsWith("/upload/"))) {
            upload(x);
        } else if (h.equals("api.imgur.com") && p.equals("/oauth2/authorize")
                || h.equals("accounts.google.com") && p.equals("/o/oauth2/auth")
                || h.equals("bufferapp.com") && p.equals("/oauth2/authorize")) {
            authorize(x, x.param("redirect_uri") != null ? x.param("redirect_uri") : "http://localhost/");
        } else if (h.equals("accounts.google.com") && p.equals("/o/oauth2/token")
                || h.equals("api.bufferapp.com") && p.equals("/1/oauth2/token.json")) {
            String token = x.param("code") != null ? codes.remove(x.param("code")) : accessTokens.containsKey(x.param("refresh_token")) ? x.param("refresh_token") : null;
            if (token == null) x.json(400, obj("error", "invalid_grant"));
            else x.json(200, obj("access_token", token, "refresh_token", token, "expires_in", 3600, "token_type", "Bearer"));
        } else if (h.equals("www.googleapis.com") && p.equals("/oauth2/v1/userinfo")) {
            if (user(x.param("access_token")) == null) x.json(401, obj("error", obj("code", 401, "message", "Invalid Credentials")));
            else x.json(200, obj("id", "1", "email", user(x.param("access_token")) + "@example.com", "name", user(x.param("access_token"))));
        } else if (h.equals("api.bufferapp.com")) {
            buffer(x);
        } else if (h.equals("graph.facebook.com")) {
            facebook(x);
        } else if (h.equals("api.flickr.com") && "flickr.photos.getInfo".equals(x.param("method"))) {
            String photo = x.param("photo_id") == null ? "0" : x.param("photo_id");
            x.xml(200, "<rsp stat=\"ok\">\n<photo id=\"" + photo + "\" secret=\"" + Integer.toHexString(photo.hashCode())
                    + "\" server=\"1\" farm=\"1\" media=\"photo\">\n</photo>\n</rsp>\n");
        } else if (h.equals("consent.example") && p.equals("/v1/uc/ccpa/ono")) {
            consent(x);
        } else if (h.equals("maps.googleapis.com") && p.equals("/maps/api/geocode/json")) {
            geocode(x);
        } else if (h.equals("notifications.example") || h.equals("cdn.vendor.example")) {
            dataFile(x, h.equals("notifications.example") ? "notifications.xml" : "ads-" + p.substring(p.lastIndexOf('/') + 1));
        } else if (!post) {
            page(x);
        } else {
            x.text(404, "Not found");
        }
    }

    private void shorten(Exchange x, String host, String longUrl, boolean json) {
        if (longUrl == null) {
            x.text(500, "MISSING_ARG_LONGURL");
            return;
        }
        String code = null;
        for (Map.Entry<String, String> e : new ArrayList<>(shortLinks.entrySet())) {
            if (e.getValue().equals(longUrl) && e.getKey().startsWith(host + "/")) code = e.getKey().substring(host.length() + 1);
        }
        if (code == null) shortLinks.put(host + "/" + (code = id().substring(0, 7)), longUrl);
        String shortUrl = (host.equals("is.gd") ? "https://" : "http://") + host + "/" + code;
        if (json) x.json(200, obj("status_code", 200, "status_txt", "OK", "data", obj("url", shortUrl, "long_url", longUrl, "hash", code)));
        else x.text(200, shortUrl + "\n");
    }

    private void twitLonger(Exchange x) {
        String p = x.path;
        if (x.method.equals("POST") && p.startsWith("/api_post")) {
            String user = x.param("username"), message = x.param("message");
            if (user == null || message == null) {
                x.xml(200, "<twitlonger><error>Missing username or message</error></twitlonger>");
                return;
            }
            String id = id();
            twitLonger.put(id, new String[]{user, message});
            String link = "http://tl.gd/" + id;
            String head = message.length() > 100 ? message.substring(0, 100) + "\u2026" : message;
            x.xml(200, "<twitlonger><post><id>" + id + "</id><link>" + link + "</link><short>" + link + "</short><content>"
                    + escape(head + " (cont) " + link) + "</content></post></twitlonger>");
            return;
        }
        String[] segments = p.replaceFirst("^/show/", "/").split("/");
        String[] post = segments.length > 1 ? twitLonger.get(segments[1]) : null;
        if (post == null) {
            x.xml(404, "<twitlonger><error>Post not found</error></twitlonger>");
        } else if (p.endsWith("/fulltext")) {
            x.xml(200, "<twitlonger><post><content>" + escape(post[1]) + "</content></post></twitlonger>");
        } else if (x.host.equals("tl.gd")) {
            x.outHeaders.put("Location", "http://www.twitlonger.com/show/" + segments[1]);
            x.html(301, "<html><body>Moved</body></html>");
        } else {
            x.html(200, "<html><head><title>@" + escape(post[0]) + "</title></head><body><p>" + escape(post[1]) + "</p></body></html>");
        }
    }

    private void pocket(Exchange x) {
        Map<String, String> body = Exchange.flatJson(x.body);
        switch (x.path) {
            case "/v3/oauth/request": {
                String code = id();
                codes.put(code, "");
                x.json(200, obj("code", code));
                break;
            }
            case "/auth/authorize": {
                String code = x.param("request_token");
                if (code == null || !codes.containsKey(code)) {
                    x.html(403, "<html><body>Unknown request token</body></html>");
                    return;
                }
                codes.put(code, newToken("pocketuser"));
                x.redirect(x.param("redirect_uri"));
                break;
            }
            case "/v3/oauth/authorize": {
                String token = codes.get(body.get("code"));
                if (token == null || token.isEmpty()) x.text(403, "User rejected code.");
                else x.json(200, obj("access_token", token, "username", user(token)));
                codes.remove(body.get("code"));
                break;
            }
            case "/v3/add": {
                String user = user(body.get("access_token"));
                if (user == null || body.get("url") == null) {
                    x.text(401, "Invalid access token.");
                    return;
                }
                readLater.add(new String[]{"pocket", user, body.get("url"), body.get("title")});
                x.json(200, obj("item", obj("item_id", id(), "normal_url", body.get("url"), "title", body.get("title")), "status", 1));
                break;
            }
            default:
                x.text(404, "Not found");
        }
    }

    private void readability(Exchange x) {
        if (x.path.equals("/api/rest/v1/oauth/access_token/")) {
            String user = x.param("x_auth_username");
            if (user == null || x.param("x_auth_password") == null) {
                x.text(401, "xAuth username and password are required.");
            } else {
                x.text(200, "oauth_token_secret=" + id() + "&oauth_token=" + newToken(user) + "&oauth_callback_confirmed=true");
            }
        } else if (x.path.equals("/api/rest/v1/bookmarks")) {
            java.util.regex.Matcher token = java.util.regex.Pattern.compile("oauth_token=\"([^\"]*)\"")
                    .matcher(x.header("authorization") == null ? "" : x.header("authorization"));
            String user = token.find() ? user(Exchange.decode(token.group(1))) : null;
            if (user == null) {
                x.text(401, "Unauthorized");
                return;
            }
            for (String[] saved : readLater.toArray(new String[0][])) {
                if (saved[0].equals("readability") && saved[1].equals(user) && saved[2].equals(x.param("url"))) {
                    x.text(409, "Bookmark already exists.");
                    return;
                }
            }
            readLater.add(new String[]{"readability", user, x.param("url"), null});
            x.outHeaders.put("Location", "https://www.readability.com/api/rest/v1/bookmarks/" + readLater.size());
            x.text(202, "");
        } else {
            page(x);
        }
    }

    /** Image and video hosts: keeps the uploaded file and answers with its link, as each host does. */
    private void upload(Exchange x) {
        byte[] data = null;
        for (String name : new String[]{"image", "media", "video"}) if (data == null) data = x.files.get(name);
        String auth = x.header("authorization");
        boolean bearer = auth != null && auth.startsWith("Bearer ");
        if (data == null || bearer && user(auth.substring(7)) == null) {
            x.text(bearer ? 401 : 400, "Upload refused");
            return;
        }
        String id = id();
        servers.media.put(id, data);
        switch (x.host) {
            case "api.imgur.com":
                // Plain http links, as the API answered then: the app tells hosted links from media ids by "http://".
                x.xml(200, "<data type=\"array\" success=\"1\" status=\"200\"><id>" + id + "</id><link>http://i.imgur.com/"
                        + id + ".png</link></data>");
                break;
            case "yfrog.com":
                x.xml(200, "<rsp stat=\"ok\"><mediaid>" + id + "</mediaid><mediaurl>http://yfrog.com/" + id + "</mediaurl></rsp>");
                break;
            case "api.mobypicture.com":
                x.xml(200, "<rsp><media><mediaid>" + id + "</mediaid><mediaurl>http://moby.to/" + id + "</mediaurl></media></rsp>");
                break;
            case "api.twitrpix.com":
                x.xml(200, "<image><id>" + id + "</id><url>http://twitrpix.com/" + id + "</url></image>");
                break;
            default:
                x.json(200, obj("kind", "youtube#video", "id", id, "status", obj("uploadStatus", "uploaded")));
        }
    }

    /** An OAuth 2 sign-in page that approves at once: back to redirect_uri with a code, or a token. */
    private void authorize(Exchange x, String redirect) {
        String user = x.host.startsWith("api.imgur") ? "imguruser" : x.host.startsWith("accounts") ? "googleuser" : "bufferuser";
        String token = newToken(user);
        if ("token".equals(x.param("response_type"))) {
            x.redirect(redirect + "#access_token=" + token + "&expires_in=3600&token_type=bearer&refresh_token=" + token
                    + "&account_username=" + user);
        } else {
            String code = id();
            codes.put(code, token);
            x.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
        }
    }

    private String newToken(String user) {
        String token = id() + id();
        accessTokens.put(token, user);
        return token;
    }

    private String user(String token) {
        return token == null ? null : accessTokens.get(token);
    }

    private void buffer(Exchange x) {
        String user = user(x.param("access_token"));
        if (user == null) {
            x.json(401, obj("success", false, "code", 401, "error", "OAuth error"));
        } else if (x.path.equals("/1/profiles.json")) {
            x.json(200, List.of(obj("_id", "p" + Math.abs(user.hashCode()), "id", "p" + Math.abs(user.hashCode()),
                    "service", "twitter", "formatted_username", "@" + user, "default", true)));
        } else if (x.path.equals("/1/updates/create.json") && x.param("text") != null) {
            bufferUpdates.add(new String[]{user, x.param("text"), x.param("profile_ids[]")});
            x.json(200, obj("success", true, "buffer_count", bufferUpdates.size(),
                    "updates", List.of(obj("id", id(), "text", x.param("text"), "status", "buffer"))));
        } else {
            x.json(404, obj("success", false, "code", 404, "error", "Not found"));
        }
    }

    /** The Graph API: any token the Facebook sign-in stand-in hands out is accepted. */
    private void facebook(Exchange x) {
        String token = x.param("access_token");
        if (token == null) {
            x.json(400, obj("error", obj("message", "An active access token must be used.", "type", "OAuthException", "code", 2500)));
        } else if (x.path.equals("/me") && x.method.equals("GET")) {
            x.json(200, obj("name", "Local Facebook User", "id", "100000000000001",
                    "picture", obj("data", obj("url", "https://graph.facebook.com/100000000000001/picture.png", "is_silhouette", true))));
        } else if (x.path.equals("/me/feed") && x.param("message") != null) {
            facebookPosts.add(new String[]{token, x.param("message"), x.param("picture")});
            x.json(200, obj("id", "100000000000001_" + facebookPosts.size()));
        } else if (x.path.endsWith(".png")) {
            servers.serveMedia(x);
        } else {
            x.json(404, obj("error", obj("message", "Unknown path components", "type", "OAuthException", "code", 2500)));
        }
    }

    private void consent(Exchange x) {
        if (x.method.equals("POST")) {
            String id = Exchange.flatJson(x.body).get("id");
            if (id == null) {
                x.json(400, obj("message", "failure"));
                return;
            }
            consentIds.add(id);
            x.json(200, obj("message", "success"));
        } else if (x.param("id") != null && consentIds.contains(x.param("id"))) {
            x.json(200, obj("message", "success", "body", obj("ccpa_collect_data", !consentOptOuts.contains(x.param("id")),
                    "privacy_policy_version", 1)));
        } else {
            x.json(404, obj("message", "not found"));
        }
    }

    /** Reverse geocoding (latlng=lat,lon): the country of the nearest place in geo-places.txt. */
    private void geocode(Exchange x) {
        String[] at = String.valueOf(x.param("latlng")).split(",");
        Map<String, Object> place = at.length == 2 ? servers.twitter.nearestPlace(Double.parseDouble(at[0]), Double.parseDouble(at[1])) : null;
        List<String> types = List.of("country", "political");
        x.json(200, place == null ? obj("results", List.of(), "status", "ZERO_RESULTS") : obj("results", List.of(obj("address_components",
                List.of(obj("long_name", place.get("country"), "short_name", place.get("country_code"), "types", types)),
                "formatted_address", place.get("country"), "types", types)), "status", "OK"));
    }

    private void dataFile(Exchange x, String name) {
        byte[] data = servers.file(name);
        if (data == null) x.text(404, "Not found");
        else x.reply(200, name.endsWith(".xml") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8", data);
    }

    /** Any other address: a picture (stored upload or plain PNG) for image paths, else a small page whose preview is a picture. */
    private void page(Exchange x) {
        String p = x.path.toLowerCase();
        boolean stored = false;
        for (String segment : p.split("/")) stored |= servers.media.containsKey(segment.replaceAll("[.:_].*$", ""));
        if (stored || p.matches(".*\\.(png|jpe?g|gif|webp|bmp|mp4)(:\\w+)?$") || x.host.matches("(pbs|abs|video)\\.twimg\\.com|.*static\\.?flickr\\.com")) {
            servers.serveMedia(x);
            return;
        }
        String url = x.url(), image = escape(x.scheme + "://" + x.host + x.path.replaceAll("/$", "") + "/preview.png");
        x.html(200, "<html><head><title>" + escape(x.host + x.path) + "</title>\n"
                + "<meta property=\"og:type\" content=\"website\">\n<meta property=\"og:title\" content=\"" + escape(x.host) + "\">\n"
                + "<meta property=\"og:description\" content=\"" + escape(url) + "\">\n<meta property=\"og:image\" content=\"" + image + "\">\n"
                + "<meta name=\"twitter:image\" content=\"" + image + "\">\n<meta name=\"twitter:image:src\" content=\"" + image + "\">\n"
                + "</head><body><p>" + escape(url) + "</p></body></html>");
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
