package localservers;

import static localservers.Exchange.obj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The Twitter REST 1.1 API, OAuth sign-in, media upload and user stream, kept in memory. Answers
 * in Twitter's JSON shapes, compact and ASCII-only; the account is the one whose oauth_token is in
 * the Authorization header (signatures are not checked).
 */
public final class Twitter {
    /** The user the authorize page approves when no screen_name parameter names one. */
    public static final String DEFAULT_SCREEN_NAME = "localuser";
    private static final Pattern HASHTAG = Pattern.compile("(?<![\\p{L}\\p{N}_&#])#([\\p{L}\\p{N}_]*\\p{L}[\\p{L}\\p{N}_]*)");
    private static final Pattern MENTION = Pattern.compile("(?<![\\p{L}\\p{N}_@])@(\\w{1,20})");
    private static final Pattern URL = Pattern.compile("https?://\\S+?(?=[.,;:!?)\"']*(\\s|$))");
    private static final Pattern STATUS_URL = Pattern.compile("https?://(?:mobile\\.)?twitter\\.com/\\w+/status(?:es)?/(\\d+)");

    public static final class User {
        public final long id, created = System.currentTimeMillis();
        public String screen, name, description = "", location = "", url, image, banner;
        public boolean isProtected;
        public final Set<Long> following = new LinkedHashSet<>(), followers = new LinkedHashSet<>(),
                blocking = new LinkedHashSet<>(), muting = new LinkedHashSet<>(), noRetweets = new LinkedHashSet<>(),
                requests = new LinkedHashSet<>(), favorites = new LinkedHashSet<>(), spam = new LinkedHashSet<>();
        final List<Saved> saved = new ArrayList<>();

        User(long id, String screen) {
            this.id = id;
            this.screen = screen;
            this.name = screen;
        }
    }

    public static final class Tweet {
        public final long id, created = System.currentTimeMillis();
        public final User user;
        public final String text;
        public Tweet replyTo, retweeted, quoted;
        Map<String, Object> place;
        String lat, lon;
        public final List<Long> media = new ArrayList<>();
        final Set<Long> favoritedBy = new LinkedHashSet<>();

        Tweet(long id, User user, String text) {
            this.id = id;
            this.user = user;
            this.text = text;
        }
    }

    public static final class Dm {
        public final long id, created = System.currentTimeMillis();
        public final User from, to;
        public final String text;

        Dm(long id, User from, User to, String text) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    static final class TList {
        final long id, created = System.currentTimeMillis();
        final User owner;
        String name, slug, mode = "public", description = "";
        final Set<Long> members = new LinkedHashSet<>(), subscribers = new LinkedHashSet<>();

        TList(long id, User owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    static final class Saved {
        final long id, created = System.currentTimeMillis();
        final String query;

        Saved(long id, String query) {
            this.id = id;
            this.query = query;
        }
    }

    private static final class RequestToken {
        String secret, callback, verifier;
        User user;
    }

    private static final class Upload {
        long total;
        String type;
        final TreeMap<Integer, byte[]> segments = new TreeMap<>();
    }

    private static final class Listener {
        final User user;
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        Listener(User user) {
            this.user = user;
        }
    }

    /** An error answered in Twitter's shape: {"errors":[{"code":..,"message":..}]}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final LocalServers servers;
    private long nextId = 1000000;
    public final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, RequestToken> requestTokens = new HashMap<>();
    public final TreeMap<Long, Tweet> tweets = new TreeMap<>();
    public final TreeMap<Long, Dm> dms = new TreeMap<>();
    final Map<Long, TList> lists = new LinkedHashMap<>();
    private final Map<Long, String> mediaTypes = new HashMap<>();
    private final Map<Long, Upload> uploads = new HashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** The places of geo-places.txt, read on first use. */
    private List<Map<String, Object>> placesRead;

    Twitter(LocalServers servers) {
        this.servers = servers;
    }

    /** Signs the named user in (created on first use): {access token, token secret}. */
    public synchronized String[] signIn(String screenName) {
        User u = userNamed(screenName);
        String token = u.id + "-" + random(), secret = random();
        tokens.put(token, u);
        return new String[]{token, secret};
    }

    public synchronized User user(String screenName) {
        return byName(screenName);
    }

    /** Adds an account with a fixed id, as an account that exists on the real service (e.g. one the program follows by id). */
    public synchronized User addUser(long id, String screenName) {
        User u = new User(id, screenName);
        users.put(u.id, u);
        return u;
    }

    private User userNamed(String screenName) {
        User u = byName(screenName);
        if (u == null) {
            u = new User(nextId++, screenName);
            users.put(u.id, u);
        }
        return u;
    }

    private User byName(String screenName) {
        for (User u : users.values()) if (u.screen.equalsIgnoreCase(screenName)) return u;
        return null;
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    void handle(Exchange x) throws IOException {
        if (x.host.equals("userstream.twitter.com")) {
            stream(x);
            return;
        }
        synchronized (this) {
            try {
                if (x.path.startsWith("/oauth/")) {
                    oauth(x, x.path.substring(7));
                    return;
                }
                User me = tokens.get(oauthHeader(x).get("oauth_token"));
                if (me == null) throw new ApiError(401, 89, "Invalid or expired token.");
                if (x.host.equals("upload.twitter.com")) upload(x, me);
                else if (x.path.startsWith("/1.1/") && x.path.endsWith(".json")) api(x, me, x.path.substring(5, x.path.length() - 5));
                else throw notFound();
            } catch (ApiError e) {
                x.json(e.status, obj("errors", List.of(obj("code", e.code, "message", e.getMessage()))));
            }
        }
    }

    private static ApiError notFound() {
        return new ApiError(404, 34, "Sorry, that page does not exist.");
    }

    private static Map<String, String> oauthHeader(Exchange x) {
        Map<String, String> m = new HashMap<>();
        String h = x.header("authorization");
        if (h != null && h.startsWith("OAuth ")) {
            Matcher kv = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(h);
            while (kv.find()) m.put(kv.group(1), Exchange.decode(kv.group(2)));
        }
        return m;
    }

    // sign-in

    private void oauth(Exchange x, String step) {
        Map<String, String> auth = oauthHeader(x);
        switch (step) {
            case "request_token": {
                RequestToken r = new RequestToken();
                String token = random();
                r.secret = random();
                r.callback = x.param("oauth_callback") != null ? x.param("oauth_callback") : auth.getOrDefault("oauth_callback", "oob");
                requestTokens.put(token, r);
                x.text(200, "oauth_token=" + token + "&oauth_token_secret=" + r.secret + "&oauth_callback_confirmed=true");
                break;
            }
            case "authorize":
            case "authenticate": {
                String token = x.param("oauth_token");
                RequestToken r = token == null ? null : requestTokens.get(token);
                if (r == null) {
                    x.html(403, "<html><body>This page is no longer valid: the request token is unknown.</body></html>");
                    return;
                }
                r.user = userNamed(x.param("screen_name") != null ? x.param("screen_name") : DEFAULT_SCREEN_NAME);
                r.verifier = random();
                if (r.callback.equals("oob")) {
                    x.html(200, "<html><body>PIN: <code>" + r.verifier + "</code></body></html>");
                } else {
                    x.redirect(r.callback + (r.callback.contains("?") ? "&" : "?") + "oauth_token=" + token
                            + "&oauth_verifier=" + r.verifier);
                }
                break;
            }
            case "access_token": {
                String token = auth.get("oauth_token");
                RequestToken r = token == null ? null : requestTokens.get(token);
                String verifier = x.param("oauth_verifier") != null ? x.param("oauth_verifier") : auth.get("oauth_verifier");
                if (r == null || r.verifier == null || !r.verifier.equals(verifier)) {
                    x.text(401, "Invalid request token.");
                    return;
                }
                requestTokens.remove(token);
                String[] access = signIn(r.user.screen);
                x.text(200, "oauth_token=" + access[0] + "&oauth_token_secret=" + access[1] + "&user_id=" + r.user.id
                        + "&screen_name=" + Exchange.encode(r.user.screen));
                break;
            }
            default:
                x.text(404, "Not found");
        }
    }

    // REST

    private void api(Exchange x, User me, String ep) {
        long pathId = 0;
        Matcher m = Pattern.compile("(.*)/(\\d+)").matcher(ep);
        if (m.matches()) {
            ep = m.group(1);
            pathId = Long.parseLong(m.group(2));
        }
        boolean ext = "extended".equals(x.param("tweet_mode"));
        if (ep.startsWith("users/suggestions/")) {
            if (!ep.equals("users/suggestions/popular")) throw notFound();
            x.json(200, obj("name", "Popular", "slug", "popular", "users", users(suggested(me), me)));
            return;
        }
        switch (ep) {
            // timelines and tweets
            case "statuses/home_timeline":
                x.json(200, page(x, me, select(t -> inHome(me, t)), ext));
                break;
            case "statuses/mentions_timeline":
                x.json(200, page(x, me, select(t -> t.retweeted == null && t.user != me && mentions(t.text).contains(me)), ext));
                break;
            case "statuses/user_timeline": {
                User u = userOf(x, "user_id", "screen_name", me);
                if (!canSee(me, u)) throw new ApiError(401, 179, "Sorry, you are not authorized to see this status.");
                boolean rts = "1".equals(x.param("include_rts")) || "true".equals(x.param("include_rts"));
                x.json(200, page(x, me, select(t -> t.user == u && (rts || t.retweeted == null)), ext));
                break;
            }
            case "statuses/retweets_of_me":
                x.json(200, page(x, me, select(t -> t.user == me && t.retweeted == null && !retweetsOf(t).isEmpty()), ext));
                break;
            case "statuses/show":
                x.json(200, tweet(visibleTweet(me, pathId), me, ext));
                break;
            case "statuses/update":
                x.json(200, tweet(update(x, me), me, ext));
                break;
            case "statuses/destroy": {
                Tweet t = tweetById(pathId);
                if (t.user != me) throw new ApiError(403, 183, "You may not delete another user's status.");
                Map<String, Object> json = tweet(t, me, ext);
                tweets.values().removeIf(o -> o == t || o.retweeted == t);
                x.json(200, json);
                break;
            }
            case "statuses/retweet": {
                Tweet t = visibleTweet(me, pathId);
                Tweet original = t.retweeted != null ? t.retweeted : t;
                if (retweetBy(original, me) != null) throw new ApiError(403, 327, "You have already retweeted this Tweet.");
                Tweet rt = new Tweet(nextId++, me, "RT @" + original.user.screen + ": " + original.text);
                rt.retweeted = original;
                x.json(200, tweet(store(rt), me, ext));
                break;
            }
            case "statuses/retweets":
                x.json(200, page(x, me, retweetsOf(visibleTweet(me, pathId)), ext));
                break;
            // favourites
            case "favorites/list": {
                User u = userOf(x, "user_id", "screen_name", me);
                List<Tweet> favs = new ArrayList<>();
                for (long id : u.favorites) if (tweets.containsKey(id)) favs.add(0, tweets.get(id));
                x.json(200, page(x, me, favs, ext));
                break;
            }
            case "favorites/create": {
                Tweet t = visibleTweet(me, x.longParam("id"));
                if (!me.favorites.add(t.id)) throw new ApiError(403, 139, "You have already favorited this status.");
                t.favoritedBy.add(me.id);
                x.json(200, tweet(t, me, ext));
                break;
            }
            case "favorites/destroy": {
                Tweet t = tweets.get(x.longParam("id"));
                if (t == null || !me.favorites.remove(t.id)) throw new ApiError(404, 144, "No status found with that ID.");
                t.favoritedBy.remove(me.id);
                x.json(200, tweet(t, me, ext));
                break;
            }
            // friendships
            case "friendships/create": {
                User u = userOf(x, "user_id", "screen_name", null);
                if (u.blocking.contains(me.id)) throw new ApiError(403, 162, "You have been blocked from following this account at the request of the user.");
                if (u != me && !me.following.contains(u.id)) {
                    if (u.isProtected) u.requests.add(me.id);
                    else follow(me, u);
                }
                x.json(200, user(u, me, true));
                break;
            }
            case "friendships/destroy": {
                User u = userOf(x, "user_id", "screen_name", null);
                unfollow(me, u);
                u.requests.remove(me.id);
                x.json(200, user(u, me, true));
                break;
            }
            case "friendships/show":
                x.json(200, relationship(userOf(x, "source_id", "source_screen_name", me), userOf(x, "target_id", "target_screen_name", null)));
                break;
            case "friendships/update": {
                User u = userOf(x, "user_id", "screen_name", null);
                if ("false".equals(x.param("retweets"))) me.noRetweets.add(u.id);
                else if ("true".equals(x.param("retweets"))) me.noRetweets.remove(u.id);
                x.json(200, relationship(me, u));
                break;
            }
            case "friendships/no_retweets/ids":
                x.json(200, new ArrayList<>(me.noRetweets));
                break;
            case "friendships/incoming":
                x.json(200, cursor(x, newestFirst(me.requests), 5000, "ids", id -> id));
                break;
            case "friends/ids":
                x.json(200, cursor(x, newestFirst(userOf(x, "user_id", "screen_name", me).following), 5000, "ids", id -> id));
                break;
            case "followers/ids":
                x.json(200, cursor(x, newestFirst(userOf(x, "user_id", "screen_name", me).followers), 5000, "ids", id -> id));
                break;
            case "friends/list":
                x.json(200, cursor(x, newestFirst(userOf(x, "user_id", "screen_name", me).following), 20, "users", id -> user(users.get(id), me, true)));
                break;
            case "followers/list":
                x.json(200, cursor(x, newestFirst(userOf(x, "user_id", "screen_name", me).followers), 20, "users", id -> user(users.get(id), me, true)));
                break;
            // users
            case "users/show":
                x.json(200, user(userOf(x, "user_id", "screen_name", null), me, true));
                break;
            case "users/lookup": {
                List<User> found = new ArrayList<>();
                for (String id : split(x.param("user_id"))) if (users.containsKey(parseLong(id))) found.add(users.get(parseLong(id)));
                for (String name : split(x.param("screen_name"))) if (byName(name) != null) found.add(byName(name));
                if (found.isEmpty()) throw new ApiError(404, 17, "No user matches for specified terms.");
                x.json(200, users(found, me));
                break;
            }
            case "users/search": {
                String q = x.param("q") == null ? "" : x.param("q").toLowerCase();
                List<User> found = users.values().stream().filter(u -> (u.screen + " " + u.name + " " + u.description)
                        .toLowerCase().contains(q)).collect(Collectors.toList());
                int per = x.longParam("per_page") > 0 ? (int) x.longParam("per_page") : 20;
                int from = (int) Math.max(0, x.longParam("page") - 1) * per;
                x.json(200, users(found.subList(Math.min(from, found.size()), Math.min(from + per, found.size())), me));
                break;
            }
            case "users/suggestions":
                x.json(200, suggested(me).isEmpty() ? List.of() : List.of(obj("name", "Popular", "slug", "popular", "size", suggested(me).size())));
                break;
            case "users/report_spam": {
                User u = userOf(x, "user_id", "screen_name", null);
                me.spam.add(u.id);
                block(me, u);
                x.json(200, user(u, me, true));
                break;
            }
            case "blocks/create": {
                User u = userOf(x, "user_id", "screen_name", null);
                block(me, u);
                x.json(200, user(u, me, true));
                break;
            }
            case "blocks/destroy": {
                User u = userOf(x, "user_id", "screen_name", null);
                me.blocking.remove(u.id);
                x.json(200, user(u, me, true));
                break;
            }
            case "blocks/ids":
                x.json(200, cursor(x, newestFirst(me.blocking), 5000, "ids", id -> id));
                break;
            case "blocks/list":
                x.json(200, cursor(x, newestFirst(me.blocking), 20, "users", id -> user(users.get(id), me, !"1".equals(x.param("skip_status")))));
                break;
            case "mutes/users/create":
            case "mutes/users/destroy": {
                User u = userOf(x, "user_id", "screen_name", null);
                if (ep.endsWith("create")) me.muting.add(u.id);
                else me.muting.remove(u.id);
                x.json(200, user(u, me, true));
                break;
            }
            // direct messages
            case "direct_messages":
            case "direct_messages/sent": {
                boolean sent = ep.endsWith("sent");
                List<Dm> mine = new ArrayList<>();
                for (Dm d : dms.descendingMap().values()) if ((sent ? d.from : d.to) == me) mine.add(d);
                x.json(200, pageOf(x, mine, d -> d.id, d -> dm(d, me)));
                break;
            }
            case "direct_messages/new": {
                User to = userOf(x, "user_id", "screen_name", null);
                if (x.param("text") == null) throw new ApiError(403, 151, "There was an error sending your message: the text is empty.");
                Dm d = new Dm(nextId++, me, to, x.param("text"));
                dms.put(d.id, d);
                for (Listener l : listeners) {
                    if (l.user == me || l.user == to) l.queue.offer(Exchange.json(obj("direct_message", dm(d, l.user))));
                }
                x.json(200, dm(d, me));
                break;
            }
            case "direct_messages/destroy": {
                Dm d = dms.get(x.longParam("id"));
                if (d == null || d.from != me && d.to != me) throw notFound();
                dms.remove(d.id);
                x.json(200, dm(d, me));
                break;
            }
            // search, saved searches, trends
            case "search/tweets": {
                String q = x.param("q") == null ? "" : x.param("q");
                // popular: tweets that others retweeted or favourited; geocode "lat,lon,radius(mi|km)": tweets tagged within it
                boolean popular = "popular".equals(x.param("result_type"));
                String[] geo = x.param("geocode") == null ? null : x.param("geocode").split(",");
                x.json(200, obj("statuses", page(x, me, select(t -> canSee(me, t.user) && matches(t, q)
                                && (!popular || t.retweeted == null && (!retweetsOf(t).isEmpty() || !t.favoritedBy.isEmpty()))
                                && (geo == null || t.lat != null && distanceKm(geo[0], geo[1], t.lat, t.lon)
                                        <= Double.parseDouble(geo[2].replaceAll("[a-z]", "")) * (geo[2].endsWith("mi") ? 1.609 : 1))), ext),
                        "search_metadata", obj("query", q, "count", x.longParam("count"))));
                break;
            }
            case "saved_searches/list":
                x.json(200, me.saved.stream().map(this::saved).collect(Collectors.toList()));
                break;
            case "saved_searches/create": {
                if (x.param("query") == null) throw new ApiError(400, 25, "Query parameters are missing.");
                Saved s = new Saved(nextId++, x.param("query"));
                me.saved.add(s);
                x.json(200, saved(s));
                break;
            }
            case "saved_searches/destroy": {
                long savedId = pathId;
                Saved s = me.saved.stream().filter(o -> o.id == savedId).findFirst().orElseThrow(Twitter::notFound);
                me.saved.remove(s);
                x.json(200, saved(s));
                break;
            }
            case "trends/available":
                x.reply(200, "application/json; charset=utf-8", servers.file("trends-available.json"));
                break;
            case "trends/place":
                x.json(200, List.of(trends(x.param("id"))));
                break;
            // lists
            case "lists/ownerships": {
                User u = userOf(x, "user_id", "screen_name", me);
                x.json(200, lists(x, me, l -> l.owner == u));
                break;
            }
            case "lists/subscriptions": {
                User u = userOf(x, "user_id", "screen_name", me);
                x.json(200, lists(x, me, l -> l.subscribers.contains(u.id)));
                break;
            }
            case "lists/memberships": {
                User u = userOf(x, "user_id", "screen_name", me);
                boolean own = "true".equals(x.param("filter_to_owned_lists"));
                x.json(200, lists(x, me, l -> l.members.contains(u.id) && (!own || l.owner == me)));
                break;
            }
            case "lists/show":
                x.json(200, list(findList(x, me), me));
                break;
            case "lists/statuses": {
                TList l = findList(x, me);
                boolean rts = !"0".equals(x.param("include_rts")) && !"false".equals(x.param("include_rts"));
                x.json(200, page(x, me, select(t -> l.members.contains(t.user.id) && (rts || t.retweeted == null)), ext));
                break;
            }
            case "lists/members":
                x.json(200, cursor(x, new ArrayList<>(findList(x, me).members), 20, "users", id -> user(users.get(id), me, true)));
                break;
            case "lists/subscribers":
                x.json(200, cursor(x, new ArrayList<>(findList(x, me).subscribers), 20, "users", id -> user(users.get(id), me, true)));
                break;
            case "lists/create": {
                if (x.param("name") == null) throw new ApiError(403, 25, "Query parameters are missing.");
                TList l = new TList(nextId++, me);
                lists.put(l.id, l);
                editList(x, l);
                x.json(200, list(l, me));
                break;
            }
            case "lists/update": {
                TList l = ownList(x, me);
                editList(x, l);
                x.json(200, list(l, me));
                break;
            }
            case "lists/destroy": {
                TList l = ownList(x, me);
                lists.remove(l.id);
                x.json(200, list(l, me));
                break;
            }
            case "lists/members/create":
            case "lists/members/destroy": {
                TList l = ownList(x, me);
                User u = userOf(x, "user_id", "screen_name", null);
                if (ep.endsWith("create")) l.members.add(u.id);
                else l.members.remove(u.id);
                x.json(200, list(l, me));
                break;
            }
            case "lists/subscribers/create":
            case "lists/subscribers/destroy": {
                TList l = findList(x, me);
                if (ep.endsWith("create")) l.subscribers.add(me.id);
                else l.subscribers.remove(me.id);
                x.json(200, list(l, me));
                break;
            }
            // geo, account
            case "geo/search":
                x.json(200, obj("result", obj("places", places(x)), "query", obj("params", x.params)));
                break;
            case "account/verify_credentials":
                x.json(200, user(me, me, true));
                break;
            case "account/update_profile":
                if (x.params.containsKey("name")) me.name = x.params.get("name");
                if (x.params.containsKey("url")) me.url = x.param("url");
                if (x.params.containsKey("location")) me.location = x.params.get("location");
                if (x.params.containsKey("description")) me.description = x.params.get("description");
                x.json(200, user(me, me, true));
                break;
            case "account/update_profile_image":
                me.image = "http://pbs.twimg.com/profile_images/" + storeMedia(x.files.get("image"), "photo") + "/photo_normal.png";
                x.json(200, user(me, me, true));
                break;
            case "account/update_profile_banner":
                me.banner = "https://pbs.twimg.com/profile_banners/" + me.id + "/" + storeMedia(x.files.get("banner"), "photo");
                x.text(201, "");
                break;
            default:
                throw notFound();
        }
    }

    private List<Tweet> select(Predicate<Tweet> p) {
        List<Tweet> out = new ArrayList<>();
        for (Tweet t : tweets.descendingMap().values()) if (p.test(t)) out.add(t);
        return out;
    }

    private boolean inHome(User me, Tweet t) {
        return t.user == me || me.following.contains(t.user.id) && !me.muting.contains(t.user.id)
                && !(t.retweeted != null && me.noRetweets.contains(t.user.id));
    }

    private static boolean canSee(User viewer, User u) {
        return !u.isProtected || viewer == u || viewer.following.contains(u.id);
    }

    private Tweet tweetById(long id) {
        Tweet t = tweets.get(id);
        if (t == null) throw new ApiError(404, 144, "No status found with that ID.");
        return t;
    }

    private Tweet visibleTweet(User me, long id) {
        Tweet t = tweetById(id);
        if (!canSee(me, t.user)) throw new ApiError(403, 179, "Sorry, you are not authorized to see this status.");
        return t;
    }

    private static double distanceKm(String lat1, String lon1, String lat2, String lon2) {
        double a = Math.toRadians(Double.parseDouble(lat1)), b = Math.toRadians(Double.parseDouble(lat2));
        double d = Math.toRadians(Double.parseDouble(lon2) - Double.parseDouble(lon1));
        return 6371 * Math.acos(Math.min(1, Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(d)));
    }

    private List<Tweet> retweetsOf(Tweet t) {
        return select(o -> o.retweeted == t);
    }

    private Tweet retweetBy(Tweet t, User u) {
        for (Tweet o : tweets.values()) if (o.retweeted == t && o.user == u) return o;
        return null;
    }

    /** since_id, max_id and count (default 20, at most 200) over newest-first items. */
    private List<Object> page(Exchange x, User me, List<Tweet> newestFirst, boolean ext) {
        return pageOf(x, newestFirst, t -> t.id, t -> tweet(t, me, ext));
    }

    private <T> List<Object> pageOf(Exchange x, List<T> newestFirst, Function<T, Long> id, Function<T, Object> json) {
        long since = x.longParam("since_id"), max = x.longParam("max_id");
        long count = x.longParam("count") > 0 ? Math.min(200, x.longParam("count")) : 20;
        List<Object> out = new ArrayList<>();
        for (T t : newestFirst) {
            if (out.size() == count) break;
            if (id.apply(t) > since && (max == 0 || id.apply(t) <= max)) out.add(json.apply(t));
        }
        return out;
    }

    /** Cursored pages: the cursor is the index of the first item (-1 or none: the first page), 0 ends. */
    private <T> Map<String, Object> cursor(Exchange x, List<T> all, int defaultCount, String key, Function<T, Object> json) {
        int start = (int) Math.min(all.size(), Math.max(0, x.longParam("cursor")));
        int count = x.longParam("count") > 0 ? (int) x.longParam("count") : defaultCount;
        int end = Math.min(all.size(), start + count);
        return obj(key, all.subList(start, end).stream().map(json).collect(Collectors.toList()),
                "next_cursor", end < all.size() ? end : 0, "next_cursor_str", String.valueOf(end < all.size() ? end : 0),
                "previous_cursor", start > 0 ? -Math.max(1, start - count) : 0, "previous_cursor_str", "0");
    }

    private static List<Long> newestFirst(Collection<Long> ids) {
        List<Long> list = new ArrayList<>(ids);
        Collections.reverse(list);
        return list;
    }

    private User userOf(Exchange x, String idKey, String nameKey, User fallback) {
        long id = x.longParam(idKey);
        String name = x.param(nameKey);
        if (id == 0 && name == null) {
            if (fallback != null) return fallback;
            throw new ApiError(400, 25, "Query parameters are missing.");
        }
        User u = id != 0 ? users.get(id) : byName(name);
        if (u == null) throw new ApiError(404, 50, "User not found.");
        return u;
    }

    private List<User> suggested(User me) {
        return users.values().stream().filter(u -> u != me && !me.following.contains(u.id) && !me.blocking.contains(u.id))
                .sorted((a, b) -> b.followers.size() - a.followers.size()).collect(Collectors.toList());
    }

    private void follow(User me, User u) {
        me.following.add(u.id);
        u.followers.add(me.id);
    }

    private void unfollow(User me, User u) {
        me.following.remove(u.id);
        u.followers.remove(me.id);
    }

    private void block(User me, User u) {
        me.blocking.add(u.id);
        unfollow(me, u);
        unfollow(u, me);
    }

    private Tweet update(Exchange x, User me) {
        String text = x.param("status");
        if (text == null && x.param("media_ids") == null) throw new ApiError(403, 170, "Missing required parameter: status.");
        text = text == null ? "" : text;
        String counted = URL.matcher(text).replaceAll("12345678901234567890123");
        if (counted.codePointCount(0, counted.length()) > 280) throw new ApiError(403, 186, "Tweet needs to be a bit shorter.");
        for (Tweet t : tweets.descendingMap().values()) {
            if (t.user == me && t.retweeted == null) {
                if (t.text.equals(text) && !text.isEmpty()) throw new ApiError(403, 187, "Status is a duplicate.");
                break;
            }
        }
        List<Long> media = new ArrayList<>();
        for (String id : split(x.param("media_ids"))) {
            if (!mediaTypes.containsKey(parseLong(id))) throw new ApiError(400, 324, "Invalid media id " + id + ".");
            media.add(parseLong(id));
        }
        // as Twitter does, the text ends with the media's short link
        Tweet t = new Tweet(nextId++, me, media.isEmpty() ? text : (text.isEmpty() ? "" : text + " ") + mediaLink(media.get(0)));
        t.media.addAll(media);
        if (x.longParam("in_reply_to_status_id") != 0) t.replyTo = tweets.get(x.longParam("in_reply_to_status_id"));
        String quote = x.param("attachment_url") != null ? x.param("attachment_url") : text;
        Matcher q = STATUS_URL.matcher(quote);
        if (q.find()) t.quoted = tweets.get(Long.parseLong(q.group(1)));
        if (x.param("place_id") != null) {
            for (Map<String, Object> p : allPlaces()) if (p.get("id").equals(x.param("place_id"))) t.place = p;
        }
        if (x.param("lat") != null && x.param("lon") != null) {
            t.lat = x.param("lat");
            t.lon = x.param("lon");
        }
        return store(t);
    }

    private static String mediaLink(long mediaId) {
        return "https://t.co/" + mediaId;
    }

    /** Keeps a new tweet and sends it to the open user streams of the users who see it. */
    private Tweet store(Tweet t) {
        tweets.put(t.id, t);
        for (Listener l : listeners) {
            if (t.user == l.user || l.user.following.contains(t.user.id) || mentions(t.text).contains(l.user)) {
                l.queue.offer(Exchange.json(tweet(t, l.user, false)));
            }
        }
        return t;
    }

    /** Words must all occur (case ignored); from:name, to:name and -word are understood. */
    private static boolean matches(Tweet t, String q) {
        String text = t.text.toLowerCase();
        for (String word : q.toLowerCase().trim().split("\\s+")) {
            if (word.isEmpty() || word.equals("or")) continue;
            if (word.startsWith("from:")) {
                if (!t.user.screen.equalsIgnoreCase(word.substring(5).replace("@", ""))) return false;
            } else if (word.startsWith("to:")) {
                if (t.replyTo == null || !t.replyTo.user.screen.equalsIgnoreCase(word.substring(3).replace("@", ""))) return false;
            } else if (word.startsWith("-") && word.length() > 1) {
                if (text.contains(word.substring(1))) return false;
            } else if (!text.contains(word.replace("\"", ""))) {
                return false;
            }
        }
        return true;
    }

    /** The hashtags of the tweets in the place (worldwide: all), most used first. */
    private Map<String, Object> trends(String woeid) {
        byte[] available = servers.file("trends-available.json");
        Matcher place = Pattern.compile("\"name\":\"([^\"]*)\"[^{}]*\"woeid\":" + Pattern.quote(String.valueOf(woeid))
                        + ",[^{}]*\"country\":\"([^\"]*)\"[^{}]*\\{\"code\":(\\d+)")
                .matcher(available == null ? "" : new String(available, StandardCharsets.UTF_8));
        if (woeid == null || !place.find()) throw notFound();
        // placeType 19: worldwide, 12: a country, else a town; a tweet lies in it by its place, else by the place nearest its coordinates
        boolean all = place.group(3).equals("19"), country = place.group(3).equals("12");
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Tweet t : tweets.descendingMap().values()) {
            Map<String, Object> at = t.place != null || t.lat == null ? t.place : nearestPlace(Double.parseDouble(t.lat), Double.parseDouble(t.lon));
            if (all || at != null && place.group(2).equals(at.get("country")) && (country || place.group(1).equals(at.get("name")))) {
                for (String[] tag : find(HASHTAG, t.text)) counts.merge("#" + tag[0], 1, Integer::sum);
            }
        }
        List<Object> trends = counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(10)
                .map(e -> obj("name", e.getKey(), "url", "http://twitter.com/search?q=" + Exchange.encode(e.getKey()),
                        "query", Exchange.encode(e.getKey()), "tweet_volume", e.getValue()))
                .collect(Collectors.toList());
        String now = iso(System.currentTimeMillis());
        return obj("trends", trends, "as_of", now, "created_at", now,
                "locations", List.of(obj("name", place.group(1), "woeid", Long.parseLong(woeid))));
    }

    private List<Map<String, Object>> allPlaces() {
        if (placesRead != null) return placesRead;
        List<Map<String, Object>> out = new ArrayList<>();
        byte[] data = servers.file("geo-places.txt");
        for (String line : new String(data == null ? new byte[0] : data, StandardCharsets.UTF_8).split("\n")) {
            String[] f = line.trim().split("\\|");
            if (f.length < 8 || line.startsWith("#")) continue;
            out.add(obj("id", f[0], "url", "https://api.twitter.com/1.1/geo/id/" + f[0] + ".json", "place_type", f[5],
                    "name", f[1], "full_name", f[2], "country", f[3], "country_code", f[4], "contained_within", List.of(),
                    "centroid", List.of(Double.parseDouble(f[7]), Double.parseDouble(f[6]))));
        }
        return placesRead = out;
    }

    /** Places whose name holds the query, nearest to lat/long first; at most 20. */
    private List<Map<String, Object>> places(Exchange x) {
        String q = x.param("query") == null ? "" : x.param("query").toLowerCase();
        double lat = x.param("lat") == null ? 0 : Double.parseDouble(x.param("lat"));
        double lon = x.param("long") == null ? 0 : Double.parseDouble(x.param("long"));
        return allPlaces().stream().filter(p -> ((String) p.get("full_name")).toLowerCase().contains(q))
                .sorted((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon))).limit(20)
                .collect(Collectors.toList());
    }

    /** The place in geo-places.txt nearest lat/lon, or null when there is none. */
    Map<String, Object> nearestPlace(double lat, double lon) {
        return allPlaces().stream().min((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon))).orElse(null);
    }

    private static double distance(Map<String, Object> place, double lat, double lon) {
        List<?> c = (List<?>) place.get("centroid");
        return Math.hypot((Double) c.get(1) - lat, ((Double) c.get(0) - lon) * Math.cos(Math.toRadians(lat)));
    }

    private Map<String, Object> lists(Exchange x, User me, Predicate<TList> p) {
        List<TList> found = lists.values().stream().filter(l -> p.test(l) && (l.mode.equals("public") || l.owner == me))
                .collect(Collectors.toList());
        return cursor(x, found, 20, "lists", l -> list(l, me));
    }

    private TList findList(Exchange x, User me) {
        TList found = lists.get(x.longParam("list_id"));
        if (found == null && x.param("slug") != null) {
            User owner = userOf(x, "owner_id", "owner_screen_name", null);
            for (TList l : lists.values()) if (l.owner == owner && l.slug.equalsIgnoreCase(x.param("slug"))) found = l;
        }
        if (found == null || !found.mode.equals("public") && found.owner != me) throw notFound();
        return found;
    }

    private TList ownList(Exchange x, User me) {
        TList l = findList(x, me);
        if (l.owner != me) throw new ApiError(403, 34, "You may not change another user's list.");
        return l;
    }

    private void editList(Exchange x, TList l) {
        if (x.param("name") != null) {
            l.name = x.param("name");
            String base = l.name.toLowerCase().replaceAll("[^a-z0-9_]+", "-").replaceAll("^-|-$", ""), slug = base;
            for (int n = 2; slugTaken(l, slug); n++) slug = base + "-" + n;
            l.slug = slug;
        }
        if ("public".equals(x.param("mode")) || "private".equals(x.param("mode"))) l.mode = x.param("mode");
        if (x.params.containsKey("description")) l.description = x.params.get("description");
    }

    private boolean slugTaken(TList list, String slug) {
        for (TList l : lists.values()) if (l != list && l.owner == list.owner && slug.equals(l.slug)) return true;
        return false;
    }

    // media upload (upload.twitter.com)

    private void upload(Exchange x, User me) {
        String command = x.param("command");
        long id = x.longParam("media_id");
        if (command == null) {
            byte[] data = x.files.get("media");
            if (data == null) throw new ApiError(400, 38, "media parameter is missing.");
            long mid = storeMedia(data, "photo");
            x.json(200, obj("media_id", mid, "media_id_string", String.valueOf(mid), "size", data.length,
                    "expires_after_secs", 86400, "image", obj("image_type", "image/png", "w", 48, "h", 48)));
        } else if (command.equals("INIT")) {
            Upload u = new Upload();
            u.total = x.longParam("total_bytes");
            u.type = x.param("media_type");
            long mid = nextId++;
            uploads.put(mid, u);
            x.json(200, obj("media_id", mid, "media_id_string", String.valueOf(mid), "expires_after_secs", 86400));
        } else if (!uploads.containsKey(id)) {
            throw new ApiError(400, 324, "Invalid media id " + id + ".");
        } else if (command.equals("APPEND")) {
            uploads.get(id).segments.put((int) x.longParam("segment_index"), x.files.getOrDefault("media", new byte[0]));
            x.text(204, "");
        } else if (command.equals("FINALIZE")) {
            Upload u = uploads.remove(id);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            u.segments.values().forEach(all::writeBytes);
            if (all.size() != u.total) throw new ApiError(400, 324, "Segments do not add up to provided total file size.");
            String kind = u.type != null && u.type.startsWith("video") ? "video" : u.type != null && u.type.endsWith("gif") ? "animated_gif" : "photo";
            servers.media.put(String.valueOf(id), all.toByteArray());
            mediaTypes.put(id, kind);
            x.json(200, obj("media_id", id, "media_id_string", String.valueOf(id), "size", all.size(),
                    "expires_after_secs", 86400, kind.equals("photo") ? "image" : "video", obj("type", u.type)));
        } else {
            throw new ApiError(400, 38, "Unknown command " + command + ".");
        }
    }

    private long storeMedia(byte[] data, String kind) {
        if (data == null) throw new ApiError(400, 38, "media parameter is missing.");
        long id = nextId++;
        servers.media.put(String.valueOf(id), data);
        mediaTypes.put(id, kind);
        return id;
    }

    // user stream (userstream.twitter.com)

    /** Whether the named user has a user stream open: from then on each new tweet they see goes down it. */
    public boolean hasStream(String screenName) {
        for (Listener l : listeners) if (l.user.screen.equalsIgnoreCase(screenName)) return true;
        return false;
    }

    private void stream(Exchange x) throws IOException {
        Listener l;
        String friends;
        synchronized (this) {
            User me = tokens.get(oauthHeader(x).get("oauth_token"));
            if (me == null) {
                x.json(401, obj("errors", List.of(obj("code", 89, "message", "Invalid or expired token."))));
                return;
            }
            l = new Listener(me);
            listeners.add(l);
            friends = Exchange.json(obj("friends", new ArrayList<>(me.following)));
        }
        try {
            OutputStream out = x.stream("application/json");
            for (String message = friends; ; message = l.queue.poll(30, TimeUnit.SECONDS)) {
                // delimited=length: each message follows a line with its length; a blank line keeps the stream alive
                byte[] bytes = message == null ? new byte[0] : (message + "\r\n").getBytes(StandardCharsets.US_ASCII);
                out.write(((bytes.length > 0 ? bytes.length + "\r\n" : "\r\n")).getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the client closed the stream
        } finally {
            listeners.remove(l);
        }
    }

    // JSON shapes

    private static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static List<String> split(String commaList) {
        List<String> out = new ArrayList<>();
        if (commaList != null) for (String s : commaList.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Each match of group 1 with its code point indices in text: {group, start, end}. */
    private static List<String[]> find(Pattern p, String text) {
        List<String[]> out = new ArrayList<>();
        Matcher m = p.matcher(text);
        while (m.find()) {
            String g = m.groupCount() > 0 && m.group(1) != null && p != URL ? m.group(1) : m.group();
            out.add(new String[]{g, String.valueOf(text.codePointCount(0, m.start())), String.valueOf(text.codePointCount(0, m.end()))});
        }
        return out;
    }

    private List<User> mentions(String text) {
        List<User> out = new ArrayList<>();
        for (String[] m : find(MENTION, text)) if (byName(m[0]) != null) out.add(byName(m[0]));
        return out;
    }

    private static List<Integer> indices(String[] match) {
        return List.of(Integer.parseInt(match[1]), Integer.parseInt(match[2]));
    }

    private List<Object> urls(String text) {
        List<Object> out = new ArrayList<>();
        for (String[] u : find(URL, text)) {
            out.add(obj("url", u[0], "expanded_url", u[0], "display_url", u[0].replaceFirst("^https?://(www\\.)?", ""), "indices", indices(u)));
        }
        return out;
    }

    private Map<String, Object> entities(String text) {
        List<Object> hashtags = new ArrayList<>(), mentions = new ArrayList<>();
        for (String[] h : find(HASHTAG, text)) hashtags.add(obj("text", h[0], "indices", indices(h)));
        for (String[] m : find(MENTION, text)) {
            User u = byName(m[0]);
            if (u != null) mentions.add(obj("screen_name", u.screen, "name", u.name, "id", u.id, "id_str", String.valueOf(u.id), "indices", indices(m)));
        }
        return obj("hashtags", hashtags, "symbols", List.of(), "user_mentions", mentions, "urls", urls(text));
    }

    private Map<String, Object> tweet(Tweet t, User viewer, boolean ext) {
        Tweet original = t.retweeted != null ? t.retweeted : t;
        Map<String, Object> m = obj("created_at", date(t.created), "id", t.id, "id_str", String.valueOf(t.id));
        m.put(ext ? "full_text" : "text", t.text);
        m.put("display_text_range", List.of(0, t.text.codePointCount(0, t.text.length())));
        m.put("truncated", false);
        Map<String, Object> entities = entities(t.text);
        if (!t.media.isEmpty()) {
            // the short link that ends the text is the media's, not a url entity
            String link = mediaLink(t.media.get(0));
            ((List<?>) entities.get("urls")).removeIf(u -> link.equals(((Map<?, ?>) u).get("url")));
            int end = t.text.codePointCount(0, t.text.length());
            List<Object> media = new ArrayList<>();
            for (long id : t.media) {
                String kind = mediaTypes.get(id), image = "https://pbs.twimg.com/media/" + id + ".png";
                Map<String, Object> one = obj("id", id, "id_str", String.valueOf(id), "indices", List.of(end - link.length(), end),
                        "media_url", image.replace("https:", "http:"), "media_url_https", image, "url", link,
                        "display_url", link.replace("https://t.co/", "pic.twitter.com/"), "expanded_url",
                        "https://twitter.com/" + t.user.screen + "/status/" + t.id + "/photo/1", "type", kind);
                if (!kind.equals("photo")) {
                    one.put("video_info", obj("variants", List.of(obj("bitrate", 832000, "content_type", "video/mp4",
                            "url", "https://video.twimg.com/ext_tw_video/" + id + "/vid.mp4"))));
                }
                media.add(one);
            }
            entities.put("media", media);
            m.put("extended_entities", obj("media", media));
        }
        m.put("entities", entities);
        m.put("source", "web");
        m.put("in_reply_to_status_id", t.replyTo == null ? null : t.replyTo.id);
        m.put("in_reply_to_status_id_str", t.replyTo == null ? null : String.valueOf(t.replyTo.id));
        m.put("in_reply_to_user_id", t.replyTo == null ? null : t.replyTo.user.id);
        m.put("in_reply_to_screen_name", t.replyTo == null ? null : t.replyTo.user.screen);
        m.put("user", user(t.user, viewer, false));
        m.put("geo", null);
        m.put("coordinates", t.lat == null ? null : obj("type", "Point", "coordinates", List.of(Double.parseDouble(t.lon), Double.parseDouble(t.lat))));
        m.put("place", t.place);
        if (t.retweeted != null) m.put("retweeted_status", tweet(t.retweeted, viewer, ext));
        m.put("is_quote_status", t.quoted != null);
        if (t.quoted != null) {
            m.put("quoted_status_id", t.quoted.id);
            m.put("quoted_status_id_str", String.valueOf(t.quoted.id));
            m.put("quoted_status", tweet(t.quoted, viewer, ext));
        }
        Tweet mine = retweetBy(original, viewer);
        m.put("retweet_count", retweetsOf(original).size());
        m.put("favorite_count", original.favoritedBy.size());
        m.put("favorited", original.favoritedBy.contains(viewer.id));
        m.put("retweeted", mine != null);
        if (mine != null) m.put("current_user_retweet", obj("id", mine.id, "id_str", String.valueOf(mine.id)));
        m.put("lang", "en");
        return m;
    }

    private List<Object> users(List<User> list, User viewer) {
        return list.stream().map(u -> user(u, viewer, true)).collect(Collectors.toList());
    }

    private Map<String, Object> user(User u, User viewer, boolean withStatus) {
        String image = u.image != null ? u.image : "http://abs.twimg.com/sticky/default_profile_images/default_profile_normal.png";
        Map<String, Object> m = obj("id", u.id, "id_str", String.valueOf(u.id), "name", u.name, "screen_name", u.screen,
                "location", u.location, "description", u.description, "url", u.url,
                "entities", obj("url", obj("urls", u.url == null ? List.of() : urls(u.url)), "description", obj("urls", urls(u.description))),
                "protected", u.isProtected, "followers_count", u.followers.size(), "friends_count", u.following.size(),
                "listed_count", lists.values().stream().filter(l -> l.members.contains(u.id)).count(),
                "created_at", date(u.created), "favourites_count", u.favorites.size(), "verified", false,
                "statuses_count", tweets.values().stream().filter(t -> t.user == u).count(), "geo_enabled", false,
                "profile_image_url", image, "profile_image_url_https", image.replace("http:", "https:"),
                "default_profile_image", u.image == null, "following", viewer.following.contains(u.id),
                "follow_request_sent", u.requests.contains(viewer.id));
        if (u.banner != null) m.put("profile_banner_url", u.banner);
        Tweet last = null;
        for (Tweet t : tweets.descendingMap().values()) {
            if (t.user == u) {
                last = t;
                break;
            }
        }
        if (withStatus && last != null && canSee(viewer, u)) {
            m.put("status", obj("created_at", date(last.created), "id", last.id, "id_str", String.valueOf(last.id),
                    "text", last.text, "entities", entities(last.text)));
        }
        return m;
    }

    private Map<String, Object> relationship(User source, User target) {
        return obj("relationship", obj(
                "source", obj("id", source.id, "id_str", String.valueOf(source.id), "screen_name", source.screen,
                        "following", source.following.contains(target.id), "followed_by", target.following.contains(source.id),
                        "following_requested", target.requests.contains(source.id),
                        "blocking", source.blocking.contains(target.id), "muting", source.muting.contains(target.id),
                        "marked_spam", source.spam.contains(target.id), "want_retweets", !source.noRetweets.contains(target.id),
                        "can_dm", target.following.contains(source.id), "notifications_enabled", false),
                "target", obj("id", target.id, "id_str", String.valueOf(target.id), "screen_name", target.screen,
                        "following", target.following.contains(source.id), "followed_by", source.following.contains(target.id))));
    }

    private Map<String, Object> dm(Dm d, User viewer) {
        return obj("id", d.id, "id_str", String.valueOf(d.id), "created_at", date(d.created), "text", d.text,
                "entities", entities(d.text), "sender_id", d.from.id, "sender_id_str", String.valueOf(d.from.id),
                "sender_screen_name", d.from.screen, "sender", user(d.from, viewer, false),
                "recipient_id", d.to.id, "recipient_id_str", String.valueOf(d.to.id),
                "recipient_screen_name", d.to.screen, "recipient", user(d.to, viewer, false));
    }

    private Map<String, Object> saved(Saved s) {
        return obj("id", s.id, "id_str", String.valueOf(s.id), "query", s.query, "name", s.query,
                "created_at", date(s.created), "position", null);
    }

    private Map<String, Object> list(TList l, User viewer) {
        return obj("id", l.id, "id_str", String.valueOf(l.id), "name", l.name, "slug", l.slug,
                "full_name", "@" + l.owner.screen + "/" + l.slug, "uri", "/" + l.owner.screen + "/lists/" + l.slug,
                "mode", l.mode, "description", l.description, "member_count", l.members.size(),
                "subscriber_count", l.subscribers.size(), "following", l.subscribers.contains(viewer.id),
                "created_at", date(l.created), "user", user(l.owner, viewer, false));
    }
}
