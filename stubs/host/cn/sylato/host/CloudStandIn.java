// Stand-in for the vendor cloud (account, device, share, cloud recording, SIM card and payment HTTP API, and the object storage
// of thumbnails, clips and firmware): a local HTTP server whose first state comes from cloud.json beside this file.
// Devices are those of the camera stand-in: their online status is the camera's, recordings hold its pictures and clips.
package cn.sylato.host;

import android.content.Context;
import android.os.Looper;

import cn.sylato.util.ActivityHelper;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alipay.sdk.app.PayTask;
import com.cysatec.api.ApiConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Serves the cloud's HTTP calls from static state that start() builds once. It opens a loopback
 * server on a free port and parses cloud.json into Data, indexing devices by uid and token to
 * account, and expanding recordings by their repeat count. Each recording gets an id, time, guid
 * and stored picture and clip bytes, and each firmware gets bytes from a Random seeded by its
 * version, with their MD5. Each request goes through handle, which calls the synchronized answer:
 * GET returns stored objects, and other methods first settle orders paid through PayTask. A null
 * answer becomes 404, a thrown exception 500, and reset clears all state and reloads.
 */
public class CloudStandIn {
    static class Account {
        String user, token, secret, user_uuid, wx;
    }

    static class Product {
        int id;
        String name;
        double amount_usd, amount_cny;
    }

    /** A cloud service, or (with a supplier) the SIM data packages of that card supplier. */
    static class Service {
        String ident;
        int service, days, supplier;
        List<Product> products;
    }

    static class Device {
        String uid, name, owner, cam_user, cam_pwd, location, belong, model_num, icc_id, share_tag;
        int zone_id, family, enable_dst, time_diff;
        boolean box, imp = true;
        Map<String, Integer> users = new HashMap<>();
        List<String> shares = new ArrayList<>();
        Map<String, String> tags = new LinkedHashMap<>();
        Map<String, Long> services = new HashMap<>();
        Set<String> trials = new HashSet<>();
    }

    static class Rec {
        String uid, kind, guid, img;
        int ago, len, type, status, id, repeat, every;
        long time;
    }

    static class Firmware {
        String model_num, version, dsc, md5, filename;
        int file_type, file_size;
    }

    static class Card {
        String icc_id, batch, activated_at, expired_at;
        float data_total, data_used;
        int supplier;
    }

    static class Order {
        String trade_no, uid, account, ident;
        int service;
        double usd, cny;
        boolean paid;
    }

    static class Data {
        Account account;
        String bucket;
        int trial_days;
        Map<String, String> location;
        Map<String, Integer> zones;
        List<Device> devices;
        List<Rec> recordings;
        List<Service> services;
        List<Firmware> firmware;
        List<Card> cards;
        List<Service> packages;
    }

    private static final Gson GSON = new Gson();
    private static final int PAGE = 20;
    private static String url;
    private static Data data;
    private static final Map<String, Account> byToken = new HashMap<>();
    /** WeChat auth codes already exchanged: each is good once; the WeChat user is the part before '#'. */
    private static final Set<String> wxCodes = new HashSet<>();
    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static final Map<Long, String> installs = new HashMap<>();
    private static final Map<Long, JsonObject> apps = new HashMap<>();
    private static final Map<String, byte[]> objects = new HashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static long nextUuid = 1000001;
    private static int nextId = 1;

    /** Starts the server once and points the app's cloud and object storage settings at it; returns its URL. */
    public static synchronized String start() throws Exception {
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", CloudStandIn::handle);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        if (data == null) {
            try (InputStream in = CloudStandIn.class.getResourceAsStream("cloud.json")) {
                data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
            }
            byToken.put(data.account.token, data.account);
            for (Device d : data.devices) {
                devices.put(d.uid, d);
                if (d.owner != null) d.users.put(d.owner, 1);
            }
            SimpleDateFormat name = new SimpleDateFormat("yyyyMMdd_HHmmss");
            long now = System.currentTimeMillis() / 1000;
            List<Rec> recs = new ArrayList<>();
            for (Rec r : data.recordings) {
                for (int k = 0; k < Math.max(1, r.repeat); k++) {
                    Rec c = GSON.fromJson(GSON.toJson(r), Rec.class);
                    c.ago += (r.repeat - 1 - k) * r.every;
                    recs.add(c);
                }
            }
            data.recordings = recs;
            for (Rec r : data.recordings) {
                r.id = nextId++;
                r.time = now - r.ago;
                r.guid = hash(r.uid + r.time).substring(0, 32);
                r.img = r.uid + "/jpg/" + name.format(new Date(r.time * 1000)) + "_" + r.id + "_" + r.len + "_" + r.kind + ".jpg";
                CameraStandIn.Camera camera = CameraStandIn.camera(r.uid);
                objects.put("/" + data.bucket + "/" + r.img, CameraStandIn.snapshot(camera));
                if (r.status != 4) objects.put("/" + data.bucket + "/" + clip(r.img), CameraStandIn.clip(camera, r.len));
            }
            for (Firmware f : data.firmware) {
                byte[] bin = new byte[4096];
                new Random(f.version.hashCode()).nextBytes(bin);
                f.filename = url + "/firmware/" + f.model_num + "_" + f.version + ".bin";
                objects.put(f.filename.substring(url.length()), bin);
                f.md5 = hex(MessageDigest.getInstance("MD5").digest(bin));
                f.file_size = bin.length;
            }
        }
        System.setProperty("ubell.api.url", url);
        System.setProperty("ubell.oss.url", url);
        ApiConfig.setBaseUrl(url);
        ApiConfig.setOssEndpoint(url);
        return url;
    }

    /** Back to the data file's state, on the same server. */
    public static synchronized void reset() throws Exception {
        data = null;
        for (Map<?, ?> m : Arrays.asList(byToken, devices, installs, apps, objects, orders)) m.clear();
        wxCodes.clear();
        start();
    }

    /** A box set up with the token its add gave reports its new name and password, as it does over its own link to the cloud. */
    static synchronized void report(String uid, String token, String name, String pwd) {
        Device d = devices.get(uid);
        try {
            if (d != null && d.owner != null && hash(uid + d.owner).substring(0, 32).equals(token)) {
                d.name = name;
                d.cam_pwd = pwd;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A bound box reports a bell that joined it: the bell belongs to the box and to its owner, unless another account holds it. */
    static synchronized void join(String box, String bell) {
        Device b = devices.get(box), d = devices.get(bell);
        if (b != null && b.owner != null && d != null && (d.owner == null || d.owner.equals(b.owner))) {
            d.belong = box;
            d.owner = b.owner;
            d.users.put(b.owner, 1);
        }
    }

    /** Stores the data file's account in the app's settings as the sign-in would, and registers the install if it has no uuid. */
    public static void signIn(Context context) throws Exception {
        start();
        Account a = data.account;
        ActivityHelper helper = new ActivityHelper(context);
        helper.saveConfig("TOKEN", a.token);
        helper.saveConfig("TOKEN_SECRET", a.secret);
        helper.saveConfig("USER_NAME", a.user);
        helper.saveConfig("LAST_USER_NAME", a.user);
        helper.saveConfig("USER_UUID", a.user_uuid);
        if (SharedPreferencesMaganger.getUUID(context) == 0) {
            UbiaUtil.updateAppInfo(context);
            await(() -> SharedPreferencesMaganger.getUUID(context) != 0);
        }
    }

    /** What the install last registered (push ids, brand, notice type), or null. */
    public static synchronized JsonObject install(long uuid) {
        return apps.get(uuid);
    }

    /** The accounts that hold the device (1 owner, 0 shared), or null when the cloud does not know it. */
    public static synchronized Map<String, Integer> users(String uid) {
        Device d = devices.get(uid);
        return d == null ? null : d.users;
    }

    /** The SIM number (icc_id) that the cloud holds for the device, or null. */
    public static synchronized String iccid(String uid) {
        Device d = devices.get(uid);
        return d == null ? null : d.icc_id;
    }

    /** Stores an object ("/<bucket>/<key>") as a device's upload would. */
    static synchronized void upload(String path, byte[] bytes) {
        objects.put(path, bytes);
    }

    /** Runs the main looper (on the main thread) until done or about 10 s passed. */
    public static boolean await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            if (Looper.myLooper() == Looper.getMainLooper()) shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        return done.getAsBoolean();
    }

    private static void handle(HttpExchange x) throws IOException {
        int status = 200;
        String type = "application/json";
        byte[] out;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = x.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, n);
            String path = x.getRequestURI().getPath();
            Object r = answer(x.getRequestMethod(), path, body.toString("UTF-8"), x.getRequestHeaders().getFirst("token"),
                    x.getRequestURI().getRawQuery());
            if (r instanceof byte[]) {
                out = (byte[]) r;
                type = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            } else if (r instanceof String) {
                out = ((String) r).getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else {
                status = r == null ? 404 : 200;
                out = GSON.toJson(r == null ? reply(404, "not found", null) : r).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private static synchronized Object answer(String method, String path, String body, String token, String query) throws Exception {
        if ("GET".equals(method)) {
            if (path.equals("/api/iplocation")) return data.location;
            if (path.equals("/pay/paypal")) return paypal(query);
            return objects.get(path);
        }
        JsonObject q = body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        long now = System.currentTimeMillis() / 1000;
        settle(now);
        switch (path) {
            case "/api/app/register":
            case "/api/app/update": {
                long uuid = path.endsWith("update") && installs.containsKey(l(q, "uuid")) ? l(q, "uuid") : nextUuid++;
                Account a = byToken.get(token);
                installs.put(uuid, a == null ? "" : a.user);
                apps.put(uuid, q);
                return ok(map("uuid", uuid, "update_time", (int) now));
            }
            case "/api/zone": {
                // the app sends the hex of the ISO 3166 numeric code, e.g. "9C" for CN
                Integer zone = data.zones.get(StringUtils.getCurrentLocaltionISOCountryCodeString(Integer.parseInt(s(q, "country_code"), 16)));
                return zone == null ? reply(30001, "unknown country", null) : ok(map("zone_id", zone));
            }
            case "/api/firmware/check": {
                for (Firmware f : data.firmware) {
                    if (f.model_num.equals(s(q, "model_num"))) {
                        return ok(map("version", f.version, "dsc", f.dsc, "md5", f.md5, "filename", f.filename,
                                "file_type", f.file_type, "file_size", f.file_size));
                    }
                }
                return reply(30004, "no firmware for this model", null);
            }
            case "/api/pay/services": {
                Map<String, Object> r = ok(null);
                r.put("service_list", data.services);
                return r;
            }
            case "/api/pay/verify": {
                Order o = orders.get(s(q, "trade_no"));
                return o != null && o.paid ? ok(map("trade_no", o.trade_no)) : reply(40002, "unpaid", null);
            }
        }
        Account a = byToken.get(q.has("token") ? s(q, "token") : token);
        if (path.equals("/api/service/trial") && a == null) return reply(40001, "token expired", null);
        if (a == null) return reply(10004, "login failed", null);
        String uid = s(q, "device_uid") != null ? s(q, "device_uid") : s(q, "uid");
        Device d = uid == null ? null : devices.get(uid);
        boolean mine = d != null && d.users.containsKey(a.user), owner = mine && a.user.equals(d.owner);
        switch (path) {
            case "/api/account/token/refresh":
                if (!a.secret.equals(s(q, "token_secret"))) return reply(10004, "login failed", null);
                byToken.remove(a.token);
                a.token = "tk-" + hash(a.user + now + nextId++).substring(0, 24);
                byToken.put(a.token, a);
                return ok(map("token", a.token));
            case "/api/device/add": {
                if (!installs.containsKey(l(q, "uuid"))) return reply(20002, "unknown uuid", null);
                if (d == null) return reply(20006, "unknown device", null);
                int own = i(q, "owner");
                if (own == 1 && d.owner != null && !owner) return reply(20003, "device bound to another account", null);
                if (own == 0 && (d.owner == null || owner)) return reply(20005, "device not shared", null);
                if (own == 1) d.owner = a.user;
                else if (!d.shares.contains(s(q, "uuid"))) d.shares.add(s(q, "uuid"));
                d.users.put(a.user, own);
                if (s(q, "dev_name") != null) d.name = s(q, "dev_name");
                if (s(q, "icc_id") != null) d.icc_id = s(q, "icc_id");
                d.zone_id = i(q, "zone_id");
                return ok(map("import", d.imp, "device_token", hash(d.uid + a.user).substring(0, 32)));
            }
            case "/api/device/bound": {
                List<Object> list = new ArrayList<>();
                for (Device e : devices.values()) {
                    if (e.users.containsKey(a.user)) {
                        list.add(map("uid", e.uid, "dev_name", e.name, "icc_id", e.icc_id, "share_tag", e.share_tag,
                                "owner", e.users.get(a.user), "zone_id", e.zone_id));
                    }
                }
                return ok(map("list", list));
            }
            case "/api/account/devices": {
                List<Object> list = new ArrayList<>();
                for (Device e : devices.values()) {
                    if (e.users.containsKey(a.user) && (i(q, "type") != 1 || e.box)) {
                        list.add(map("device_uid", e.uid, "name", e.name, "cam_user", e.cam_user, "cam_pwd", e.cam_pwd,
                                "location", e.location, "zone_id", e.zone_id, "family", e.family, "belong", e.belong,
                                "model_num", e.model_num));
                    }
                }
                int from = Math.min(list.size(), (Math.max(i(q, "page"), 1) - 1) * PAGE);
                return ok(map("list", list.subList(from, Math.min(list.size(), from + PAGE))));
            }
            case "/api/device/status":
            case "/api/service/device": {
                List<Object> list = new ArrayList<>();
                for (String u : strings(q, "uid")) {
                    Device e = devices.get(u);
                    if (e != null && e.users.containsKey(a.user)) {
                        list.add(path.endsWith("status") ? map("uid", u, "status", CameraStandIn.camera(u) != null && CameraStandIn.camera(u).online ? 1 : 0) : map("uid", u));
                    }
                }
                return ok(list);
            }
            case "/api/cloud/list": {
                List<Rec> found = new ArrayList<>();
                List<String> uids = strings(q, "device_uid"), window = strings(q, "timestamp");
                for (String u : uids) {
                    if (!devices.containsKey(u) || !devices.get(u).users.containsKey(a.user)) return reply(20004, "no permission", null);
                }
                for (Rec r : data.recordings) {
                    if (uids.contains(r.uid) && r.time >= Long.parseLong(window.get(0)) && r.time < Long.parseLong(window.get(1))) {
                        found.add(0, r);
                    }
                }
                List<Object> page = new ArrayList<>();
                int from = (Math.max(i(q, "page"), 1) - 1) * PAGE;
                for (Rec r : found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size()))) {
                    Device e = devices.get(r.uid);
                    page.add(map("id", r.id, "guid", r.guid, "status", r.status, "device_uid", r.uid, "type", r.type,
                            "img", r.img, "zoneId", String.valueOf(e.zone_id), "cloud", active(e, "CloudStorage", now) ? 1 : 0,
                            "bucket_name", data.bucket, "end_point", url, "event_time", (int) r.time));
                }
                return ok(map("count", map("total", found.size()), "dataList", page));
            }
            case "/api/cloud/calendar": {
                if (!mine) return reply(20004, "no permission", null);
                Set<Integer> days = new TreeSet<>();
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                for (Rec r : data.recordings) {
                    c.setTimeInMillis((r.time + i(q, "time_diff")) * 1000);
                    if (r.uid.equals(uid) && (c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1)).equals(s(q, "date"))) {
                        days.add(c.get(Calendar.DAY_OF_MONTH));
                    }
                }
                List<String> list = new ArrayList<>();
                for (int day : days) list.add(String.valueOf(day));
                return ok(map("days", list));
            }
            case "/api/cloud/delete": {
                List<String> ids = strings(q, "id"), guids = strings(q, "guid");
                for (Iterator<Rec> it = data.recordings.iterator(); it.hasNext(); ) {
                    Rec r = it.next();
                    if ((ids.contains(String.valueOf(r.id)) || guids.contains(r.guid)) && devices.get(r.uid).users.containsKey(a.user)) {
                        drop(r);
                        it.remove();
                    }
                }
                return ok(null);
            }
            case "/api/pay/history": {
                List<Object> list = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (o.account.equals(a.user) && o.uid.equals(uid)) {
                        list.add(map("status", o.paid ? "1" : "0", "subject", o.ident, "trade_no", o.trade_no,
                                "amount_usd", o.usd, "amount_cny", o.cny));
                    }
                }
                return ok(map("list", list));
            }
            case "/api/pay/sign": {
                Order o = orders.get(s(q, "trade_no"));
                if (o == null || !o.account.equals(a.user)) return reply(40004, "unknown trade", null);
                String order = "out_trade_no=" + o.trade_no + "&subject=" + o.ident + "&total_amount=" + o.cny;
                String nonce = hash(o.trade_no + now).substring(0, 16);
                if (i(q, "pay_way") == 1) return ok(order + "&sign=" + hash(order + a.secret));
                return ok(map("appid", "standin", "partnerid", "standin", "prepayid", "wx" + o.trade_no, "pkg", "Sign=WXPay",
                        "noncestr", nonce, "timestamp", String.valueOf(now), "sign", hash(order + nonce + a.secret)));
            }
            case "/api/pay/wxorder":
                return ok(null);
            case "/api/account/wx/bind":
                if (s(q, "code") == null || s(q, "code").indexOf('#') < 1 || !wxCodes.add(s(q, "code")))
                    return reply(10009, "invalid WeChat code", null);
                String wx = s(q, "code").substring(0, s(q, "code").indexOf('#'));
                boolean force = q.has("checked") && q.get("checked").getAsBoolean();
                for (Account b : byToken.values()) {
                    if (b != a && wx.equals(b.wx)) {
                        if (!force) return reply(20009, "WeChat bound to another account", null);
                        b.wx = null;
                    }
                }
                if (!force && a.wx != null && !a.wx.equals(wx)) return reply(20010, "account bound to another WeChat", null);
                a.wx = wx;
                return ok(null);
        }
        if (!mine) return reply(20004, "no permission", null);
        switch (path) {
            case "/api/device/delete": {
                String friend = s(q, "friend_uuid");
                if (friend != null && !friend.isEmpty()) {
                    if (!owner || !d.shares.remove(friend)) return reply(20004, "no permission", null);
                    d.users.remove(installs.get(Long.parseLong(friend)));
                } else if (owner) {
                    d.owner = null;
                    d.users.clear();
                    d.shares.clear();
                    d.tags.clear();
                    for (Iterator<Rec> it = data.recordings.iterator(); q.has("clear_cloud") && q.get("clear_cloud").getAsBoolean() && it.hasNext(); ) {
                        Rec r = it.next();
                        if (r.uid.equals(uid)) {
                            drop(r);
                            it.remove();
                        }
                    }
                } else {
                    d.users.remove(a.user);
                    d.shares.remove(s(q, "uuid"));
                }
                return ok(null);
            }
            case "/api/device/update":
                d.enable_dst = i(q, "enable_dst");
                d.time_diff = i(q, "time_diff");
                return ok(null);
            case "/api/account/device/edit":
                d.name = s(q, "dev_name");
                return ok(null);
            case "/api/share/list": {
                if (!owner) return reply(20004, "no permission", null);
                List<Object> list = new ArrayList<>();
                for (String u : d.shares) list.add(map("uuid", u));
                return ok(list);
            }
            case "/api/share/tag/list": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> t : d.tags.entrySet()) list.add(map("name", t.getKey(), "permission", t.getValue(), "status", 1));
                return ok(list);
            }
            case "/api/share/tag/edit": {
                String name = s(q, "name"), rename = s(q, "new_name");
                if (!owner || name == null) return reply(20004, "no permission", null);
                if (i(q, "status") == 2 || rename != null) {
                    String perm = d.tags.remove(name);
                    if (perm == null) return reply(20008, "no such tag", null);
                    if (i(q, "status") == 1) d.tags.put(rename, perm = s(q, "permission") == null ? perm : s(q, "permission"));
                    return ok(map("name", i(q, "status") == 1 ? rename : name, "permission", perm));
                }
                if (d.tags.containsKey(name)) return reply(20007, "tag exists", null);
                d.tags.put(name, s(q, "permission") == null ? "" : s(q, "permission"));
                return ok(map("name", name, "permission", d.tags.get(name)));
            }
            case "/api/card4g/query": {
                Card c = card(d);
                return c == null ? ok(null) : ok(map("batch", c.batch, "import", d.imp, "activated_at", c.activated_at, "expired_at", c.expired_at,
                        "data_total", c.data_total, "data_used", c.data_used, "data_left", c.data_total - c.data_used,
                        "package_url", url + "/card/" + c.icc_id, "supplier", c.supplier));
            }
            case "/api/card4g/packages": {
                List<Product> list = new ArrayList<>();
                for (Service s : packages(d)) list.addAll(s.products);
                return ok(list);
            }
            case "/api/alexa/status":
            case "/api/alexa/update":
                if (!active(d, "Alexa", now)) return reply(30002, "no Alexa service", null);
                return path.endsWith("update") ? ok(null)
                        : ok(map("alexa_id", "amzn1." + hash(uid).substring(0, 20), "timestamp_end", d.services.get("Alexa").intValue()));
            case "/api/service/trial": {
                Service service = service(s(q, "service_ident"));
                if (service == null) return reply(30003, "unknown service", null);
                if (!d.trials.add(service.ident)) return reply(40003, "free trial already used", null);
                d.services.put(service.ident, Math.max(now, d.services.getOrDefault(service.ident, 0L)) + data.trial_days * 86400L);
                return ok(null);
            }
            case "/api/pay/order": {
                List<Service> offered = new ArrayList<>(data.services);
                offered.addAll(packages(d));
                for (Service service : offered) {
                    for (Product p : service.products) {
                        if (String.valueOf(p.id).equals(s(q, "sp_id")) && service.service == i(q, "service")) {
                            Order o = new Order();
                            o.trade_no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (nextId++);
                            o.uid = uid;
                            o.account = a.user;
                            o.ident = service.ident;
                            o.service = service.service;
                            o.usd = p.amount_usd;
                            o.cny = p.amount_cny;
                            orders.put(o.trade_no, o);
                            return ok(map("trade_no", o.trade_no, "amount_usd", o.usd, "amount_cny", o.cny));
                        }
                    }
                }
                return reply(30003, "unknown product", null);
            }
        }
        return null;
    }

    private static String paypal(String query) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String[] pair = kv.split("=", 2);
            p.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
        }
        Order o = orders.get(p.get("trade_no"));
        Account a = byToken.get(p.get("token"));
        if (o == null || a == null || !o.account.equals(a.user)) return "<html><body>Unknown order</body></html>";
        return "<html><body>Order " + o.trade_no + ": " + o.ident + ", USD " + o.usd + ", " + (o.paid ? "paid" : "unpaid") + "</body></html>";
    }

    /** Marks paid the orders whose payment the Alipay stand-in took, each checked against the order string signed here. */
    private static void settle(long now) throws Exception {
        for (String paid : PayTask.settled()) {
            int at = paid.lastIndexOf("&sign=");
            Order o = orders.get(paid.split("&")[0].substring("out_trade_no=".length()));
            for (Account a : byToken.values()) {
                if (at > 0 && o != null && !o.paid && a.user.equals(o.account) && paid.substring(at + 6).equals(hash(paid.substring(0, at) + a.secret))) {
                    o.paid = true;
                    activate(devices.get(o.uid), o.ident, now);
                }
            }
        }
    }

    private static Card card(Device d) {
        for (Card c : data.cards) {
            if (c.icc_id.equals(d.icc_id)) return c;
        }
        return null;
    }

    /** The data packages that the supplier of the device's SIM card sells. */
    private static List<Service> packages(Device d) {
        List<Service> list = new ArrayList<>();
        for (Service s : data.packages) {
            if (card(d) != null && s.supplier == card(d).supplier) list.add(s);
        }
        return list;
    }

    private static Service service(String ident) {
        for (Service s : data.services) {
            if (s.ident.equals(ident)) return s;
        }
        return null;
    }

    private static boolean active(Device d, String ident, long now) {
        return d.services.getOrDefault(ident, 0L) > now;
    }

    private static void activate(Device d, String ident, long now) {
        d.services.put(ident, Math.max(now, d.services.getOrDefault(ident, 0L)) + service(ident).days * 86400L);
    }

    private static void drop(Rec r) {
        objects.remove("/" + data.bucket + "/" + r.img);
        objects.remove("/" + data.bucket + "/" + clip(r.img));
    }

    private static String clip(String img) {
        return img.replace("/jpg", "/video").replace(".jpg", ".mp4");
    }

    private static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> r = map("code", code, "msg", msg);
        if (data != null) r.put("data", data);
        return r;
    }

    private static Map<String, Object> ok(Object data) {
        return reply(0, "success", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static String s(JsonObject q, String key) {
        JsonElement e = q.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static int i(JsonObject q, String key) {
        return q.has(key) ? q.get(key).getAsInt() : 0;
    }

    private static long l(JsonObject q, String key) {
        return q.has(key) ? q.get(key).getAsLong() : 0;
    }

    private static List<String> strings(JsonObject q, String key) {
        List<String> list = new ArrayList<>();
        if (q.has(key) && q.get(key).isJsonArray()) {
            for (JsonElement e : q.getAsJsonArray(key)) list.add(e.getAsString());
        }
        return list;
    }

    private static String hash(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
