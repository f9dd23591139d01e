/*
 * Serves the app's REST calls from JSON state held in memory, and answers picture requests on a
 * second port. The constructor loads the seed, turns its relative dates into full ones, joins
 * areas and sports into shops, and builds the routing table. Start binds both servers to the
 * loopback address; port 0 lets the system pick a free port. Each API request is looked up by
 * method and by the path below CTX. Its UserId and Token headers are checked against the tokens
 * issued at login, and the handler runs under the instance lock, so only one request changes state
 * at a time. Unknown routes, missing sessions and thrown exceptions return a resultcode and result
 * pair with HTTP 404, 401 or 500.
 */
package gulu.server;

// Stand-in for the app's REST backend (RESTful_Gulu) and its picture host, written from the app's calls:
// an in-memory server on 127.0.0.1 (JDK HttpServer + Gson), seeded at start from /seed.json.
// Users, SMS codes (printed to stdout, readable via lastSmsCode), sessions, shops, field bookings,
// orders, activities, friends, groups, comments, feedback and uploaded images live in memory.
// Payment is never confirmed: getWechatPrePayId only hands out a made-up prepay id.

import com.google.gson.*;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class GuluServer {
    private static final String CTX = "/RESTful_Gulu/webresources/";
    private static final ZoneOffset CN = ZoneOffset.ofHours(8);
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+08:00'");
    private static final String NO_TIME = "1970-01-01T08:00:00+08:00";
    private static final String[] EDIT = {"activityName", "activityStartTime", "activityStopTime", "activityAddress",
            "activityLat", "activityLng", "activityPrice", "activityContact", "activityContent", "activityTip",
            "limitNum", "activityGroupName"};
    private static final Map<String, String> LAST_SMS = new ConcurrentHashMap<>();

    private interface H { Object on(Q q) throws Exception; }
    private static final class Route { final boolean auth; final H h; Route(boolean a, H h) { auth = a; this.h = h; } }
    private static final class Q {
        final Headers hd; JsonElement raw; JsonObject b, me;
        Q(Headers hd) { this.hd = hd; }
        String h(String n) { String v = hd.getFirst(n); return v == null ? "" : v; }
        int hi(String n) { try { return Integer.parseInt(h(n).trim()); } catch (NumberFormatException e) { return 0; } }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final Random rnd = new Random();
    private int seq = 5000;
    private final List<JsonObject> users, shops, fields, acts, orders, comments, friends, ads;
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> members = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), sms = new HashMap<>();
    private final Map<String, Integer> thirdParty = new HashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final String seedText;
    private HttpServer api, pic;

    private GuluServer() {
        try (InputStream in = GuluServer.class.getResourceAsStream("/seed.json")) {
            seedText = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        JsonObject seed = rel(JsonParser.parseString(seedText)).getAsJsonObject();
        List<JsonObject> areas = list(seed, "areas"), sports = list(seed, "sports");
        users = list(seed, "users"); shops = list(seed, "shops"); fields = list(seed, "fields"); acts = list(seed, "activities");
        orders = list(seed, "orders"); comments = list(seed, "comments"); friends = list(seed, "friends"); ads = list(seed, "ads");
        for (JsonObject s : shops) {
            s.add("glArea", find(areas, "areaId", s(s, "_area")).deepCopy());
            JsonArray sc = new JsonArray();
            for (JsonElement e : arr(s, "_sports")) sc.add(find(sports, "sportId", e.getAsString()).deepCopy());
            s.add("glSportCategorys", sc);
            s.addProperty("shopTip", s.get("shopTip").toString());
        }
        for (JsonObject a : acts) a.addProperty("activityTip", a.get("activityTip").toString());
        for (JsonObject g : list(seed, "groups")) {
            group(s(g, "groupId"), s(g, "groupName"));
            for (JsonElement e : arr(g, "_members")) members.get(s(g, "groupId")).add(e.getAsInt());
        }
        routes();
    }

    // ---- lifecycle ----
    public static GuluServer start(int apiPort, int picPort) {
        GuluServer s = new GuluServer();
        try {
            InetAddress lo = InetAddress.getLoopbackAddress();
            s.api = HttpServer.create(new InetSocketAddress(lo, apiPort), 0);
            s.pic = HttpServer.create(new InetSocketAddress(lo, picPort), 0);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        s.api.createContext("/", s::api);
        s.pic.createContext("/", s::pic);
        s.api.start();
        s.pic.start();
        return s;
    }
    public int apiPort() { return api.getAddress().getPort(); }
    public int picPort() { return pic.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + apiPort() + "/RESTful_Gulu/webresources"; }
    public String picUrl() { return "http://127.0.0.1:" + picPort(); }
    public void stop() { api.stop(0); pic.stop(0); }

    public static void main(String[] a) {
        GuluServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8484, a.length > 1 ? Integer.parseInt(a[1]) : 8888);
        System.out.println("api: " + s.baseUrl());
        System.out.println("pic: " + s.picUrl());
    }

    /** Last SMS code "sent" to this phone (any purpose), or null. */
    public static String lastSmsCode(String phone) { return LAST_SMS.get(phone); }
    /** Feedback texts stored by postFeedback, oldest first. */
    public synchronized List<String> feedbacks() {
        List<String> l = new ArrayList<>();
        for (JsonObject f : feedback) l.add(s(f, "content"));
        return l;
    }

    // ---- routing table ----
    private void r(String method, String path, boolean auth, H h) { routes.put(method + " " + path, new Route(auth, h)); }

    private void routes() {
        String U = "entities.gluser/", S = "entities.glshop/", F = "entities.glfield/", C = "entities.glcomment/",
                O = "entities.glorder/", A = "entities.glactivity/", FR = "entities.glfriendrelation/", G = "entities.glgrouprelation/";
        // users
        r("GET", U + "getRegisteSMSCheck", false, q -> user(q.h("PhoneNumber")) != null ? ws(304, "用户已存在") : sendSms(q.h("PhoneNumber"), "register"));
        r("GET", U + "getForgetPSWSMSCheck", false, q -> user(q.h("PhoneNumber")) == null ? ws(304, "用户不存在") : sendSms(q.h("PhoneNumber"), "forget"));
        r("GET", U + "getSMSCheck", false, q -> sendSms(q.h("PhoneNumber"), "bind"));
        r("POST", U + "registe", false, q -> {
            String ph = s(q.b, "phoneNumber");
            if (!smsOk("register", ph, q.h("SmsCheck"))) return ws(401, "验证码错误");
            if (user(ph) != null) return ws(304, "用户已存在");
            newUser(ph, s(q.b, "password"));
            return ws(200, "注册成功");
        });
        r("POST", U + "login", false, q -> {
            JsonObject u = user(s(q.b, "phoneNumber"));
            if (u == null) return ws(404, "用户不存在");
            if (!s(u, "_password").equalsIgnoreCase(s(q.b, "password"))) return ws(401, "密码错误");
            return session(u, "登录成功");
        });
        r("PUT", U + "updatePsw", false, q -> {
            String ph = s(q.b, "phoneNumber");
            if (!smsOk("forget", ph, q.h("SmsCheck"))) return ws(401, "验证码错误");
            JsonObject u = user(ph);
            if (u == null) return ws(304, "用户不存在");
            u.addProperty("_password", s(q.b, "password"));
            return ws(200, "修改成功");
        });
        String[] third = {"qqLogin", "sinaLogin", "wechatLogin"};
        for (int k = 0; k < 3; k++) {
            final int type = k;
            r("GET", U + third[k], false, q -> {
                if (q.h("OpenId").isEmpty() || q.h("AccessToken").isEmpty()) return ws(401, "第三方验证错误");
                Integer id = thirdParty.get(type + ":" + q.h("OpenId"));
                return id == null ? ws(404, "账号尚未绑定手机") : session(find(users, "userId", "" + id), "登录成功");
            });
        }
        r("POST", U + "bindThirdParty", false, q -> {
            String ph = q.h("PhoneNumber"), open = q.h("OpenId");
            int type = q.hi("LoginType");
            if (!smsOk("bind", ph, q.h("SmsCheck"))) return ws(401, "验证码错误");
            JsonObject u = user(ph);
            if (type < 0 || open.isEmpty()) {   // no third party: (re)bind the phone of the logged-in user
                if (q.me == null) return ws(401, "请先登录");
                if (u != null && u != q.me) return ws(304, "该手机号已被其他账号使用");
                q.me.addProperty("phoneNumber", ph);
                return session(q.me, "绑定成功");
            }
            Integer bound = thirdParty.get(type + ":" + open);
            if (bound != null && (u == null || bound != uid(u))) return ws(304, "该账号已绑定");
            if (u == null) u = newUser(ph, "");
            thirdParty.put(type + ":" + open, uid(u));
            return session(u, "绑定成功");
        });
        r("GET", U + "getUserData", true, q -> pub(q.me));
        r("PUT", U + "updateUserData", true, q -> {
            for (String k : new String[]{"nickName", "realName", "birthDay", "gender"})
                if (q.b.has(k) && !q.b.get(k).isJsonNull()) q.me.add(k, q.b.get(k));
            return ws(200, "修改成功");
        });
        r("POST", U + "upLoadUserHeadImage", true, q -> {
            String p = saveImage(q.b);
            if (p == null) return ws(304, "操作失败");
            q.me.addProperty("headImage", p);
            JsonObject w = ws(200, "上传成功");
            w.addProperty("headImage", p);
            return w;
        });
        r("POST", U + "getFriendsData", true, q -> {
            JsonElement src = q.raw;
            for (Map.Entry<String, JsonElement> e : q.b.entrySet()) if (e.getValue().isJsonArray()) src = e.getValue();
            Set<String> ids = new HashSet<>();
            if (src.isJsonArray()) for (JsonElement e : src.getAsJsonArray()) ids.add(e.getAsString());
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : users) if (ids.contains(s(u, "ryId"))) l.add(basic(u));
            return l;
        });
        // shops and fields
        r("GET", S + "getTopShopList", false, q -> {
            List<JsonObject> l = openShops("");
            l.sort((a, b) -> Double.compare(d(b, "shopRank"), d(a, "shopRank")));
            return new ArrayList<>(l.subList(0, Math.min(10, l.size())));
        });
        r("GET", S + "getShopList", false, q -> openShops(""));
        r("GET", S + "getShop", false, q -> pub(find(shops, "shopId", q.h("ShopId"))));
        r("POST", S + "searchShop", false, q -> openShops(s(q.b, "shopName")));
        r("GET", F + "getFieldList", false, q -> pubAll(all(fields, x -> s(x, "shopId").equals(q.h("ShopId")))));
        r("GET", F + "getNextSevenDay", false, q -> {
            JsonArray l = new JsonArray();
            LocalDate d = LocalDate.now(CN);
            for (int k = 0; k < 7; k++, d = d.plusDays(1)) {
                JsonObject o = new JsonObject();
                o.addProperty("date", d.atStartOfDay().format(FMT));
                o.addProperty("weekday", d.getDayOfWeek().getValue() % 7 + 1);
                l.add(o);
            }
            return l;
        });
        r("GET", F + "getAvailableTime", false, q -> {
            JsonObject f = find(fields, "fieldId", q.h("fieldId"));
            String day = q.h("date").substring(0, 10);
            JsonArray hs = new JsonArray(), pp = new JsonArray();
            for (int k = 0; k < 48; k++) {
                JsonObject o = new JsonObject();
                o.addProperty("count", free(f, day, k));
                o.addProperty("price", price(f, k));
                hs.add(o);
            }
            for (JsonElement e : arr(f, "_periods")) {
                JsonArray p = e.getAsJsonArray();
                JsonObject o = new JsonObject();
                o.addProperty("periodStart", day + "T" + p.get(0).getAsString() + ":00+08:00");
                o.addProperty("periodEnd", day + "T" + p.get(1).getAsString() + ":00+08:00");
                o.addProperty("unitPrice", p.get(2).getAsDouble());
                pp.add(o);
            }
            JsonObject r = new JsonObject();
            r.add("halfHourStatus", hs);
            r.add("filedPeriodPrices", pp);
            return r;
        });
        // comments
        r("GET", C + "getShopCommentList", false, q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : all(comments, x -> s(x, "shopId").equals(q.h("ShopId")))) {
                JsonObject u = find(users, "userId", s(c, "userId")), o = new JsonObject();
                o.addProperty("headImage", s(u, "headImage"));
                o.addProperty("realName", s(u, "realName").isEmpty() ? s(u, "nickName") : s(u, "realName"));
                for (String k : new String[]{"commentDate", "commentContent", "rank"}) o.add(k, c.get(k));
                l.add(o);
            }
            l.sort((a, b) -> s(b, "commentDate").compareTo(s(a, "commentDate")));
            return l;
        });
        r("POST", C + "postComment", true, q -> {
            JsonObject o = find(orders, "orderId", s(q.b, "orderId"));
            if (o == null || i(o, "_userId") != uid(q.me) || i(o, "orderStatus") != 3) return ws(304, "该订单不可评价");
            JsonObject c = new JsonObject();
            c.addProperty("shopId", i(o, "shopOrActivityId"));
            c.addProperty("userId", uid(q.me));
            c.addProperty("commentDate", now());
            c.addProperty("commentContent", s(q.b, "commentContent"));
            c.addProperty("rank", i(q.b, "rank"));
            comments.add(c);
            o.addProperty("orderStatus", 4);
            List<JsonObject> mine = all(comments, x -> s(x, "shopId").equals(s(c, "shopId")));
            double sum = 0;
            for (JsonObject x : mine) sum += i(x, "rank");
            find(shops, "shopId", s(c, "shopId")).addProperty("shopRank", Math.round(sum / mine.size()));
            return ws(200, "提交成功");
        });
        // orders
        r("GET", O + "getOrderList", true, q -> {
            List<JsonObject> l = pubAll(all(orders, x -> i(x, "_userId") == uid(q.me)));
            Collections.reverse(l);
            return l;
        });
        r("GET", O + "getOrder", true, q -> pub(myOrder(q)));
        r("POST", O + "refund", true, q -> {
            JsonObject o = myOrder(q);
            if (o == null) return ws(304, "订单不存在");
            int st = i(o, "orderStatus");
            if ((st != 1 && st != 2) || i(o, "orderPayMethodId") == 0) return ws(304, "该订单不可退款");
            o.addProperty("orderStatus", -2);
            return ws(200, "提交成功");
        });
        r("POST", O + "postOrder", true, q -> {
            JsonArray ofs = arr(q.b, "orderField");
            if (ofs.size() == 0) return new JsonObject();
            JsonObject of = ofs.get(0).getAsJsonObject();
            JsonObject f = find(fields, "fieldId", s(of, "fieldId"));
            int n = i(of, "fieldNum");
            if (f == null || n <= 0) return new JsonObject();
            double price = 0;
            if (i(f, "chargeType") == 0) {
                String day = s(of, "orderDay").substring(0, 10);
                for (int k = slot(s(of, "startTime")), e = endSlot(of); k < e; k++) {
                    if (free(f, day, k) < n) return new JsonObject();   // taken: the app shows nothing
                    price += n * price(f, k);
                }
            } else {
                price = n * d(f, "pricePerTime");
                for (String k : new String[]{"orderDay", "startTime", "endTime"}) of.addProperty(k, NO_TIME);
            }
            JsonObject shop = find(shops, "shopId", s(f, "shopId"));
            JsonObject o = newOrder(q.me, 0, i(f, "shopId"), s(shop, "shopName") + " " + s(f, "fieldName"), s(shop, "shopLogo"), n, price, 0, q.b);
            JsonArray l = new JsonArray();
            l.add(of);
            o.add("orderField", l);
            f.addProperty("saleAmount", i(f, "saleAmount") + n);
            return pub(o);
        });
        r("POST", O + "postActivityOrder", true, q -> {
            JsonObject a = find(acts, "activityId", s(q.b, "shopOrActivityId"));
            if (a == null || i(a, "activityStatus") != 1) return ws(304, "活动不在招募中");
            if (joined(a, q.me) != null) return ws(304, "已参加该活动");
            if (joins(a).size() >= i(a, "limitNum")) return ws(304, "活动人数已满");
            newOrder(q.me, 1, i(a, "activityId"), s(a, "activityName"), cover(a), 1, d(a, "activityPrice"), 2, q.b);
            Set<Integer> m = members.get(s(a, "activityGroupId"));
            if (m != null) m.add(uid(q.me));
            return ws(200, "提交成功");
        });
        r("GET", O + "getWechatPrePayId", true, q -> {
            JsonObject o = myOrder(q);
            if (o == null || i(o, "orderStatus") != 0) return ws(304, "订单不存在或无需支付");
            return ws(200, "wx" + LocalDateTime.now(CN).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                    + s(o, "orderId") + Long.toHexString(rnd.nextLong() & 0xffffffffL));
        });
        // activities
        r("GET", A + "getRecruitingList", false, q -> acts(x -> i(x, "activityStatus") == 1));
        r("GET", A + "getPublishedList", true, q -> acts(x -> i(x, "_creator") == uid(q.me)));
        r("GET", A + "getJoinedList", true, q -> acts(x -> joined(x, q.me) != null));
        r("GET", A + "getActivity", false, q -> act(find(acts, "activityId", q.h("ActivityId"))));
        r("POST", A + "searchActivity", false, q -> acts(x -> i(x, "activityStatus") >= 1
                && s(x, "activityName").toLowerCase().contains(s(q.b, "activityName").toLowerCase())));
        r("POST", A + "reviseActivity", true, q -> {
            JsonObject a = find(acts, "activityId", s(q.b, "activityId"));
            if (a != null && i(a, "_creator") != uid(q.me)) return ws(304, "提交失败");
            if (a == null) {
                a = new JsonObject();
                int id = seq++;
                a.addProperty("activityId", id);
                a.addProperty("_creator", uid(q.me));
                a.addProperty("activityStatus", 0);
                a.addProperty("activityTip", "[]");
                a.addProperty("activityGroupId", "ga" + id);
                group("ga" + id, s(q.b, "activityGroupName")).add(uid(q.me));
                acts.add(a);
            }
            for (String k : EDIT) if (q.b.has(k) && !q.b.get(k).isJsonNull()) a.add(k, q.b.get(k));
            if (groups.containsKey(s(a, "activityGroupId"))) groups.get(s(a, "activityGroupId")).add("groupName", a.get("activityGroupName"));
            JsonArray imgs = new JsonArray();
            for (JsonElement e : arr(q.b, "images")) {
                JsonObject im = e.getAsJsonObject().deepCopy();
                if (s(im, "imageUrl").isEmpty()) continue;
                im.add("activityId", a.get("activityId"));
                imgs.add(im);
            }
            a.add("images", imgs);
            return ws(200, "提交成功");
        });
        r("PUT", A + "startActivity", true, q -> step(q, 1, 2));
        r("PUT", A + "stopActivity", true, q -> step(q, 2, 3));
        r("PUT", A + "exitActivity", true, q -> {
            JsonObject a = find(acts, "activityId", q.h("ActivityId"));
            JsonObject o = a == null ? null : joined(a, q.me);
            if (o == null || i(a, "activityStatus") > 1) return ws(304, "操作失败");
            o.addProperty("orderStatus", -1);
            Set<Integer> m = members.get(s(a, "activityGroupId"));
            if (m != null && i(a, "_creator") != uid(q.me)) m.remove(uid(q.me));
            return ws(200, "已退出活动");
        });
        r("GET", A + "getMemberList", false, q -> {
            JsonObject a = find(acts, "activityId", q.h("ActivityId"));
            List<JsonObject> l = new ArrayList<>();
            if (a != null) for (JsonObject o : joins(a)) {
                JsonObject m = new JsonObject();
                m.addProperty("headImage", s(find(users, "userId", s(o, "_userId")), "headImage"));
                for (String k : new String[]{"orderConsignee", "orderMobile", "orderCreateDate"}) m.add(k, o.get(k));
                l.add(m);
            }
            return l;
        });
        r("POST", "entities.glactivityimage/upLoadActivityImage", true, q -> {
            String p = saveImage(q.b);
            if (p == null) return null;
            JsonObject im = new JsonObject();
            im.addProperty("imageId", seq++);
            im.addProperty("activityId", 0);
            im.addProperty("imageUrl", p);
            im.addProperty("imageProperty", 0);
            return im;
        });
        r("GET", "entities.glad/getAllAd", false, q -> pubAll(ads));
        // friends
        r("GET", FR + "getFriendList", true, q -> rels(q.me, 0));
        r("GET", FR + "getPendingFriendList", true, q -> rels(q.me, 1));
        r("GET", FR + "getAllFriendList", true, q -> rels(q.me, null));
        r("GET", FR + "searchFriend", true, q -> {
            JsonObject u = user(q.h("PhoneNumber"));
            if (u == null || u == q.me) return null;
            JsonObject r = rel(q.me, u);
            if (r == null) r = relation(uid(q.me), uid(u), -9999, 0);
            return relOut(r);
        });
        r("PUT", FR + "addFriend", true, q -> {
            JsonObject u = find(users, "userId", q.h("FriendId"));
            if (u == null || u == q.me) return ws(304, "用户不存在");
            if (rel(q.me, u) != null) return ws(304, "已是好友或已发送请求");
            friends.add(relation(uid(q.me), uid(u), 1, 1));
            return ws(200, "已发送好友请求");
        });
        r("PUT", FR + "acceptFriend", true, q -> {
            JsonObject u = find(users, "userId", q.h("FriendId"));
            JsonObject r = u == null ? null : rel(q.me, u);
            if (r == null || i(r, "relationStatus") != 1 || i(r, "relationWay") != (i(r, "userIdLeft") == uid(u) ? 1 : -1))
                return ws(304, "没有待处理的好友请求");
            r.addProperty("relationStatus", 0);
            r.addProperty("relationWay", 0);
            return ws(200, "已添加好友");
        });
        r("PUT", FR + "deleteFriend", true, q -> {
            JsonObject u = find(users, "userId", q.h("FriendId"));
            JsonObject r = u == null ? null : rel(q.me, u);
            if (r == null) return ws(304, "删除失败");
            friends.remove(r);
            return ws(200, "删除成功");
        });
        // groups
        r("GET", G + "getGroupList", true, q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject g : groups.values()) if (members.get(s(g, "groupId")).contains(uid(q.me))) {
                JsonObject o = new JsonObject();
                o.addProperty("userId", uid(q.me));
                o.add("groupId", g.get("groupId"));
                o.add("glGroup", g.deepCopy());
                l.add(o);
            }
            return l;
        });
        r("POST", G + "joinGroup", false, q -> {
            if (q.me == null) return ws(401, "请先登录");
            Set<Integer> m = members.get(q.h("GroupId"));
            if (m == null) return ws(404, "群组不存在");
            return m.add(uid(q.me)) ? ws(200, "加入成功") : ws(304, "已在群中");
        });
        r("PUT", G + "quitGroup", false, q -> {
            if (q.me == null) return ws(401, "请先登录");
            Set<Integer> m = members.get(q.h("GroupId"));
            if (m == null) return ws(404, "群组不存在");
            return m.remove(uid(q.me)) ? ws(200, "已退出群组") : ws(304, "您不在该群中");
        });
        r("POST", G + "createGroup", true, q -> {
            String name = "";
            List<Integer> ids = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : q.b.entrySet()) {
                if (e.getValue().isJsonArray()) for (JsonElement x : e.getValue().getAsJsonArray()) ids.add(x.getAsInt());
                else if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) name = e.getValue().getAsString();
            }
            String g = "g" + seq++;
            Set<Integer> m = group(g, name);
            m.add(uid(q.me));
            for (Integer id : ids) {
                JsonObject u = find(users, "userId", "" + id), r = u == null ? null : rel(q.me, u);
                if (r != null && i(r, "relationStatus") == 0) m.add(id);
            }
            return groups.get(g).deepCopy();
        });
        r("POST", "entities.glfeedback/postFeedback", true, q -> {
            JsonObject f = new JsonObject();
            f.addProperty("userId", uid(q.me));
            f.addProperty("content", s(q.b, "content"));
            f.addProperty("feedbackDate", now());
            feedback.add(f);
            return ws(200, "提交成功");
        });
    }

    // ---- HTTP ----
    private void api(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Route rt = path.startsWith(CTX) ? routes.get(x.getRequestMethod() + " " + path.substring(CTX.length())) : null;
        int code = 200;
        String out;
        synchronized (this) {
            try {
                Q q = new Q(x.getRequestHeaders());
                String body = new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8).trim();
                q.raw = body.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
                q.b = q.raw.isJsonObject() ? q.raw.getAsJsonObject() : new JsonObject();
                String id = q.h("UserId"), t = q.h("Token");
                if (!t.isEmpty() && t.equals(tokens.get(id))) q.me = find(users, "userId", id);
                if (rt == null) { code = 404; out = ws(404, "没有该接口").toString(); }
                else if (rt.auth && q.me == null) { code = 401; out = ws(401, "登录超时").toString(); }
                else {
                    Object o = rt.h.on(q);
                    out = o == null ? "null" : gson.toJson(o instanceof JsonElement ? (JsonElement) o : gson.toJsonTree(o));
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                out = ws(500, String.valueOf(e)).toString();
            }
        }
        send(x, code, "application/json; charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private void pic(HttpExchange x) throws IOException {
        String p = x.getRequestURI().getPath();
        byte[] d = images.get(p);
        if (d == null && !seedText.contains("\"" + p + "\"")) {   // neither uploaded nor named by the seed data
            send(x, 404, "text/plain", "no picture".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (d == null) {   // named by the seed data: a small solid PNG, its colour taken from the path
            BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = im.createGraphics();
            g.setColor(new Color(0x404040 | (p.hashCode() & 0xbfbfbf)));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(im, "png", o);
            d = o.toByteArray();
        }
        send(x, 200, d[0] == (byte) 0x89 ? "image/png" : "image/jpeg", d);
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    // ---- model helpers ----
    private JsonObject sendSms(String phone, String purpose) {
        String c = String.format("%06d", rnd.nextInt(1000000));
        sms.put(purpose + ":" + phone, c);
        LAST_SMS.put(phone, c);
        System.out.println("[GuluServer] SMS to " + phone + " (" + purpose + "): " + c);
        return ws(200, "验证码发送成功");
    }

    private boolean smsOk(String purpose, String phone, String code) {
        if (code.isEmpty() || !code.equals(sms.get(purpose + ":" + phone))) return false;
        sms.remove(purpose + ":" + phone);
        return true;
    }

    private JsonObject newUser(String phone, String password) {
        JsonObject u = new JsonObject();
        int id = seq++;
        u.addProperty("userId", id);
        u.addProperty("phoneNumber", phone);
        u.addProperty("_password", password);
        u.addProperty("nickName", phone);
        u.addProperty("realName", "");
        u.addProperty("birthDay", "1990-01-01T00:00:00+08:00");
        u.addProperty("gender", 0);
        u.addProperty("headImage", "");
        u.addProperty("ryId", "u" + id);
        users.add(u);
        return u;
    }

    private JsonObject session(JsonObject u, String msg) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(s(u, "userId"), t);
        JsonObject w = ws(200, msg);
        w.addProperty("userId", uid(u));
        w.addProperty("token", t);
        w.addProperty("ryToken", "ry-" + s(u, "ryId"));   // no real IM token can be made here
        w.addProperty("headImage", s(u, "headImage"));
        w.addProperty("phoneNumber", s(u, "phoneNumber"));
        return w;
    }

    private JsonObject user(String phone) { return phone.isEmpty() ? null : find(users, "phoneNumber", phone); }

    private static JsonObject basic(JsonObject u) {
        JsonObject b = new JsonObject();
        for (String k : new String[]{"userId", "ryId", "nickName", "headImage", "phoneNumber"}) b.add(k, u.get(k));
        return b;
    }

    private List<JsonObject> openShops(String kw) {
        return pubAll(all(shops, x -> i(x, "shopStatus") == 0 && s(x, "shopName").toLowerCase().contains(kw.toLowerCase())));
    }

    private JsonArray period(JsonObject f, int k) {
        for (JsonElement e : arr(f, "_periods")) {
            JsonArray p = e.getAsJsonArray();
            if (slot("0000-00-00T" + p.get(0).getAsString()) <= k && k < slot("0000-00-00T" + p.get(1).getAsString())) return p;
        }
        return null;
    }

    private double price(JsonObject f, int k) { JsonArray p = period(f, k); return p == null ? 0 : p.get(2).getAsDouble(); }

    /** Courts still free in half-hour slot k of day (yyyy-MM-dd): 0 when closed or past. */
    private int free(JsonObject f, String day, int k) {
        if (period(f, k) == null || LocalDateTime.parse(day + "T00:00").plusMinutes(30L * k).isBefore(LocalDateTime.now(CN))) return 0;
        int n = i(f, "_capacity");
        for (JsonObject o : orders) {
            if (i(o, "orderType") != 0 || !live(o)) continue;
            for (JsonElement e : arr(o, "orderField")) {
                JsonObject of = e.getAsJsonObject();
                if (s(of, "fieldId").equals(s(f, "fieldId")) && s(of, "orderDay").startsWith(day)
                        && slot(s(of, "startTime")) <= k && k < endSlot(of)) n -= i(of, "fieldNum");
            }
        }
        return n;
    }

    private static int slot(String date) { return Integer.parseInt(date.substring(11, 13)) * 2 + Integer.parseInt(date.substring(14, 16)) / 30; }
    private static int endSlot(JsonObject of) { return Math.max(slot(s(of, "endTime")), slot(s(of, "startTime")) + 1); }
    private static boolean live(JsonObject o) { int s = i(o, "orderStatus"); return s != -1 && s != -3; }

    private JsonObject newOrder(JsonObject me, int type, int target, String name, String image, int amount, double price, int status, JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("orderId", "" + seq++);
        o.addProperty("_userId", uid(me));
        o.addProperty("orderType", type);
        o.addProperty("shopOrActivityId", target);
        o.addProperty("shopOrActivityName", name);
        o.addProperty("orderImage", image);
        o.addProperty("orderAmount", amount);
        o.addProperty("orderPrice", Math.round(price * 100) / 100.0);
        o.addProperty("orderPayMethodId", i(b, "orderPayMethodId"));
        o.addProperty("orderStatus", status);
        o.addProperty("orderRemark", s(b, "orderRemark"));
        o.addProperty("orderMobile", s(b, "orderMobile").isEmpty() ? s(me, "phoneNumber") : s(b, "orderMobile"));
        o.addProperty("orderConsignee", s(b, "orderConsignee").isEmpty() ? s(me, "realName") : s(b, "orderConsignee"));
        o.addProperty("orderCreateDate", now());
        o.add("orderField", new JsonArray());
        orders.add(o);
        return o;
    }

    private JsonObject myOrder(Q q) {
        JsonObject o = find(orders, "orderId", q.h("OrderId"));
        return o != null && i(o, "_userId") == uid(q.me) ? o : null;
    }

    private List<JsonObject> joins(JsonObject a) {
        return all(orders, o -> i(o, "orderType") == 1 && live(o) && s(o, "shopOrActivityId").equals(s(a, "activityId")));
    }

    private JsonObject joined(JsonObject a, JsonObject me) {
        for (JsonObject o : joins(a)) if (i(o, "_userId") == uid(me)) return o;
        return null;
    }

    private JsonObject act(JsonObject a) {
        if (a == null) return null;
        JsonObject o = pub(a);
        o.addProperty("currentNum", joins(a).size());
        return o;
    }

    private List<JsonObject> acts(Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : all(acts, p)) l.add(act(a));
        return l;
    }

    private static String cover(JsonObject a) {
        for (JsonElement e : arr(a, "images")) if (i(e.getAsJsonObject(), "imageProperty") == 1) return s(e.getAsJsonObject(), "imageUrl");
        return "";
    }

    private JsonObject step(Q q, int from, int to) {
        JsonObject a = find(acts, "activityId", q.h("ActivityId"));
        if (a == null || i(a, "_creator") != uid(q.me) || i(a, "activityStatus") != from) return ws(304, "操作失败");
        a.addProperty("activityStatus", to);
        return ws(200, "操作成功");
    }

    private static JsonObject relation(int left, int right, int status, int way) {
        JsonObject r = new JsonObject();
        r.addProperty("userIdLeft", left);
        r.addProperty("userIdRight", right);
        r.addProperty("relationStatus", status);
        r.addProperty("relationWay", way);
        return r;
    }

    private JsonObject rel(JsonObject me, JsonObject u) {
        for (JsonObject r : friends) {
            int l = i(r, "userIdLeft"), rt = i(r, "userIdRight");
            if ((l == uid(me) && rt == uid(u)) || (l == uid(u) && rt == uid(me))) return r;
        }
        return null;
    }

    private JsonObject relOut(JsonObject r) {
        JsonObject o = r.deepCopy();
        o.add("left_User", basic(find(users, "userId", s(r, "userIdLeft"))));
        o.add("right_User", basic(find(users, "userId", s(r, "userIdRight"))));
        return o;
    }

    private List<JsonObject> rels(JsonObject me, Integer status) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : friends)
            if ((i(r, "userIdLeft") == uid(me) || i(r, "userIdRight") == uid(me)) && (status == null || i(r, "relationStatus") == status))
                l.add(relOut(r));
        return l;
    }

    private Set<Integer> group(String id, String name) {
        JsonObject g = new JsonObject();
        g.addProperty("groupId", id);
        g.addProperty("groupName", name);
        groups.put(id, g);
        Set<Integer> m = new LinkedHashSet<>();
        members.put(id, m);
        return m;
    }

    private String saveImage(JsonObject b) {
        String c = s(b, "image_content");
        if (c.contains("base64,")) c = c.substring(c.indexOf("base64,") + 7);
        byte[] d;
        try { d = Base64.getMimeDecoder().decode(c); } catch (IllegalArgumentException e) { return null; }
        if (d.length == 0) return null;
        String p = "/upload/" + seq++ + (d[0] == (byte) 0x89 ? ".png" : ".jpg");
        images.put(p, d);
        return p;
    }

    // ---- JSON helpers ----
    private static JsonObject ws(int code, String msg) {
        JsonObject w = new JsonObject();
        w.addProperty("resultcode", code);
        w.addProperty("result", msg);
        return w;
    }

    private static String now() { return LocalDateTime.now(CN).format(FMT); }
    private static String s(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
    private static int i(JsonObject o, String k) { String v = s(o, k); return v.isEmpty() ? 0 : (int) Double.parseDouble(v); }
    private static double d(JsonObject o, String k) { String v = s(o, k); return v.isEmpty() ? 0 : Double.parseDouble(v); }
    private static int uid(JsonObject u) { return i(u, "userId"); }
    private static JsonArray arr(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray(); }

    private static JsonObject find(List<JsonObject> l, String k, String v) {
        for (JsonObject o : l) if (s(o, k).equals(v)) return o;
        return null;
    }

    private static List<JsonObject> all(List<JsonObject> l, Predicate<JsonObject> p) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : l) if (p.test(o)) r.add(o);
        return r;
    }

    /** Copy without the server-only "_" fields. */
    private static JsonObject pub(JsonObject o) {
        if (o == null) return null;
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue().deepCopy());
        return c;
    }

    private static List<JsonObject> pubAll(List<JsonObject> l) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : l) r.add(pub(o));
        return r;
    }

    private static List<JsonObject> list(JsonObject seed, String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(seed, k)) l.add(e.getAsJsonObject());
        return l;
    }

    /** Seed dates written "@+3 09:00" (days from today, time) become full dates. */
    private static JsonElement rel(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(rel(en.getValue()));
        else if (e.isJsonArray()) for (int k = 0; k < e.getAsJsonArray().size(); k++) e.getAsJsonArray().set(k, rel(e.getAsJsonArray().get(k)));
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@")) {
            String[] p = e.getAsString().substring(1).split(" ");
            return new JsonPrimitive(LocalDate.now(CN).plusDays(Integer.parseInt(p[0])).atTime(LocalTime.parse(p[1])).format(FMT));
        }
        return e;
    }
}
