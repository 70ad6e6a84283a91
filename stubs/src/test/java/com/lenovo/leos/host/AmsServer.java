package com.lenovo.leos.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app store server (AMS) on 127.0.0.1, answering from the catalogue file beside
 * it (ams-catalogue.json): register (issues client ids), sysparams, getstaticdatainfo, the page
 * menus of the home or of an app type (allpagecontentsv2; the image names of their top ads and quick entries as its one-colour images), paged lists (applist), the self-update check (checkupdate), the
 * download address (3.0/appdownaddress.do; for a paid app the pay body until a test sets it paid), the push ticket (pushkey), an app type's tags and apps (typeapps),
 * the home's category tab (allapptypes: the catalogue's appTypeGroups),
 * the apps recommended beside one (recommender: those sharing a list with it, a page by si and c), the subscribed apps (mysubscribeapp), the editor's picks (editorrecommend), the games with gift bags (gameapplist: the apps with gifts), the updates of the installed apps (queryupgradeSmartv2.do, sizes in bytes), the APK
 * files (with their ETag; a Range gets 206 and the rest of the file), their MD5 (appmd5, by the file's id), the wallpaper categories (wpcategory), the feedback
 * problem types (problemtype), the uninstall reasons (uninstallproblemtype), the feedback posts (problem, storefeedback, uninstallproblem: kept in feedback),
 * the network check's configuration (networkconfig: this server as AMS and CDN, its /check/ files), search
 * (3.0/appsearchdata.do: the apps whose name holds the keyword, with the first screenshot of one that has any), hot words (gethotkeywordlist) and the suggestion
 * words (keywordlist: each app's name), an app's detail (appinfo: its description, tabs and screenshots), its comments (comment/api/commentlist) and
 * grade (appgrade), the wallpaper lists of a category (wplist: hot by download count, new by date; root holds
 * all), and the wallpaper images (wpaddress and the list's image addresses: a one-colour JPEG each), the cloud scan
 * (aw/appwash: the catalogue's dangers among the apps sent, grouped by type under their group's name, 100 less 20 a
 * danger as the score), the signed-in user's favourites (3.0/favoriteapplistdata.do, 3.0/addfavoriteapp.do, 3.0/delfavoriteapp.do, 3.0/isfavorite.do:
 * kept per account, first the catalogue's; a request without a sign-in token, or one the sign-in server does not know, gets 401), a new comment (3.0/addreview.do: kept and listed with the rest; with a
 * comment id, a reply kept in replies), a comment with its replies (getlatestreply), an app's gift bags
 * (gamekeycardinfo) and strategies (getstrategylist), the first-run install recommendation (recommendapps: the
 * catalogue's installRecommend) and the store's contacts (introduction). A request with a client id it no longer
 * knows gets 308; with requireToken set, a request without that sign-in token gets 401.
 */
public class AmsServer implements AutoCloseable {
    public static final File CATALOGUE = new File("stubs/src/test/java/com/lenovo/leos/host/ams-catalogue.json");

    private final HttpServer server;
    private final JSONObject catalogue;
    private final Set<String> clients = Collections.synchronizedSet(new HashSet<String>());
    /** Paths of the requests served, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The register bodies received, un-gzipped. */
    public final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());
    private volatile String requiredToken;
    /** The package names of the signed-in user's favourites (when no users are told apart, see users). */
    public final List<String> favourites;
    private final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, List<String>> favouritesOf = new java.util.concurrent.ConcurrentHashMap<>();
    /** The account a sign-in token belongs to (null: none); until told, every token is the same user. */
    private volatile java.util.function.Function<String, String> users = token -> "";
    /** The feedback bodies posted (api/problem and api/storefeedback), in order. */
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    /** The replies posted (3.0/addreview.do with a comment id), each as "commentid:text". */
    public final List<String> replies = Collections.synchronizedList(new ArrayList<String>());

    public AmsServer() throws Exception {
        catalogue = new JSONObject(new String(Files.readAllBytes(CATALOGUE.toPath()), StandardCharsets.UTF_8));
        favourites = favourites("");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        });
        server.start();
    }

    /** http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Forgets every client id issued so far: their next request gets 308. */
    public void forgetClients() {
        clients.clear();
    }

    /** For tests only: the paid app is paid for, so its download address is answered from now on. */
    public void setPaid(String packageName) {
        paid.add(packageName);
    }

    /** Keeps favourites per account, the account of a sign-in token (cookie lpsust) as the sign-in server tells it. */
    public void users(java.util.function.Function<String, String> accountOfToken) {
        users = accountOfToken;
    }

    /** The package names of an account's favourites, first the catalogue's. */
    public List<String> favourites(String account) {
        return favouritesOf.computeIfAbsent(account, a -> {
            List<String> kept = Collections.synchronizedList(new ArrayList<String>());
            JSONArray first = catalogue.optJSONArray("favourites");
            for (int i = 0; i < first.length(); i++) {
                kept.add(first.optString(i));
            }
            return kept;
        });
    }

    /** From now on the self-update check offers this version code of the store, its file at apk/store.apk. */
    public void offerSelfUpdate(String versionCode) throws Exception {
        catalogue.getJSONObject("selfUpdate").put("versioncode", versionCode).put("url", url() + "apk/store.apk");
    }

    /** From now on only requests carrying this sign-in token (cookie lpsust) are served. */
    public void requireToken(String token) {
        requiredToken = token;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> cookie = cookie(exchange.getRequestHeaders().getFirst("Cookie"));
        requests.add(path);
        if (path.startsWith("/check/")) {
            send(exchange, 200, new byte[16 * 1024], "application/octet-stream");
            return;
        }
        if (path.startsWith("/wallpaper/")) {
            send(exchange, 200, wallpaperImage(path.substring(11, path.length() - 4)), "image/jpeg");
            return;
        }
        if (path.startsWith("/apk/")) {
            sendFile(exchange, apk(path.substring(5)));
            return;
        }
        if (path.endsWith("ams/api/register")) {
            byte[] body = read(exchange.getRequestBody());
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = read(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            String json = new String(body, StandardCharsets.UTF_8);
            new JSONObject(json);
            registrations.add(json);
            String id = "client-" + registrations.size();
            clients.add(id);
            JSONArray params = new JSONArray().put(new JSONObject().put("key", "featureMaxSize").put("value", "68"));
            sendJson(exchange, new JSONObject().put("clientid", id).put("pa", "pa-" + registrations.size()).put("params", params));
            return;
        }
        if (requiredToken != null && !requiredToken.equals(cookie.get("lpsust"))) {
            send(exchange, 401, new byte[0], "text/plain");
            return;
        }
        String clientId = cookie.get("clientid");
        if (clientId != null && !"null".equals(clientId) && !clients.contains(clientId)) {
            send(exchange, 200, "<html><title>308</title></html>".getBytes(StandardCharsets.UTF_8), "text/html");
            return;
        }
        if (path.endsWith("ams/api/sysparams")) {
            sendJson(exchange, new JSONArray().put(new JSONObject().put("key", "featureMaxSize").put("value", "68")));
        } else if (path.endsWith("ams/api/getstaticdatainfo")) {
            sendJson(exchange, new JSONObject().put("staticdata_api_list_url_prefix", "")
                    .put("staticdata_non_api_list_url_prefix", "").put("staticdata_api_list", new JSONArray()));
        } else if (path.endsWith("ams/api/allpagecontentsv2")) {
            sendJson(exchange, pageContents(query.get("at_id")));
        } else if (path.endsWith("ams/api/applist")) {
            sendJson(exchange, appList(query.get("code"), number(query.get("si"), 1), number(query.get("c"), 20)));
        } else if (path.endsWith("ams/api/typeapps")) {
            sendJson(exchange, typeApps(query.get("typeid"), query.get("tagid"), number(query.get("si"), 1), number(query.get("c"), 20)));
        } else if (path.endsWith("ams/api/allapptypes")) {
            sendJson(exchange, allAppTypes());
        } else if (path.endsWith("ams/api/recommender")) {
            sendJson(exchange, recommended(query.get("pn"), number(query.get("si"), 1), number(query.get("c"), 20)));
        } else if (path.endsWith("ams/api/mysubscribeapp")) {
            sendJson(exchange, new JSONObject().put("endpage", 0).put("apps", catalogue.getJSONArray("subscribedApps")));
        } else if (path.endsWith("ams/api/editorrecommend")) {
            sendJson(exchange, new JSONObject().put("endPage", 0).put("datalist", catalogue.getJSONArray("editorPicks")));
        } else if (path.endsWith("ams/api/gameapplist")) {
            JSONArray games = new JSONArray();
            JSONArray apps = catalogue.getJSONArray("apps");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                if (app.has("gifts")) {
                    games.put(new JSONObject().put("appname", app.getString("name")).put("package_name", app.getString("packageName"))
                            .put("app_versioncode", app.getString("versioncode")).put("app_version", app.getString("version"))
                            .put("app_price", app.getString("price")).put("ispay", app.getString("ispay")).put("apk_size", app.getString("size"))
                            .put("gamekey_cards", app.getJSONArray("gifts")));
                }
            }
            sendJson(exchange, new JSONObject().put("datatype", "applist").put("allcount", games.length()).put("endpage", 0).put("datalist", games));
        } else if (path.endsWith("ams/api/pushkey")) {
            sendJson(exchange, new JSONObject());
        } else if (path.endsWith("ams/api/wpcategory")) {
            sendJson(exchange, catalogue.getJSONArray("wallpaperTypes"));
        } else if (path.endsWith("ams/api/problemtype")) {
            sendJson(exchange, catalogue.getJSONArray("problemTypes"));
        } else if (path.endsWith("ams/api/uninstallproblemtype")) {
            sendJson(exchange, catalogue.getJSONArray("uninstallProblemTypes"));
        } else if (path.endsWith("ams/api/problem") || path.endsWith("ams/api/storefeedback") || path.endsWith("ams/api/uninstallproblem")) {
            feedback.add(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            sendJson(exchange, new JSONObject().put("result", "0"));
        } else if (path.endsWith("/api/networkconfig")) {
            JSONObject config = new JSONObject();
            for (String key : new String[] { "AMS_DOMAIN", "CHINA_CACHE_DOMAIN", "CHINA_NET_DOMAIN", "AMS_RESOURCE_POOL",
                    "CHINA_CACHE_CDN_RESOURCE_POOL", "CHINA_NET_CDN_RESOURCE_POOL" }) {
                config.put(key, "127.0.0.1");
            }
            for (String key : new String[] { "CHINA_CACHE_RESOURCE_DOWNLOAD_SPEED_CHECK_URL", "CHINA_NET_RESOURCE_DOWNLOAD_SPEED_CHECK_URL",
                    "AMS_IDC_SPEED_CHECK_URL", "AMS_SPEED_CHECK_URL", "AMS_NETWORK_CHECK_URL", "CHINA_CACHE_NETWORK_CHECK_URL",
                    "CHINA_NET_NETWORK_CHECK_URL" }) {
                config.put(key, url() + "check/" + key.toLowerCase());
            }
            sendJson(exchange, config);
        } else if (path.endsWith("ams/api/appinfo")) {
            JSONObject app = find(query.get("pn"));
            if (app == null) {
                sendJson(exchange, new JSONObject().put("code", "801").put("detail", "no such app"));
            } else {
                // the tabs the app has: its gifts and strategies add theirs; snapshots are images this server serves
                JSONArray tabs = new JSONArray().put("detail");
                JSONArray snaps = new JSONArray();
                JSONArray shots = app.has("snapshots") ? app.getJSONArray("snapshots") : new JSONArray();
                for (int i = 0; i < shots.length(); i++) {
                    snaps.put(new JSONObject().put("APPIMG_PATH", url() + "wallpaper/" + shots.getString(i) + ".jpg"));
                }
                if (app.has("gifts")) {
                    tabs.put("gamegift");
                }
                if (app.has("strategies")) {
                    tabs.put("strategy");
                }
                JSONObject info = new JSONObject().put("tab", tabs.put("comment")).put("description", app.getString("description")).put("snapList", snaps)
                        .put("hasGameCard", app.has("gifts") ? "0" : "1").put("hasStrategy", app.has("strategies") ? "1" : "0");
                for (String key : new String[] { "packageName", "name", "version", "versioncode", "size", "price", "ispay" }) {
                    info.put(key, app.getString(key));
                }
                for (String key : new String[] { "commentsNum", "averageStar", "develperId", "developerName", "discount", "iconAddr",
                        "overflowPrice", "publishDate", "smsSupport", "vcNum", "authorProNum" }) {
                    info.put(key, "");
                }
                sendJson(exchange, new JSONObject().put("appInfo", info.toString()));
            }
        } else if (path.endsWith("ams/api/gamekeycardinfo")) {
            JSONObject app = find(query.get("pn"));
            sendJson(exchange, new JSONObject().put("currentTime", System.currentTimeMillis())
                    .put("gamekeyinfo", app == null || !app.has("gifts") ? new JSONArray() : app.getJSONArray("gifts")));
        } else if (path.endsWith("ams/api/getstrategylist")) {
            JSONObject app = find(query.get("pn"));
            sendJson(exchange, new JSONObject().put("datalist", app == null || !app.has("strategies") ? new JSONArray() : app.getJSONArray("strategies")));
        } else if (path.endsWith("ams/api/introduction")) {
            sendJson(exchange, new JSONObject().put("productionMessage", catalogue.getJSONObject("about")).put("designers", new JSONArray()));
        } else if (path.endsWith("ams/api/recommendapps")) {
            sendJson(exchange, installRecommend());
        } else if (path.endsWith("ams/api/appgrade")) {
            sendJson(exchange, grade(query.get("pn")));
        } else if (path.endsWith("ams/3.0/addreview.do") && !query.getOrDefault("ci", "").isEmpty()) {
            replies.add(query.get("ci") + ":" + query.get("rt"));
            sendJson(exchange, new JSONObject().put("result", "1"));
        } else if (path.endsWith("ams/api/getlatestreply")) {
            sendJson(exchange, latestReplies(query.get("comment_id")));
        } else if (path.endsWith("ams/3.0/addreview.do")) {
            catalogue.getJSONArray("comments").put(new JSONObject().put("packageName", query.get("pn")).put("userName", "me")
                    .put("grade", query.get("g")).put("createDate", "2014-04-01 10:00:00").put("content", query.get("rt")));
            sendJson(exchange, new JSONObject().put("result", "1"));
        } else if (path.endsWith("comment/api/commentlist")) {
            sendJson(exchange, comments(query.get("bizIdentity")));
        } else if (path.endsWith("ams/3.0/appsearchdata.do")) {
            sendJson(exchange, search(query.get("k"), number(query.get("si"), 1), number(query.get("c"), 10)));
        } else if (path.endsWith("ams/api/gethotkeywordlist")) {
            sendJson(exchange, catalogue.getJSONArray("hotWords"));
        } else if (path.endsWith("ams/api/keywordlist")) {
            JSONArray words = new JSONArray();
            JSONArray apps = catalogue.getJSONArray("apps");
            for (int i = 0; i < apps.length(); i++) {
                String name = apps.getJSONObject(i).getString("name");
                words.put(new JSONObject().put("v", name).put("k", new JSONArray().put("-")));
            }
            sendJson(exchange, new JSONObject().put("nextpulltime", System.currentTimeMillis() + 86400000L).put("keywordlist", words));
        } else if (path.endsWith("ams/api/wplist")) {
            sendJson(exchange, wallpaperList(query.get("cg"), query.get("code"), number(query.get("si"), 1), number(query.get("c"), 24)));
        } else if (path.endsWith("ams/api/wpaddress")) {
            send(exchange, 200, wallpaperImage(query.get("imgid")), "image/jpeg");
        } else if (path.endsWith("ams/api/checkupdate")) {
            JSONObject self = catalogue.getJSONObject("selfUpdate");
            boolean newer = number(self.optString("versioncode"), 0) > number(query.get("vc"), 0);
            sendJson(exchange, new JSONObject(self.toString()).put("update", newer ? "1" : "0"));
        } else if (path.endsWith("ams/api/queryupgradeSmartv2.do")) {
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JSONArray installed = new JSONArray(body.substring(body.indexOf("data=") + 5));
            JSONArray updates = new JSONArray();
            for (int i = 0; i < installed.length(); i++) {
                JSONObject app = find(installed.getJSONObject(i).getString("packagename"));
                if (app != null && number(app.getString("versioncode"), 0) > number(installed.getJSONObject(i).getString("versioncode"), 0)) {
                    updates.put(new JSONObject().put("package_name", app.getString("packageName")).put("appname", app.getString("name"))
                            .put("app_version", app.getString("version")).put("app_versioncode", app.getString("versioncode"))
                            .put("app_size", bytes(app.getString("size"))).put("app_price", app.getString("price")).put("ispay", app.getString("ispay"))
                            .put("icon_addr", "").put("star_level", "").put("app_publishdate", "").put("discount", "").put("cps", "1"));
                }
            }
            sendJson(exchange, new JSONObject().put("dataList", updates).put("existList", new JSONArray()));
        } else if (path.endsWith("ams/api/aw/appwash")) {
            // cloud scan: the apps sent (gzipped JSON) that the catalogue lists as dangers, grouped by type
            byte[] body = read(exchange.getRequestBody());
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = read(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            JSONArray sent = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("apks");
            JSONArray dangers = catalogue.getJSONArray("dangers");
            Map<String, JSONObject> groups = new java.util.LinkedHashMap<String, JSONObject>();
            int found = 0;
            for (int i = 0; i < dangers.length(); i++) {
                JSONObject d = dangers.getJSONObject(i);
                if (!sent.toString().contains("\"pn\":\"" + d.getString("packageName") + "\"")) {
                    continue;
                }
                JSONObject group = groups.computeIfAbsent(d.getString("type"), type -> new JSONObject(Map.of("type", type,
                        "name", d.optString("group", type), "apks", new JSONArray())));
                group.getJSONArray("apks").put(new JSONObject().put("pn", d.getString("packageName")).put("desc", d.getString("desc"))
                        .put("function", new JSONArray().put(new JSONObject().put("type", d.getString("advice")).put("name", d.getString("adviceName")))));
                found++;
            }
            sendJson(exchange, new JSONObject().put("score", String.valueOf(Math.max(0, 100 - 20 * found)))
                    .put("result", new JSONArray(groups.values())));
        } else if ((path.contains("favoriteapp") || path.endsWith("/isfavorite.do")) && (cookie.get("lpsust") == null
                || "null".equals(cookie.get("lpsust")) || users.apply(cookie.get("lpsust")) == null)) {
            send(exchange, 401, new byte[0], "text/plain");
        } else if (path.endsWith("ams/3.0/addfavoriteapp.do")) {
            List<String> mine = favourites(users.apply(cookie.get("lpsust")));
            if (!mine.contains(query.get("pn"))) {
                mine.add(query.get("pn"));
            }
            send(exchange, 200, "1".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else if (path.endsWith("ams/3.0/isfavorite.do")) {
            sendJson(exchange, new JSONObject().put("result", String.valueOf(favourites(users.apply(cookie.get("lpsust"))).contains(query.get("pn")))));
        } else if (path.endsWith("ams/3.0/favoriteapplistdata.do")) {
            List<String> favourites = favourites(users.apply(cookie.get("lpsust")));
            JSONArray list = new JSONArray();
            for (String packageName : new ArrayList<String>(favourites)) {
                JSONObject app = find(packageName);
                list.put(new JSONObject().put("package_name", packageName).put("appname", app.getString("name"))
                        .put("app_version", app.getString("version")).put("app_versioncode", app.getString("versioncode"))
                        .put("apk_size", app.getString("size")).put("app_price", app.getString("price")).put("ispay", app.getString("ispay"))
                        .put("icon_addr", "").put("star_level", "0").put("app_publishdate", "").put("develperId", "")
                        .put("developerName", "").put("discount", ""));
            }
            sendJson(exchange, new JSONObject().put("endpage", 0).put("dataList", list));
        } else if (path.endsWith("ams/3.0/delfavoriteapp.do")) {
            JSONArray gone = new JSONArray(query.get("data"));
            List<String> favourites = favourites(users.apply(cookie.get("lpsust")));
            for (int i = 0; i < gone.length(); i++) {
                favourites.remove(gone.getJSONObject(i).getString("package_name"));
            }
            send(exchange, 200, "true".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else if (path.endsWith("ams/api/appmd5")) {
            byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(apk(query.get("lcid")));
            sendJson(exchange, new JSONObject().put("md5", String.format("%032X", new java.math.BigInteger(1, md5))));
        } else if (path.endsWith("ams/3.0/appdownaddress.do")) {
            JSONObject app = find(query.get("pn"));
            if (app == null) {
                send(exchange, 801, new byte[0], "text/plain");
            } else if ("1".equals(app.getString("ispay")) && !paid.contains(query.get("pn"))) {
                sendJson(exchange, new JSONObject().put("body", "service=pay&pn=" + query.get("pn") + "&price=" + app.getString("price")));
            } else {
                sendJson(exchange, new JSONObject().put("downurl", url() + "apk/" + app.getString("apk") + ".apk")
                        .put("app_name", app.getString("name")).put("app_size", app.getString("size"))
                        .put("app_versionname", app.getString("version")).put("icon_addr", "")
                        .put("price", app.getString("price")).put("developerName", "")
                        .put("fState", "0").put("hState", "0").put("lState", "0").put("vState", "0"));
            }
        } else {
            send(exchange, 404, new byte[0], "text/plain");
        }
    }

    /** The menus of a page: the home's for at_id -1, else those of the app type with that id or code (none when unknown). */
    private JSONObject pageContents(String atId) throws Exception {
        if (atId == null || "-1".equals(atId)) {
            return new JSONObject().put("appTypeId", catalogue.getInt("appTypeId"))
                    .put("appTypeCode", catalogue.getString("appTypeCode")).put("menus", images(catalogue.getJSONArray("menus")));
        }
        JSONArray types = catalogue.getJSONArray("appTypes");
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.getJSONObject(i);
            if (type.getString("id").equals(atId) || type.getString("code").equals(atId)) {
                return new JSONObject().put("appTypeId", type.getInt("id")).put("appTypeCode", type.getString("code"))
                        .put("menus", type.optJSONArray("menus") == null ? new JSONArray() : images(type.getJSONArray("menus")));
            }
        }
        return new JSONObject().put("appTypeId", 0).put("appTypeCode", atId).put("menus", new JSONArray());
    }

    /**
     * The category tab's groups (appTypeGroups): a group of app types names them by id, each given with its tags and its
     * link (apptype.do, the app type's tag pages); a group of type ctgry holds its categories (no link: the store opens the
     * list of the category's code). Each gets an icon (a one-colour image).
     */
    private JSONArray allAppTypes() throws Exception {
        JSONArray groups = new JSONArray();
        JSONArray all = catalogue.getJSONArray("appTypeGroups");
        for (int i = 0; i < all.length(); i++) {
            JSONObject group = all.getJSONObject(i);
            JSONArray subs = new JSONArray();
            JSONArray ids = group.optJSONArray("types");
            for (int j = 0; ids != null && j < ids.length(); j++) {
                JSONObject type = appType(ids.getString(j));
                if (type != null) {
                    JSONArray tags = new JSONArray();
                    for (int t = 0; t < type.getJSONArray("tags").length(); t++) {
                        JSONObject tag = type.getJSONArray("tags").getJSONObject(t);
                        tags.put(new JSONObject().put("id", tag.getString("id")).put("code", tag.getString("code")).put("name", tag.getString("name")));
                    }
                    subs.put(new JSONObject().put("id", type.getString("id")).put("code", type.getString("code"))
                            .put("name", type.getString("name")).put("type", group.getString("type")).put("desc", "")
                            .put("targeturl", "magicplus://ptn/apptype.do?apptypeid=" + type.getString("id") + "&code="
                                    + type.getString("code") + "&name=" + java.net.URLEncoder.encode(type.getString("name"), "UTF-8"))
                            .put("tags", tags));
                }
            }
            JSONArray categories = group.optJSONArray("subs");
            for (int j = 0; categories != null && j < categories.length(); j++) {
                subs.put(new JSONObject(categories.getJSONObject(j).toString()).put("type", group.getString("type")).put("desc", ""));
            }
            for (int j = 0; j < subs.length(); j++) {
                subs.getJSONObject(j).put("icons", new JSONArray().put(new JSONObject().put("bizType", 1)
                        .put("url", url() + "wallpaper/type-" + subs.getJSONObject(j).getString("code") + ".jpg")));
            }
            groups.put(new JSONObject().put("id", group.getString("id")).put("code", group.getString("id"))
                    .put("name", group.getString("name")).put("type", group.getString("type")).put("subs", subs));
        }
        return groups;
    }

    /** The menus with the image names of their top ads and quick entries (imgPath, adPath, headPath) as this server's one-colour images. */
    private JSONArray images(JSONArray menus) throws Exception {
        JSONArray copy = new JSONArray(menus.toString());
        for (int i = 0; i < copy.length(); i++) {
            JSONArray elements = copy.getJSONObject(i).getJSONObject("menu").optJSONArray("elements");
            for (int j = 0; elements != null && j < elements.length(); j++) {
                JSONArray contents = elements.getJSONObject(j).getJSONArray("Contents");
                for (int k = 0; k < contents.length(); k++) {
                    for (String key : new String[] { "imgPath", "adPath", "headPath" }) {
                        String name = contents.getJSONObject(k).optString(key);
                        if (!name.isEmpty() && !name.contains("://")) {
                            contents.getJSONObject(k).put(key, url() + "wallpaper/" + name + ".jpg");
                        }
                    }
                }
            }
        }
        return copy;
    }

    /** An app type's tags (with their banners) and the apps of one tag (the first when tagid names none). */
    private JSONObject typeApps(String typeId, String tagId, int si, int count) throws Exception {
        JSONObject type = appType(typeId);
        if (type == null) {
            return new JSONObject();
        }
        JSONArray tags = type.getJSONArray("tags");
        JSONObject tag = tags.getJSONObject(0);
        for (int j = 0; j < tags.length(); j++) {
            if (tags.getJSONObject(j).getString("id").equals(tagId)) {
                tag = tags.getJSONObject(j);
            }
        }
        return new JSONObject().put("id", typeId).put("code", type.getString("code")).put("tags", tags)
                .put("applist", appList(tag.getString("code"), si, count));
    }

    /** The catalogue's app type of that id, or null. */
    private JSONObject appType(String id) throws Exception {
        JSONArray types = catalogue.getJSONArray("appTypes");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("id").equals(id)) {
                return types.getJSONObject(i);
            }
        }
        return null;
    }

    /** The apps of one list (the code of a menu or an element), si counting from 1. */
    private JSONObject appList(String code, int si, int count) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        JSONArray apps = catalogue.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            JSONArray lists = app.getJSONArray("lists");
            for (int j = 0; j < lists.length(); j++) {
                if (lists.getString(j).equals(code)) {
                    all.add(app);
                }
            }
        }
        JSONArray page = new JSONArray();
        int from = Math.max(si - 1, 0);
        for (int i = from; i < Math.min(from + count, all.size()); i++) {
            page.put(listEntry(all.get(i)));
        }
        return new JSONObject().put("datatype", "applist").put("code", code).put("allcount", all.size())
                .put("endpage", from + count < all.size() ? 1 : 0).put("datalist", page);
    }

    /** A page of the apps sharing a list with the given one (all apps when none is given), in the recommender's answer form. */
    private JSONObject recommended(String packageName, int si, int count) throws Exception {
        JSONObject of = find(packageName);
        JSONArray found = new JSONArray();
        JSONArray apps = catalogue.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            boolean shares = of == null;
            for (int j = 0; of != null && j < app.getJSONArray("lists").length(); j++) {
                shares |= of.getJSONArray("lists").toString().contains("\"" + app.getJSONArray("lists").getString(j) + "\"");
            }
            if (shares && app != of) {
                found.put(listEntry(app).put("develperId", ""));
            }
        }
        JSONArray page = new JSONArray();
        for (int i = Math.max(si - 1, 0); i < Math.min(si - 1 + count, found.length()); i++) {
            page.put(found.get(i));
        }
        return new JSONObject().put("datatype", "applist").put("allcount", found.length()).put("endpage", 0).put("dataList", page);
    }

    /** The first-run install recommendation: the catalogue's layout, title and groups, each group's apps by package name. */
    private JSONObject installRecommend() throws Exception {
        JSONObject recommend = catalogue.getJSONObject("installRecommend");
        JSONArray groups = new JSONArray();
        for (int i = 0; i < recommend.getJSONArray("apps").length(); i++) {
            JSONObject group = recommend.getJSONArray("apps").getJSONObject(i);
            JSONArray list = new JSONArray();
            for (int j = 0; j < group.getJSONArray("applist").length(); j++) {
                JSONObject app = find(group.getJSONArray("applist").getString(j));
                list.put(new JSONObject().put("pn", app.getString("packageName")).put("name", app.getString("name")).put("icon", "")
                        .put("desc", "").put("vc", app.getString("versioncode")).put("lcaSize", app.optLong("bytes", 0)));
            }
            groups.put(new JSONObject().put("title", group.getString("title")).put("applist", list));
        }
        return new JSONObject().put("layout", recommend.getString("layout")).put("title", recommend.getString("title"))
                .put("version", "1").put("apps", groups);
    }

    /** A comment (its id counts the catalogue's comments from 1) with its app and the replies kept on it. */
    private JSONObject latestReplies(String commentId) throws Exception {
        JSONObject c = catalogue.getJSONArray("comments").getJSONObject(number(commentId, 1) - 1);
        JSONObject app = find(c.getString("packageName"));
        JSONObject info = new JSONObject().put("app_name", app.getString("name")).put("app_size", app.getString("size"))
                .put("app_vendor", "").put("grade", c.getString("grade")).put("iconAddr", "").put("package_name", app.getString("packageName"))
                .put("version_code", app.getString("versioncode")).put("comment_grade", c.getString("grade")).put("app_price", app.getString("price"));
        JSONArray list = new JSONArray().put(new JSONObject().put("app_version", "").put("comment_date", 0L).put("comment_id", commentId)
                .put("content", c.getString("content")).put("model", "").put("parent_id", "0").put("user_nick", c.getString("userName")));
        synchronized (replies) {
            for (String reply : replies) {
                if (reply.startsWith(commentId + ":")) {
                    list.put(new JSONObject().put("app_version", "").put("comment_date", 0L).put("comment_id", commentId + "-" + list.length())
                            .put("content", reply.substring(commentId.length() + 1)).put("model", "").put("parent_id", commentId).put("user_nick", "me"));
                }
            }
        }
        return new JSONObject().put("appInfo", info).put("commentsList", list);
    }

    /** The star counts and average of the catalogue's comments on one app. */
    private JSONObject grade(String packageName) throws Exception {
        int[] stars = new int[6];
        int sum = 0;
        int count = 0;
        JSONArray all = catalogue.getJSONArray("comments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("packageName").equals(packageName)) {
                int grade = number(c.getString("grade"), 0);
                stars[grade]++;
                sum += grade;
                count++;
            }
        }
        return new JSONObject().put("averageStar", String.valueOf(count == 0 ? 0f : (float) sum / count))
                .put("numberOfOneStar", "" + stars[1]).put("numberOfTwoStars", "" + stars[2]).put("numberOfThreeStars", "" + stars[3])
                .put("numberOfFourStars", "" + stars[4]).put("numberOfFiveStars", "" + stars[5]);
    }

    /** The catalogue's comments on one app, in the comment list's answer form. */
    private JSONObject comments(String packageName) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray all = catalogue.getJSONArray("comments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("packageName").equals(packageName)) {
                JSONObject comment = new JSONObject().put("id", i + 1).put("bizCode", "APP").put("bizIdentity", packageName)
                        .put("content", c.getString("content")).put("userName", c.getString("userName")).put("userId", i + 1)
                        .put("model", "").put("appVersion", "").put("parentId", 0).put("originalCommentId", 0)
                        .put("createDate", c.getString("createDate")).put("grade", c.getString("grade")).put("imei", "")
                        .put("isOperator", false).put("isDeveloper", false);
                list.put(new JSONObject().put("replyCounter", 0).put("upCounter", 0).put("downCounter", 0).put("upOrDown", "")
                        .put("comment", comment).put("replys", new JSONArray()));
            }
        }
        return new JSONObject().put("success", true).put("data", new JSONObject().put("startIndex", 0)
                .put("count", list.length()).put("totalCount", list.length()).put("datalist", list));
    }

    /** The apps whose name holds the keyword (any case), si counting from 1, in the search answer's form. */
    private JSONObject search(String keyword, int si, int count) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray apps = catalogue.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (keyword != null && !keyword.isEmpty() && app.getString("name").toLowerCase().contains(keyword.toLowerCase())) {
                found.add(app);
            }
        }
        JSONArray page = new JSONArray();
        int from = Math.max(si - 1, 0);
        for (int i = from; i < Math.min(from + count, found.size()); i++) {
            JSONObject app = found.get(i);
            page.put(new JSONObject().put("package_name", app.getString("packageName")).put("appname", app.getString("name"))
                    .put("app_version", app.getString("version")).put("app_versioncode", app.getString("versioncode"))
                    .put("app_size", app.getString("size")).put("app_price", app.getString("price"))
                    .put("ispay", app.getString("ispay")).put("icon_addr", "").put("star_level", "0")
                    .put("app_publishdate", "").put("discount", "").put("developer", ""));
            if (app.has("snapshots")) { // an app with screenshots comes with its first, shown under the row
                page.getJSONObject(page.length() - 1).put("extend", 1).put("appabstract", app.getString("name"))
                        .put("snapAddress", url() + "wallpaper/" + app.getJSONArray("snapshots").getString(0) + ".jpg");
            }
        }
        return new JSONObject().put("allcount", found.size()).put("endpage", from + count < found.size() ? 1 : 0).put("datalist", page);
    }

    /** The wallpapers of a category (root: all), hot by download count or new by date, si counting from 1. */
    private JSONObject wallpaperList(String category, String code, int si, int count) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        JSONArray papers = catalogue.getJSONArray("wallpapers");
        for (int i = 0; i < papers.length(); i++) {
            JSONObject paper = papers.getJSONObject(i);
            if ("root".equals(category) || paper.getJSONArray("types").toString().contains("\"" + category + "\"")) {
                all.add(paper);
            }
        }
        String key = "hot".equals(code) ? "downcount" : "date";
        all.sort((a, b) -> Long.compare(Long.parseLong(b.optString(key)), Long.parseLong(a.optString(key))));
        JSONArray page = new JSONArray();
        int from = Math.max(si - 1, 0);
        for (int i = from; i < Math.min(from + count, all.size()); i++) {
            JSONObject paper = all.get(i);
            String image = url() + "wallpaper/" + paper.getString("imgid") + ".jpg";
            page.put(new JSONObject().put("imgid", paper.getString("imgid")).put("author", paper.getString("author"))
                    .put("icon", image).put("img", image).put("downcount", paper.getString("downcount"))
                    .put("date", paper.getString("date")));
        }
        return new JSONObject().put("datatype", "wplist").put("allcount", all.size())
                .put("endpage", from + count < all.size() ? 1 : 0).put("datalist", page);
    }

    /** A wallpaper's image: a JPEG in one colour taken from its id. */
    private static byte[] wallpaperImage(String id) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 80, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(String.valueOf(id).hashCode() & 0xffffff));
        g.fillRect(0, 0, 48, 80);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    private static JSONObject listEntry(JSONObject app) throws Exception {
        JSONObject e = new JSONObject();
        for (String key : new String[] { "packageName", "name", "version", "versioncode", "size", "price", "ispay" }) {
            e.put(key, app.getString(key));
        }
        for (String key : new String[] { "averageStar", "developerId", "developerName", "discount", "fState", "hState",
                "iconAddr", "lState", "publishDate", "vState", "apptype" }) {
            e.put(key, "");
        }
        return e;
    }

    private JSONObject find(String packageName) throws Exception {
        JSONArray apps = catalogue.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("packageName").equals(packageName)) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    /** A catalogue size ("3.0M", "512K") as the byte count the update answer gives. */
    private static String bytes(String size) {
        double unit = size.endsWith("M") ? 1024 * 1024 : size.endsWith("K") ? 1024 : 1;
        return String.valueOf((long) (Double.parseDouble(size.replaceAll("[MK]$", "")) * unit));
    }

    /** A minimal APK: a zip holding AndroidManifest.xml with the app's name and 48 KB of classes.dex (an app's size). */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
            manifest.setTime(0); // the same bytes on every request
            zip.putNextEntry(manifest);
            zip.write(name.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            ZipEntry dex = new ZipEntry("classes.dex");
            dex.setTime(0);
            zip.putNextEntry(dex);
            byte[] code = new byte[48 * 1024];
            new java.util.Random(name.hashCode()).nextBytes(code);
            zip.write(code);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * A file as a download server sends it: with its ETag, and for a Range ("bytes=N-" or "bytes=N-M") 206 and the
     * bytes from N on (412 when If-Match names another file).
     */
    private static void sendFile(HttpExchange exchange, byte[] file) throws Exception {
        String etag = "\"" + new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(file)).toString(16) + "\"";
        exchange.getResponseHeaders().add("ETag", etag);
        exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        String ifMatch = exchange.getRequestHeaders().getFirst("If-Match");
        if (ifMatch != null && !ifMatch.equals(etag)) {
            send(exchange, 412, new byte[0], "text/plain");
        } else if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 6) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            send(exchange, 206, java.util.Arrays.copyOfRange(file, from, file.length), "application/vnd.android.package-archive");
        } else {
            send(exchange, 200, file, "application/vnd.android.package-archive");
        }
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static Map<String, String> cookie(String text) {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null) {
            for (String pair : text.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, Object json) throws IOException {
        send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
