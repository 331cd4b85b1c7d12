// A stand-in for the city guide's API server, for runs and tests on this machine. It serves the
// app's routes on 127.0.0.1 from the data in data.json (beside this class) plus what earlier calls
// stored in memory, so every answer is computed, not canned.
package stub.api;

import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Data;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final JacksonFactory JSON = JacksonFactory.getDefaultInstance();
    private static final List<String> PROVIDERS = Arrays.asList("vk", "facebook", "twitter", "google-oauth2");
    private static final int DEFAULT_PAGE_SIZE = 20;
    private static final int MAX_PAGE_SIZE = 100;
    /** An item's path: its type's path (group 1) and its id (group 2). */
    private static final String ITEM = "(events|places|movies|news|lists)/(\\d+)";
    private static final Map<String, String> CTYPES = Map.of("events", "event", "places", "place", "movies", "movie",
            "news", "news", "lists", "list");
    /** What an item of a list (a list's entries, recommendations) shows of the item. */
    private static final List<String> SUMMARY_KEYS = Arrays.asList("id", "ctype", "title", "description", "rank", "price",
            "is_free", "year", "running_time", "country", "address", "first_image", "poster", "daterange", "likes");
    /** Keys of data.json that are the server's own or are expanded before they are sent. */
    private static final List<String> INTERNAL_KEYS = Arrays.asList("location", "categories", "place", "items", "features");

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Object> data;
    private final Map<String, User> usersByEmail = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new LinkedHashMap<>();
    private final List<Favorite> favorites = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<Long, Integer> bannerClicks = new LinkedHashMap<>();
    private final List<Map<String, Object>> devices = new ArrayList<>();
    private long nextUserId = 1;
    private long nextFavoriteId = 1;
    private long nextCommentId = 1;
    private HttpServer server;
    private ExecutorService executor;

    private ApiServer(Map<String, Object> data) {
        this.data = data;
        // Route table: method, path under /api/ (a regex; groups become call.group(n)), whether a
        // user is required, handler. Add a route with one more line here.
        route("GET", "info/", false, this::versionInfo);
        route("GET", "locations/", false, this::cityList);
        route("GET", "locations/([^/]+)/", false, this::city);
        route("GET", "locations/([^/]+)/promo/", false, this::promoList);
        route("GET", "user/social-accounts/", true, this::socialAccountList);
        route("POST", "auth/", false, this::auth);
        route("POST", "signup/", false, this::signup);
        route("POST", "auth/reset_password/", false, this::resetPassword);
        route("GET", ITEM + "/", false, this::item);
        route("POST", ITEM + "/favorites/", true, this::addFavorite);
        route("DELETE", ITEM + "/favorites/(\\d+)/", true, this::deleteFavorite);
        route("GET", ITEM + "/comments/", false, this::commentList);
        route("POST", ITEM + "/comments/", true, this::postComment);
        route("DELETE", ITEM + "/comments/(\\d+)/", true, this::deleteComment);
        route("GET", "banners/", false, this::bannerList);
        route("POST", "banners/(\\d+)/clicks/", false, this::bannerClick);
        route("GET", "(main|events|content|lists|search)/", false, this::listing);
        route("GET", "user/favorites/", true, this::favoriteList);
        route("GET", "events-of-the-day/", false, this::eventsOfTheDay);
        route("GET", "locations/([^/]+)/pages/(events|places)/", false, this::pageCategories);
        route("GET", "info/resolve_url/", false, this::resolveUrl);
        route("GET", "places/", false, this::nearbyPlaces);
        route("GET", "user/profile/", true, this::profile);
        route("POST", "user/profile/", true, this::updateProfile);
        route("DELETE", "user/social-accounts/([^/]+)/", true, this::unlinkSocialAccount);
        route("POST", "user/social-friends/vk/", true, this::storeVkFriends);
        route("GET", "user/social-friends-likes/vk/", true, this::vkFriendsLikes);
        route("POST", "user/gcm-devices/", false, this::registerDevice);
    }

    // Public API

    /**
     * Loads data.json from the classpath, starts the server on an ephemeral port and returns it.
     */
    public static ApiServer start() {
        ApiServer api = new ApiServer(loadData());
        try {
            api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API stand-in", e);
        }
        api.executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-api");
            thread.setDaemon(true);
            return thread;
        });
        api.server.setExecutor(api.executor);
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Creates the user with this e-mail if needed and returns a fresh valid token for it.
     */
    public synchronized String issueToken(String email) {
        return newToken(userFor(email));
    }

    /**
     * Sets the API's current version, which the app compares with its own.
     */
    @SuppressWarnings("unchecked")
    public synchronized void setCurrentVersion(String version) {
        ((Map<String, Object>) data.get("version")).put("current", version);
    }

    /**
     * The profile of the user with this e-mail, as user/profile/ gives it.
     */
    public synchronized Map<String, Object> profileOf(String email) {
        return profileJson(usersByEmail.get(email.toLowerCase()));
    }

    /**
     * The user of the token favours the item, as its favorites/ route does.
     */
    public synchronized void favour(String token, String ctype, long id) {
        User user = usersByToken.get(token);
        favorites.add(new Favorite(nextFavoriteId++, user, ctype + "/" + id, id));
    }

    /**
     * Creates a user who logs in with this e-mail and password.
     */
    public synchronized void addUser(String email, String password) {
        userFor(email).password = password;
    }

    /**
     * Links a social account to the user of the token, as the POST auth/ route with a token will.
     */
    public synchronized void linkSocialAccount(String token, String provider, String uid) {
        User user = usersByToken.get(token);
        if (user == null) {
            throw new IllegalArgumentException("unknown token");
        }
        try {
            linkAccount(user, provider, uid);
        } catch (ApiError e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    // Routes

    private Object versionInfo(Call call) {
        return map("version", data.get("version"));
    }

    private Object cityList(Call call) throws ApiError {
        return page(call, "Cities", list("cities"));
    }

    private Object city(Call call) throws ApiError {
        return cityOr404(call.group(1));
    }

    private Object promoList(Call call) throws ApiError {
        Map<String, Object> city = cityOr404(call.group(1));
        List<Object> promos = new ArrayList<>();
        for (Map<String, Object> promo : list("promos")) {
            if (city.get("slug").equals(promo.get("location"))) {
                Map<String, Object> copy = new LinkedHashMap<>(promo);
                copy.remove("location");
                promos.add(copy);
            }
        }
        return page(call, "Promo", promos);
    }

    private Object socialAccountList(Call call) throws ApiError {
        List<Object> accounts = new ArrayList<>();
        for (Map.Entry<String, String> entry : call.user.socialAccounts.entrySet()) {
            accounts.add(map("provider", entry.getKey(), "uid", entry.getValue(),
                    "resource_url", baseUrl() + "/user/social-accounts/" + entry.getKey() + "/"));
        }
        return page(call, "Social accounts", accounts);
    }

    /**
     * Logs in with username (the e-mail) and password, or with a social account; with a token, a
     * social account is linked to its user instead.
     */
    private Object auth(Call call) throws ApiError {
        String provider = call.form.get("provider");
        if (provider == null) {
            User user = usersByEmail.get(call.form.getOrDefault("username", "").toLowerCase());
            if (user == null || user.password == null || !user.password.equals(call.form.get("password"))) {
                throw formError("__all__", "Unable to log in with provided credentials.");
            }
            return map("token", newToken(user));
        }
        String uid = socialUid(call);
        if (call.user != null) {
            linkAccount(call.user, provider, uid);
            return map("token", call.token);
        }
        for (User user : usersByEmail.values()) {
            if (uid.equals(user.socialAccounts.get(provider))) {
                return map("token", newToken(user));
            }
        }
        throw formError("uid", "No user is linked with this account.");
    }

    /**
     * Signs up with e-mail and password, or with a social account; every wrong field is named.
     */
    private Object signup(Call call) throws ApiError {
        Map<String, String> form = call.form;
        String provider = form.get("provider");
        String email = form.getOrDefault("email", "").trim();
        List<Object> errors = new ArrayList<>();
        if (form.getOrDefault("display_name", "").trim().isEmpty()) {
            errors.add(map("field", "display_name", "error", "This field is required."));
        }
        if (!email.contains("@")) {
            errors.add(map("field", "email", "error", "Enter a valid email address."));
        } else if (usersByEmail.containsKey(email.toLowerCase())) {
            errors.add(map("field", "email", "error", "A user is already registered with this e-mail address."));
        }
        if (provider == null) {
            String password = form.getOrDefault("password1", "");
            if (password.length() < 6) {
                errors.add(map("field", "password1", "error", "Password must be a minimum of 6 characters."));
            } else if (!password.equals(form.get("password2"))) {
                errors.add(map("field", "password2", "error", "You must type the same password each time."));
            }
        }
        if (!"on".equals(form.get("tos"))) {
            errors.add(map("field", "tos", "error", "You must accept the terms of service."));
        }
        if (!errors.isEmpty()) {
            throw new ApiError(400, map("errors", errors));
        }
        User user = new User(nextUserId, email.toLowerCase());
        if (provider != null) {
            linkAccount(user, provider, socialUid(call));
        }
        nextUserId++;
        user.displayName = form.get("display_name").trim();
        user.password = provider == null ? form.get("password1") : null;
        user.location = form.get("location");
        usersByEmail.put(user.email, user);
        return map("token", newToken(user));
    }

    private Object resetPassword(Call call) throws ApiError {
        if (!usersByEmail.containsKey(call.form.getOrDefault("email", "").trim().toLowerCase())) {
            throw formError("email", "There is no user with this e-mail address.");
        }
        return null;
    }

    // Items, favourites, comments, banners

    /**
     * The item with its place inlined when asked (expand=place), its list entries and
     * recommendations as list items, and with a token the user's favourite id.
     */
    private Object item(Call call) throws ApiError {
        Map<String, Object> item = itemOr404(call);
        Map<String, Object> out = counted(call, item, publicCopy(item));
        if (item.get("place") != null) {
            Map<String, Object> place = itemOr404("place", ((Number) item.get("place")).longValue());
            out.put("place", "place".equals(call.query.get("expand")) ? publicCopy(place) : place.get("id"));
        }
        for (String key : Arrays.asList("items", "features")) {
            if (item.get(key) != null) {
                List<Object> entries = new ArrayList<>();
                for (Object id : (List<?>) item.get(key)) {
                    entries.add(summary(call, itemOr404(null, ((Number) id).longValue())));
                }
                out.put(key, entries);
            }
        }
        return out;
    }

    private Object addFavorite(Call call) throws ApiError {
        String key = itemKey(itemOr404(call));
        Favorite favorite = favoriteOf(call.user, key);
        if (favorite == null) {
            favorite = new Favorite(nextFavoriteId++, call.user, key, Long.parseLong(call.group(2)));
            favorites.add(favorite);
        }
        return map("id", favorite.id, "object_id", favorite.objectId, "date_added", favorite.dateAdded);
    }

    private Object deleteFavorite(Call call) throws ApiError {
        String key = itemKey(itemOr404(call));
        Favorite favorite = favoriteOf(call.user, key);
        if (favorite == null || favorite.id != Long.parseLong(call.group(3))) {
            throw notFound();
        }
        favorites.remove(favorite);
        return null;
    }

    /**
     * Comments that start a thread (no parent, or parent=0), or the replies in the thread of the
     * comment given as parent; by date_posted, newest first unless order_by=date_posted.
     */
    private Object commentList(Call call) throws ApiError {
        String key = itemKey(itemOr404(call));
        long parent = Long.parseLong(call.query.getOrDefault("parent", "0"));
        List<Object> found = new ArrayList<>();
        for (Comment comment : comments) {
            if (comment.itemKey.equals(key) && (parent == 0 ? comment.thread == null : Long.valueOf(parent).equals(comment.thread))) {
                found.add(commentJson(call, comment));
            }
        }
        if (!"date_posted".equals(call.query.get("order_by"))) {
            Collections.reverse(found);
        }
        return page(call, "Comments", found);
    }

    private Object postComment(Call call) throws ApiError {
        Map<String, Object> item = itemOr404(call);
        String text = call.form.getOrDefault("text", "").trim();
        if (text.isEmpty()) {
            throw formError("text", "This field is required.");
        }
        Comment replyTo = null;
        if (call.form.containsKey("reply_to")) {
            replyTo = commentOf(itemKey(item), call.form.get("reply_to"));
            if (replyTo == null) {
                throw formError("reply_to", "No such comment.");
            }
        }
        Comment comment = new Comment(nextCommentId++, itemKey(item), (String) item.get("ctype"),
                ((Number) item.get("id")).longValue(), call.user, text, replyTo);
        comments.add(comment);
        return commentJson(call, comment);
    }

    /**
     * Marks the comment deleted: its replies stay in its thread. Only its author may.
     */
    private Object deleteComment(Call call) throws ApiError {
        Comment comment = commentOf(itemKey(itemOr404(call)), call.group(3));
        if (comment == null || comment.deleted) {
            throw notFound();
        }
        if (comment.author != call.user) {
            throw new ApiError(403, map("detail", "You do not have permission to perform this action."));
        }
        comment.deleted = true;
        return null;
    }

    private Object bannerList(Call call) {
        return list("banners");
    }

    private Object bannerClick(Call call) throws ApiError {
        long id = Long.parseLong(call.group(1));
        for (Map<String, Object> banner : list("banners")) {
            if (((Number) banner.get("id")).longValue() == id) {
                bannerClicks.merge(id, 1, Integer::sum);
                return null;
            }
        }
        throw notFound();
    }

    /**
     * The clicks on the banner counted so far.
     */
    public synchronized int bannerClicks(long id) {
        return bannerClicks.getOrDefault(id, 0);
    }

    private Map<String, Object> itemOr404(Call call) throws ApiError {
        return itemOr404(CTYPES.get(call.group(1)), Long.parseLong(call.group(2)));
    }

    /**
     * The item of data.json with this id, and this ctype unless ctype is null.
     */
    private Map<String, Object> itemOr404(String ctype, long id) throws ApiError {
        for (Map<String, Object> item : list("items")) {
            if (((Number) item.get("id")).longValue() == id && (ctype == null || ctype.equals(item.get("ctype")))) {
                return item;
            }
        }
        throw notFound();
    }

    private static String itemKey(Map<String, Object> item) {
        return item.get("ctype") + "/" + item.get("id");
    }

    private Map<String, Object> summary(Call call, Map<String, Object> item) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : SUMMARY_KEYS) {
            if (item.containsKey(key)) {
                out.put(key, item.get(key));
            }
        }
        return counted(call, item, out);
    }

    private static Map<String, Object> publicCopy(Map<String, Object> item) {
        Map<String, Object> out = new LinkedHashMap<>(item);
        out.keySet().removeAll(INTERNAL_KEYS);
        return out;
    }

    /**
     * Puts the counts of favourites and comments into out, and the favourite id of the caller.
     */
    private Map<String, Object> counted(Call call, Map<String, Object> item, Map<String, Object> out) {
        String key = itemKey(item);
        int favoriteCount = 0;
        for (Favorite favorite : favorites) {
            favoriteCount += favorite.itemKey.equals(key) ? 1 : 0;
        }
        int commentCount = 0;
        for (Comment comment : comments) {
            commentCount += comment.itemKey.equals(key) && !comment.deleted ? 1 : 0;
        }
        out.put("favorites_count", ((Number) item.getOrDefault("favorites_count", 0)).intValue() + favoriteCount);
        out.put("comments_count", commentCount);
        Favorite own = call.user == null ? null : favoriteOf(call.user, key);
        if (own != null) {
            out.put("favorite_id", own.id);
        }
        return out;
    }

    private Favorite favoriteOf(User user, String itemKey) {
        for (Favorite favorite : favorites) {
            if (favorite.user == user && favorite.itemKey.equals(itemKey)) {
                return favorite;
            }
        }
        return null;
    }

    private Comment commentOf(String itemKey, String id) {
        for (Comment comment : comments) {
            if (comment.itemKey.equals(itemKey) && String.valueOf(comment.id).equals(id)) {
                return comment;
            }
        }
        return null;
    }

    private Map<String, Object> commentJson(Call call, Comment comment) {
        int replies = 0;
        for (Comment other : comments) {
            replies += Long.valueOf(comment.id).equals(other.thread) ? 1 : 0;
        }
        Object user = comment.author.id;
        if ("user".equals(call.query.get("expand"))) {
            user = map("id", comment.author.id, "display_name", comment.author.displayName, "screen_name", comment.author.email);
        }
        return map("id", comment.id, "content_type", comment.ctype, "object_id", comment.objectId,
                "can_delete", !comment.deleted && comment.author == call.user, "is_deleted", comment.deleted,
                "date_posted", comment.datePosted, "replies_count", replies,
                "reply_to", comment.replyTo == null ? Data.NULL_LONG : comment.replyTo,
                "thread", comment.thread == null ? Data.NULL_LONG : comment.thread,
                "text", comment.deleted ? "" : comment.text, "user", user);
    }

    /**
     * The feed listings of a city: main (everything), events, content (events and places), lists,
     * and search by words in the title or description. page_name picks a category, actual_since
     * and actual_until the events on in that time, is_free the free ones; past events are left
     * out unless a search asks for them. A search without words finds nothing.
     */
    private Object listing(Call call) throws ApiError {
        String type = call.group(1);
        String location = call.query.getOrDefault("location", "");
        String pageName = call.query.get("page_name");
        String words = call.query.getOrDefault("q", "").toLowerCase();
        long now = System.currentTimeMillis() / 1000;
        long since = Long.parseLong(call.query.getOrDefault("actual_since", "0"));
        long until = Long.parseLong(call.query.getOrDefault("actual_until", String.valueOf(Long.MAX_VALUE)));
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> item : list("items")) {
            Object ctype = item.get("ctype");
            boolean typeFits = type.equals("main") || type.equals("search")
                    || (type.equals("events") && "event".equals(ctype))
                    || (type.equals("content") && ("event".equals(ctype) || "place".equals(ctype)))
                    || (type.equals("lists") && "list".equals(ctype));
            boolean wordsFit = !(type.equals("search") && words.trim().isEmpty())
                    && (item.get("title") + " " + item.get("description")).toLowerCase().contains(words);
            boolean categoryFits = pageName == null || ((List<?>) item.getOrDefault("categories", List.of())).contains(pageName);
            boolean freeFits = !"true".equals(call.query.get("is_free")) || Boolean.TRUE.equals(item.get("is_free"));
            boolean timeFits = true;
            if ("event".equals(ctype)) {
                long end = 0;
                timeFits = false;
                for (Map<String, Object> range : dates(item)) {
                    long start = ((Number) range.get("start")).longValue();
                    end = Math.max(end, ((Number) range.get("end")).longValue());
                    timeFits |= start <= until && ((Number) range.get("end")).longValue() >= since;
                }
                timeFits &= end >= now || "1".equals(call.query.get("include_inactual"));
            }
            if (location.equals(item.get("location")) && typeFits && wordsFit && categoryFits && freeFits && timeFits) {
                results.add(feedItem(call, item));
            }
        }
        String title = type.equals("search") ? words : pageName != null ? pageName : type;
        return page(call, title, results);
    }

    private Object favoriteList(Call call) throws ApiError {
        List<Object> results = new ArrayList<>();
        for (Favorite favorite : favorites) {
            if (favorite.user == call.user) {
                results.add(feedItem(call, itemOr404(favorite.itemKey.split("/")[0], favorite.objectId)));
            }
        }
        return page(call, "Favourites", results);
    }

    /**
     * The city's events on at some time of the given day.
     */
    private Object eventsOfTheDay(Call call) throws ApiError {
        Map<String, Object> city = cityOr404(call.query.getOrDefault("location", ""));
        ZoneId zone = ZoneId.of((String) city.get("timezone"));
        LocalDate day = LocalDate.parse(call.query.get("date"));
        long start = day.atStartOfDay(zone).toEpochSecond();
        long end = day.plusDays(1).atStartOfDay(zone).toEpochSecond();
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> item : list("items")) {
            if ("event".equals(item.get("ctype")) && city.get("slug").equals(item.get("location"))) {
                for (Map<String, Object> range : dates(item)) {
                    if (((Number) range.get("start")).longValue() < end && ((Number) range.get("end")).longValue() >= start) {
                        results.add(map("id", item.get("id"), "event", feedItem(call, item)));
                        break;
                    }
                }
            }
        }
        return page(call, "Events of the day", results);
    }

    /**
     * The categories the city's events or places are in.
     */
    private Object pageCategories(Call call) throws ApiError {
        Map<String, Object> city = cityOr404(call.group(1));
        String ctype = call.group(2).equals("events") ? "event" : "place";
        List<String> names = new ArrayList<>();
        for (Map<String, Object> item : list("items")) {
            if (ctype.equals(item.get("ctype")) && city.get("slug").equals(item.get("location"))) {
                for (Object name : (List<?>) item.getOrDefault("categories", List.of())) {
                    if (!names.contains(name)) {
                        names.add((String) name);
                    }
                }
            }
        }
        List<Object> results = new ArrayList<>();
        for (String name : names) {
            results.add(map("name", name, "title", name.replace('-', ' '), "filters", List.of()));
        }
        return page(call, call.group(2), results);
    }

    /**
     * Reads a link to the site: an item's page gives the item, a listing such as
     * /msk/events/concerts/?is_free=true gives its type and filters (oid 0).
     */
    private Object resolveUrl(Call call) throws ApiError {
        String url = call.query.getOrDefault("url", "").toLowerCase().replaceFirst("^https://", "http://");
        for (Map<String, Object> item : list("items")) {
            if (url.equals(((String) item.get("site_url")).toLowerCase())) {
                return map("ctype", item.get("ctype"), "oid", item.get("id"), "filters", map());
            }
        }
        Matcher listing = Pattern.compile("https?://city-guide\\.example/([^/]+)/(main|events|content|lists)/(?:([^/?]+)/)?(?:\\?(.*))?").matcher(url);
        if (!listing.matches()) {
            throw notFound();
        }
        Map<String, Object> filters = new LinkedHashMap<>(parseQuery(listing.group(4)));
        filters.put("location", cityOr404(listing.group(1)).get("slug"));
        if (listing.group(3) != null) {
            filters.put("page_name", listing.group(3));
        }
        return map("ctype", listing.group(2), "oid", 0, "filters", filters);
    }

    /**
     * The places within radius metres of lat/lon, the best ranked first.
     */
    private Object nearbyPlaces(Call call) throws ApiError {
        double lat = Double.parseDouble(call.query.get("lat"));
        double lon = Double.parseDouble(call.query.get("lon"));
        double radius = Double.parseDouble(call.query.get("radius"));
        List<Map<String, Object>> places = new ArrayList<>();
        for (Map<String, Object> item : list("items")) {
            if ("place".equals(item.get("ctype"))) {
                Map<?, ?> coords = (Map<?, ?>) item.get("coords");
                double dLat = Math.toRadians(((Number) coords.get("lat")).doubleValue() - lat);
                double dLon = Math.toRadians(((Number) coords.get("lon")).doubleValue() - lon) * Math.cos(Math.toRadians(lat));
                if (6371000 * Math.hypot(dLat, dLon) <= radius) {
                    places.add(item);
                }
            }
        }
        places.sort((a, b) -> Double.compare(((Number) b.get("rank")).doubleValue(), ((Number) a.get("rank")).doubleValue()));
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> place : places) {
            results.add(counted(call, place, publicCopy(place)));
        }
        return page(call, "Places", results);
    }

    private Object profile(Call call) {
        return profileJson(call.user);
    }

    private Map<String, Object> profileJson(User user) {
        Map<String, Object> out = map("id", user.id, "display_name", user.displayName, "screen_name", user.email.split("@")[0],
                "avatar", "http://city-guide.example/media/avatars/" + user.id + ".jpg",
                "location", user.location != null ? user.location : Data.NULL_STRING, "is_confirmed", true);
        out.putAll(user.push);
        return out;
    }

    /**
     * Stores the city and the push switches that are sent.
     */
    private Object updateProfile(Call call) throws ApiError {
        for (Map.Entry<String, String> field : call.form.entrySet()) {
            if (field.getKey().equals("location")) {
                call.user.location = (String) cityOr404(field.getValue()).get("slug");
            } else if (call.user.push.containsKey(field.getKey())) {
                call.user.push.put(field.getKey(), Boolean.parseBoolean(field.getValue()));
            }
        }
        return profile(call);
    }

    private Object unlinkSocialAccount(Call call) throws ApiError {
        if (call.user.socialAccounts.remove(call.group(1)) == null) {
            throw notFound();
        }
        return null;
    }

    /**
     * Keeps the user's VK friends, sent as "[1, 2]", and answers with their likes.
     */
    private Object storeVkFriends(Call call) throws ApiError {
        call.user.vkFriends.clear();
        for (String id : call.form.getOrDefault("friends", "").replaceAll("[\\[\\] ]", "").split(",")) {
            if (!id.isEmpty()) {
                call.user.vkFriends.add(id);
            }
        }
        return vkFriendsLikes(call);
    }

    /**
     * What the user's VK friends favoured in the app, the latest first.
     */
    private Object vkFriendsLikes(Call call) throws ApiError {
        List<Object> results = new ArrayList<>();
        for (int i = favorites.size() - 1; i >= 0; i--) {
            Favorite favorite = favorites.get(i);
            String uid = favorite.user.socialAccounts.get("vk");
            if (uid != null && call.user.vkFriends.contains(uid)) {
                Map<String, Object> item = itemOr404(favorite.itemKey.split("/")[0], favorite.objectId);
                results.add(map("object", feedItem(call, item), "social_user_id", Long.parseLong(uid), "date_created", favorite.dateAdded));
            }
        }
        return page(call, "Friends", results);
    }

    private Object registerDevice(Call call) {
        Map<String, Object> device = map("id", devices.size() + 1, "name", call.form.get("name"), "device_id", call.form.get("device_id"),
                "registration_id", call.form.get("registration_id"), "active", Boolean.parseBoolean(call.form.get("active")),
                "location", call.form.get("location"));
        devices.add(device);
        return device;
    }

    /**
     * The devices registered for push so far.
     */
    public synchronized List<Map<String, Object>> devices() {
        return new ArrayList<>(devices);
    }

    /**
     * An item as a feed shows it, with its place inlined when expand=place.
     */
    private Map<String, Object> feedItem(Call call, Map<String, Object> item) throws ApiError {
        Map<String, Object> out = summary(call, item);
        if (item.get("place") != null && "place".equals(call.query.get("expand"))) {
            out.put("place", publicCopy(itemOr404("place", ((Number) item.get("place")).longValue())));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> dates(Map<String, Object> item) {
        return (List<Map<String, Object>>) item.getOrDefault("dates", List.of());
    }

    // Users and social accounts

    /**
     * The uid of a social sign-in, which must come with the provider's token.
     */
    private static String socialUid(Call call) throws ApiError {
        String token = "twitter".equals(call.form.get("provider")) ? call.form.get("oauth_token") : call.form.get("access_token");
        if (token == null || token.isEmpty()) {
            throw formError("access_token", "This field is required.");
        }
        return call.form.getOrDefault("uid", "");
    }

    private User userFor(String email) {
        User user = usersByEmail.get(email.toLowerCase());
        if (user == null) {
            user = new User(nextUserId++, email.toLowerCase());
            user.location = (String) list("cities").get(0).get("slug");
            usersByEmail.put(user.email, user);
        }
        return user;
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, user);
        return token;
    }

    /**
     * Links provider/uid to the user; 400 for an unknown provider, 409 if another user has it.
     */
    private void linkAccount(User user, String provider, String uid) throws ApiError {
        if (!PROVIDERS.contains(provider)) {
            throw formError("provider", "Unknown provider.");
        }
        if (uid == null || uid.isEmpty()) {
            throw formError("uid", "This field is required.");
        }
        for (User other : usersByEmail.values()) {
            if (other != user && uid.equals(other.socialAccounts.get(provider))) {
                throw new ApiError(409, map("detail", "This account is already linked to another user."));
            }
        }
        user.socialAccounts.put(provider, uid);
    }

    // Data helpers

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    private Map<String, Object> cityOr404(String slug) throws ApiError {
        for (Map<String, Object> city : list("cities")) {
            if (city.get("slug").equals(slug)) {
                return city;
            }
        }
        throw notFound();
    }

    /**
     * One page of a list as {title, count, results, next}; a page past the end is 404.
     */
    private Map<String, Object> page(Call call, String title, List<?> all) throws ApiError {
        int page = intParam(call, "page", 1);
        int size = Math.min(intParam(call, "page_size", DEFAULT_PAGE_SIZE), MAX_PAGE_SIZE);
        int from = (page - 1) * size;
        if (page > 1 && from >= all.size()) {
            throw notFound();
        }
        int to = Math.min(from + size, all.size());
        Object next = Data.NULL_STRING;
        if (to < all.size()) {
            Map<String, String> query = new LinkedHashMap<>(call.query);
            query.put("page", String.valueOf(page + 1));
            next = baseUrl() + "/" + call.path + "?" + encodeQuery(query);
        }
        return map("title", title, "count", all.size(), "results", new ArrayList<>(all.subList(from, to)), "next", next);
    }

    private static int intParam(Call call, String key, int fallback) throws ApiError {
        String value = call.query.get(key);
        if (value == null) {
            return fallback;
        }
        try {
            int number = Integer.parseInt(value);
            if (number < 1) {
                throw notFound();
            }
            return number;
        } catch (NumberFormatException e) {
            throw notFound();
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static ApiError notFound() {
        return new ApiError(404, map("detail", "Not found."));
    }

    private static ApiError formError(String field, String error) {
        return new ApiError(400, map("errors", List.of(map("field", field, "error", error))));
    }

    // Loading data.json

    @SuppressWarnings("unchecked")
    private static Map<String, Object> loadData() {
        try (InputStream in = ApiServer.class.getResourceAsStream("/stub/api/data.json")) {
            if (in == null) {
                throw new IllegalStateException("resource /stub/api/data.json not found");
            }
            Map<String, Object> data = JSON.createJsonParser(in, StandardCharsets.UTF_8).parseAndClose(Map.class);
            Map<String, ZoneId> zones = new LinkedHashMap<>();
            for (Map<String, Object> city : (List<Map<String, Object>>) data.get("cities")) {
                zones.put((String) city.get("slug"), ZoneId.of((String) city.get("timezone")));
            }
            for (Map<String, Object> item : (List<Map<String, Object>>) data.get("items")) {
                ZoneId zone = zones.get(item.get("location"));
                resolveTimes(item, zone);
                if ("event".equals(item.get("ctype"))) {
                    item.put("daterange", nearestRange((List<Map<String, Object>>) item.get("dates")));
                }
            }
            return data;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /stub/api/data.json", e);
        }
    }

    /**
     * Turns "start", "end" and "date" values written as "<day offset> HH:mm" into epoch seconds.
     */
    @SuppressWarnings("unchecked")
    private static void resolveTimes(Object value, ZoneId zone) {
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                String key = entry.getKey();
                if (entry.getValue() instanceof String && (key.equals("start") || key.equals("end") || key.equals("date"))) {
                    String[] parts = ((String) entry.getValue()).trim().split("\\s+");
                    entry.setValue(LocalDate.now(zone).plusDays(Long.parseLong(parts[0]))
                            .atTime(LocalTime.parse(parts[1])).atZone(zone).toEpochSecond());
                } else {
                    resolveTimes(entry.getValue(), zone);
                }
            }
        } else if (value instanceof List) {
            for (Object element : (List<Object>) value) {
                resolveTimes(element, zone);
            }
        }
    }

    /**
     * The first range that has not ended yet, else the last one.
     */
    private static Object nearestRange(List<Map<String, Object>> dates) {
        long now = System.currentTimeMillis() / 1000;
        for (Map<String, Object> range : dates) {
            if (((Number) range.get("end")).longValue() >= now) {
                return new LinkedHashMap<>(range);
            }
        }
        return new LinkedHashMap<>(dates.get(dates.size() - 1));
    }

    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        Object body;
        try {
            Call call = new Call(exchange);
            synchronized (this) {
                body = dispatch(call);
            }
            status = body == null ? 204 : 200;
        } catch (ApiError e) {
            status = e.status;
            body = e.body;
        } catch (RuntimeException e) {
            status = 500;
            body = map("detail", String.valueOf(e));
        }
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = JSON.toString(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Object dispatch(Call call) throws ApiError {
        if (call.path == null) {
            throw notFound();
        }
        String token = call.header("Authorization");
        if (token != null) {
            token = token.replaceFirst("^Token\\s+", "").trim();
            call.user = usersByToken.get(token);
            if (call.user == null) {
                throw new ApiError(401, map("detail", "Invalid token."));
            }
            call.token = token;
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(call.path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(call.method)) {
                if (route.auth && call.user == null) {
                    throw new ApiError(401, map("detail", "Authentication credentials were not provided."));
                }
                call.matcher = matcher;
                return route.handler.handle(call);
            }
        }
        if (pathKnown) {
            throw new ApiError(405, map("detail", "Method \"" + call.method + "\" not allowed."));
        }
        throw notFound();
    }

    private void route(String method, String pathRegex, boolean auth, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), auth, handler));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String encodeQuery(Map<String, String> query) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        return builder.toString();
    }

    /**
     * Reads multipart/form-data fields (one part per field) or a urlencoded body.
     */
    private static Map<String, String> parseForm(String contentType, byte[] body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (contentType == null || body.length == 0) {
            return form;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            return parseQuery(text);
        }
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!contentType.startsWith("multipart/form-data") || !boundary.find()) {
            return form;
        }
        Pattern name = Pattern.compile("(?i)content-disposition:[^\\r\\n]*\\bname=\"([^\"]*)\"");
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || split < 0) {
                continue;
            }
            Matcher nameMatcher = name.matcher(part.substring(0, split));
            if (nameMatcher.find()) {
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                form.put(nameMatcher.group(1), value);
            }
        }
        return form;
    }

    // Classes

    private interface Handler {
        Object handle(Call call) throws ApiError;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, Pattern pattern, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.auth = auth;
            this.handler = handler;
        }
    }

    /**
     * One request: method, path under /api/ (e.g. "locations/msk/"), query, form fields and the
     * user of the token (null when no token was sent).
     */
    private static class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> form;
        Matcher matcher;
        User user;
        String token;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            String fullPath = exchange.getRequestURI().getPath();
            this.path = fullPath.startsWith("/api/") ? fullPath.substring("/api/".length()) : null;
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            this.form = parseForm(header("Content-Type"), readAll(exchange.getRequestBody()));
        }

        String group(int n) {
            return matcher.group(n);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static class User {
        final long id;
        final String email;
        String displayName;
        String password;
        String location;
        /** provider -> uid, in the order they were linked */
        final Map<String, String> socialAccounts = new LinkedHashMap<>();
        final List<String> vkFriends = new ArrayList<>();
        final Map<String, Object> push = new LinkedHashMap<>(Map.of("push_place_notifications", true,
                "push_favorite_event_notifications", true, "push_comment_reply_notifications", true,
                "push_editors_choice_notifications", true));

        User(long id, String email) {
            this.id = id;
            this.email = email;
            this.displayName = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        }
    }

    private static class Favorite {
        final long id;
        final User user;
        final String itemKey;
        final long objectId;
        final long dateAdded = System.currentTimeMillis() / 1000;

        Favorite(long id, User user, String itemKey, long objectId) {
            this.id = id;
            this.user = user;
            this.itemKey = itemKey;
            this.objectId = objectId;
        }
    }

    private static class Comment {
        final long id;
        final String itemKey;
        final String ctype;
        final long objectId;
        final User author;
        final String text;
        final long datePosted = System.currentTimeMillis() / 1000;
        /** The comment answered and the first comment of the thread; both null for a new thread. */
        final Long replyTo;
        final Long thread;
        boolean deleted;

        Comment(long id, String itemKey, String ctype, long objectId, User author, String text, Comment replyTo) {
            this.id = id;
            this.itemKey = itemKey;
            this.ctype = ctype;
            this.objectId = objectId;
            this.author = author;
            this.text = text;
            this.replyTo = replyTo == null ? null : replyTo.id;
            this.thread = replyTo == null ? null : replyTo.thread != null ? replyTo.thread : (Long) replyTo.id;
        }
    }

    /**
     * A non-2xx answer: status and JSON body.
     */
    private static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object body;

        ApiError(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }
}
