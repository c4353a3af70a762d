// Stand-in for the app's backend (primary./secondary.grading.example), the payment providers' notify
// calls, its file and APK downloads and Baidu's geocoder path: an in-memory server seeded from
// stubs/server/seed.json, answering from its stored state.
package tv.galsania.onlinegrading.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import tv.galsania.onlinegrading.standin.Model.Application;
import tv.galsania.onlinegrading.standin.Model.Country;
import tv.galsania.onlinegrading.standin.Model.Doc;
import tv.galsania.onlinegrading.standin.Model.Examinee;
import tv.galsania.onlinegrading.standin.Model.Geo;
import tv.galsania.onlinegrading.standin.Model.Level;
import tv.galsania.onlinegrading.standin.Model.Message;
import tv.galsania.onlinegrading.standin.Model.Order;
import tv.galsania.onlinegrading.standin.Model.Subject;
import tv.galsania.onlinegrading.standin.Model.User;
import tv.galsania.onlinegrading.standin.Model.Video;

public class GradingServer implements HttpHandler {

    /** The reply envelope: its key names and codes, kept in this one place. */
    static final String STATUS = "status", MSG = "msg", OK = "1", ERROR = "0", NOT_ACTIVATED = "-1002";
    public static final String BASE_URL = "http://primary.grading.example/";
    static final String SEED = "stubs/server/seed.json";
    static final String APK = "target/resources.ap_";
    private static final int PAGE = 20;
    private static final long DAY = 24L * 3600 * 1000;
    private static final Comparator<Doc> NEWEST = Comparator.comparing((Doc d) -> d.time).thenComparing(d -> d.id).reversed();
    private static final String SHARED_KEY = GradingServer.class.getName();
    private static GradingServer instance;

    /** One mail or SMS the server "sent". */
    public static final class Mail {
        public final String to, kind, text, link;

        Mail(String to, String kind, String text, String link) {
            this.to = to;
            this.kind = kind;
            this.text = text;
            this.link = link;
        }

        @Override
        public String toString() {
            return kind + " to " + to + ": " + text;
        }
    }

    private static final class Fail extends RuntimeException {
        final String status;

        Fail(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Supplier<String>> links = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> usedUploads = new HashSet<>();
    private final List<Mail> outbox = new ArrayList<>();
    private final List<Map<String, String>> calls = new ArrayList<>();
    private Model.Seed db;
    private long seededAt;
    private int nextId;

    /**
     * Starts the server on port 80 once per JVM and returns this class loader's instance. The port is
     * shared through the system properties, so a second class loader (another test sandbox) takes it over.
     */
    public static synchronized GradingServer startOnce() {
        if (instance == null) {
            instance = new GradingServer();
            instance.reset();
        }
        Properties shared = System.getProperties();
        synchronized (shared) {
            HttpServer http = (HttpServer) shared.get(SHARED_KEY);
            if (http == null) {
                http = bind();
                shared.put(SHARED_KEY, http);
            }
            if (shared.get(SHARED_KEY + ".handler") != instance) {
                if (shared.containsKey(SHARED_KEY + ".handler")) {
                    http.removeContext("/");
                }
                http.createContext("/", instance);
                shared.put(SHARED_KEY + ".handler", instance);
            }
        }
        return instance;
    }

    private static HttpServer bind() {
        HttpServer[] made = new HttpServer[1];
        Exception[] failed = new Exception[1];
        // Started from a daemon thread: the dispatcher inherits it and never keeps the JVM alive.
        Thread starter = new Thread(() -> {
            try {
                // Listens where the hosts file points the app's host name.
                made[0] = HttpServer.create(new InetSocketAddress(InetAddress.getByName("primary.grading.example"), 80), 50);
                made[0].start();
            } catch (IOException e) {
                failed[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (made[0] == null) {
            throw new IllegalStateException("The server stand-in cannot listen on port 80", failed[0]);
        }
        return made[0];
    }

    /** Forgets every change and reloads the seed. */
    public synchronized void reset() {
        try (Reader in = Files.newBufferedReader(new File(SEED).toPath(), StandardCharsets.UTF_8)) {
            db = gson.fromJson(in, Model.Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SEED, e);
        }
        sessions.clear();
        codes.clear();
        links.clear();
        files.clear();
        usedUploads.clear();
        outbox.clear();
        calls.clear();
        nextId = 10000;
        seededAt = System.currentTimeMillis();
        for (Map.Entry<String, String> f : db.files.entrySet()) {
            try {
                files.put(f.getKey(), Files.readAllBytes(new File(f.getValue()).toPath()));
            } catch (IOException e) {
                System.err.println("Seed file missing: " + f.getValue());
            }
        }
        for (Subject s : db.subjects) {
            s.regFrom = seededAt + s.reg[0] * DAY;
            s.regTo = seededAt + s.reg[1] * DAY;
            s.examFrom = seededAt + s.exam[0] * DAY;
            s.examTo = seededAt + s.exam[1] * DAY;
            s.queryAt = seededAt + s.query * DAY;
            s.pic = fileUrl(s.pic);
        }
        for (Order o : db.orders) {
            o.creatime = time(o.creatime);
            o.price = level(o.lid).price;
            o.num = o.eids.size();
            o.total = o.price * o.num + o.postage;
        }
        for (Application a : db.applications) {
            a.applytime = time(a.applytime);
            a.tnum = ticket(a);
        }
        db.videos.forEach(v -> v.creatime = time(v.creatime));
        db.messages.forEach(m -> m.time = time(m.time));
    }

    /** Every mail and SMS sent so far, oldest first. */
    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The parameters of every API call so far, oldest first. */
    public synchronized List<Map<String, String>> calls() {
        return new ArrayList<>(calls);
    }

    /** Sets the review state (0..4) of the latest video submitted for a topic of an application. */
    public synchronized void setReviewState(String aid, String ecid, int state) {
        Video v = latest(Integer.parseInt(aid), Integer.parseInt(ecid));
        if (v == null) {
            throw new IllegalArgumentException("No video for aid " + aid + ", ecid " + ecid);
        }
        v.checkstate = state;
    }

    /** Publishes another app version; coerceVersion is the highest installed version forced to update. */
    public synchronized void setVersion(int version, String versionName, int coerceVersion) {
        db.version.version = version;
        db.version.version_name = versionName;
        db.version.coerce_version = coerceVersion;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Http req = new Http(exchange);
            synchronized (this) {
                route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private void route(Http req) throws IOException {
        String p = req.path;
        if (p.equals("/")) {
            api(req);
        } else if (p.equals("/notify_yx.php")) {
            boolean done = settle(req.get("out_trade_no"), req.get("total_amount"), 100,
                    "TRADE_SUCCESS".equals(req.get("trade_status")) || "TRADE_FINISHED".equals(req.get("trade_status")));
            req.text(200, "text/plain", done ? "success" : "fail");
        } else if (p.equals("/notify_yx_wx.php")) {
            String result = req.get("result_code") != null ? req.get("result_code") : req.get("return_code");
            boolean done = settle(req.get("out_trade_no"), req.get("total_fee"), 1, "SUCCESS".equals(result));
            String code = done ? "SUCCESS" : "FAIL";
            req.text(200, "text/xml", "<xml><return_code><![CDATA[" + code + "]]></return_code><return_msg><![CDATA["
                    + (done ? "OK" : "unknown order or amount") + "]]></return_msg></xml>");
        } else if (p.equals("/activate") || p.equals("/resetpwd")) {
            Supplier<String> link = links.remove(String.valueOf(req.get("token")));
            req.text(link == null ? 404 : 200, "text/plain", link == null ? "This link is invalid or was used already." : link.get());
        } else if (p.startsWith("/files/") && files.containsKey(p.substring(7))) {
            String name = p.substring(7);
            req.send(200, name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "image/jpeg", files.get(name));
        } else if (p.startsWith("/download/") && new File(APK).isFile()) {
            req.send(200, "application/vnd.android.package-archive", Files.readAllBytes(new File(APK).toPath()));
        } else if (p.startsWith("/geocoder/v2")) {
            req.text(200, "application/json", gson.toJson(geocode(req.get("location"))));
        } else {
            req.text(404, "text/plain", "Not found: " + p);
        }
    }

    private void api(Http req) throws IOException {
        String up = req.params.getOrDefault("urlparam", "");
        calls.add(new LinkedHashMap<>(req.params));
        if (up.equals("user/login/initappkey")) {
            req.text(200, "application/json", "\"" + token() + "\"");
            return;
        }
        Map<String, Object> reply;
        try {
            reply = call(up.startsWith("yx/index/") ? up.substring(9) : up, req);
        } catch (Fail f) {
            reply = map(STATUS, f.status, MSG, f.getMessage());
        } catch (RuntimeException e) {
            reply = map(STATUS, ERROR, MSG, "Bad request: " + e.getMessage());
        }
        req.text(200, "application/json", gson.toJson(reply));
    }

    private Map<String, Object> call(String action, Http req) {
        switch (action) {
            case "together/index/config":
                return ok("OK", "info", map("andriod", map("open_exercise", db.open_exercise)));
            case "checkversion":
                return ok("The latest version is " + db.version.version_name, "info", map("version", str(db.version.version),
                        "version_name", db.version.version_name, "url", BASE_URL + "download/app_" + db.version.version_name + ".apk",
                        "coerce_version", str(db.version.coerce_version), "desc", db.version.desc,
                        "channel", req.get("channel"), "platform", "android"));
            case "applogin": {
                User u = byAccount(need(req, "username", "Enter your phone number or e-mail"));
                check(u != null && u.password.equals(req.params.get("password")), "Wrong user name or password");
                if (!u.active) {
                    throw new Fail(NOT_ACTIVATED, "This e-mail account is not activated yet");
                }
                return ok("Logged in", "PHPSESSID", login(u));
            }
            case "sendcode": {
                String phone = phone(req.get("phone"));
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                send(phone, "sms", "Your verification code is " + code + ".", null);
                String session = req.get("PHPSESSID");
                return ok("The code was sent to " + phone, "PHPSESSID", session != null ? session : token(), "code", code);
            }
            case "regphone": {
                String phone = phone(req.get("phone"));
                check(byPhone(phone) == null, "This phone number is already registered");
                String password = password(req, "password", "repassword");
                useCode(phone, req.get("code"));
                User u = newUser(phone, "", password, true);
                return ok("Registered", "PHPSESSID", login(u));
            }
            case "regemail": {
                String email = email(req.get("email"));
                check(byEmail(email) == null, "This e-mail is already registered");
                User u = newUser("", email, password(req, "password", "repassword"), false);
                sendActivation(u);
                return ok("Registered. Open the link in the mail sent to " + email + " to activate the account");
            }
            case "sendemailagain": {
                User u = byEmail(email(req.get("email")));
                check(u != null, "This e-mail is not registered");
                check(!u.active, "This account is activated already");
                sendActivation(u);
                return ok("The activation mail was sent again to " + u.email);
            }
            case "getpwdbyphone": {
                User u = byPhone(phone(req.get("phone")));
                check(u != null, "This phone number is not registered");
                String password = password(req, "password", null);
                useCode(u.phone, req.get("code"));
                u.password = password;
                return ok("The password was reset", "PHPSESSID", login(u));
            }
            case "getpwdbyemail": {
                User u = byEmail(email(req.get("email")));
                check(u != null, "This e-mail is not registered");
                String link = link("resetpwd", () -> {
                    u.password = token().substring(0, 8);
                    send(u.email, "password", "Your new password is " + u.password + ".", null);
                    return "A new password was sent to " + u.email + ".";
                });
                send(u.email, "reset", "Open this link to reset your password: " + link, link);
                return ok("A mail to reset the password was sent to " + u.email);
            }
            case "getagreement":
                return doc(action);
            case "getcondition":
                return condition(find(db.users, x -> x.uid == sessions.getOrDefault(String.valueOf(req.get("PHPSESSID")), -1L)));
            default:
                return privateCall(action, user(req), req);
        }
    }

    private Map<String, Object> doc(String action) {
        Doc d = db.docs.get(action.substring(3));
        return data(map("title", d.title, "time", d.time, "content", d.content));
    }

    private Map<String, Object> privateCall(String action, User u, Http req) {
        switch (action) {
            case "logout":
                sessions.remove(req.get("PHPSESSID"));
                return ok("Logged out");
            case "editpassword":
                check(u.password.equals(req.params.get("oldpwd")), "The current password is wrong");
                u.password = password(req, "newpwd", "renewpwd");
                return ok("The password was changed");
            case "bindingphone": {
                String phone = phone(req.get("phone"));
                User other = byPhone(phone);
                check(other == null || other == u, "This phone number belongs to another account");
                useCode(phone, req.get("code"));
                u.phone = phone;
                return ok("The phone number " + phone + " is bound");
            }
            case "bindingemail": {
                String email = email(req.get("email"));
                User other = byEmail(email);
                check(other == null || other == u, "This e-mail belongs to another account");
                String link = link("activate", () -> {
                    User owner = byEmail(email);
                    if (owner != null && owner != u) {
                        return "This e-mail belongs to another account.";
                    }
                    u.email = email;
                    return "The e-mail " + email + " is bound to your account.";
                });
                send(email, "bind", "Open this link to bind this e-mail to your account: " + link, link);
                return ok("A confirmation mail was sent to " + email);
            }
            case "getuserinfo":
                return data(map("uid", u.uid, "nickname", s(u.nickname), "truename", s(u.truename), "sex", u.sex,
                        "birthday", s(u.birthday), "phone", s(u.phone), "email", s(u.email), "address", s(u.address),
                        "avatar", u.avatar));
            case "edituserinfo": {
                String sex = req.get("sex");
                check(sex == null || sex.equals("1") || sex.equals("2"), "Choose male or female");
                String birthday = req.get("birthday") == null ? null : date(req.get("birthday"));
                u.nickname = or(req.get("nickname"), u.nickname);
                u.truename = or(req.get("truename"), u.truename);
                u.address = or(req.get("address"), u.address);
                u.birthday = or(birthday, u.birthday);
                u.sex = sex == null ? u.sex : Integer.parseInt(sex);
                if (req.files.containsKey("avatar")) {
                    u.avatar = store("avatar_" + u.uid + "_" + nextId++ + ".jpg", req.files.get("avatar"));
                }
                return ok("The profile was saved");
            }
            case "examineelist": {
                List<Object> list = rows(db.examinees, e -> e.uid == u.uid, e -> map("eid", str(e.eid), "truename", e.truename));
                return data(map("quantity", str(list.size()), "examineelist", list));
            }
            case "examineeinfo": {
                Examinee e = examinee(u, req.get("eid"));
                return data(map("eid", str(e.eid), "truename", e.truename, "sex", e.sex, "idcard", e.idcard,
                        "birthday", e.birthday, "phone", e.phone, "ctid", e.ctid, "address", e.address,
                        "nationality", e.nationality, "ethnic", s(e.ethnic), "photo", e.photo));
            }
            case "addexaminee":
            case "editexaminee":
                return setExaminee(u, action.equals("addexaminee") ? null : examinee(u, req.get("eid")), req);
            case "getcountry":
                return data(rows(db.countries, c -> true, c -> map("country", c.country, "ctid", str(c.ctid),
                        "expense", str(c.expense))));
            case "getethnic":
                return data(rows(db.ethnics, x -> true, x -> map("etid", str(db.ethnics.indexOf(x) + 1), "ethnic", x)));
            case "getsubject": {
                long now = System.currentTimeMillis();
                return data(rows(db.subjects, s -> true, s -> map("sid", str(s.sid), "subject", s.subject, "pic", s.pic,
                        "title", s.title, "querytime", fmt(s.queryAt), "regstarttime", fmt(s.regFrom),
                        "regendtime", fmt(s.regTo), "examstartime", fmt(s.examFrom), "examendtime", fmt(s.examTo),
                        "is_reg", s.regFrom <= now && now <= s.regTo, "is_exam", s.examFrom <= now && now <= s.examTo)));
            }
            case "getsublevel":
                return data(map("postage", db.postage_phrase, "declare", db.declare, "levels", rows(subject(req.get("sid")).levels,
                        l -> true, l -> map("lid", str(l.lid), "levelname", l.levelname, "price", str(l.price)))));
            case "getpostage":
            case "getregulations":
                return doc(action);
            case "getphone":
                return data(db.phones);
            case "examineeapply":
                return apply(u, req);
            case "myorder": {
                Integer year = optInt(req.get("year")), state = optInt(req.get("orstate"));
                List<Order> mine = new ArrayList<>(db.orders);
                mine.removeIf(o -> o.uid != u.uid || year != null && year >= 0 && !o.creatime.startsWith(year + "-")
                        || state != null && state >= 0 && o.orstate != state);
                mine.sort(Comparator.comparing((Order o) -> o.creatime).thenComparing(o -> o.oid).reversed());
                return data(rows(page(mine, req), o -> true, o -> map("oid", str(o.oid),
                        "orid", o.creatime.substring(0, 10).replace("-", "") + o.oid, "title", title(o.sid, o.lid),
                        "num", o.num, "price", o.price, "total", o.total, "orstate", o.orstate, "creatime", o.creatime)));
            }
            case "orderpay": {
                Order o = order(u, req.get("oid"));
                check(o.orstate != 1, "This order is paid already");
                String type = req.get("type");
                check("alipay".equals(type) || "wxpay".equals(type), "Choose Alipay or WeChat Pay");
                o.paytype = type;
                return ok("Pay " + o.total / 100.0 + " yuan to finish the order", "paymoney", o.total / 100.0);
            }
            case "ordercheck": {
                Order o = order(u, req.get("oid"));
                return ok(o.orstate == 1 ? "The order is paid" : o.orstate == 2 ? "The payment failed" : "The order is not paid",
                        "orstate", o.orstate);
            }
            case "alreadyapplyexaminee": {
                int sid = num(req.get("sid"), "subject");
                return data(rows(db.applications, a -> a.sid == sid && examineeOf(a).uid == u.uid, a -> map("eid", str(a.eid),
                        "truename", examineeOf(a).truename, "aid", str(a.aid), "lid", str(a.lid),
                        "applyinfo", level(a.lid).levelname + ", ticket " + a.tnum)));
            }
            case "examinfo": {
                Application a = application(u, req.get("aid"));
                check(num(req.get("lid"), "level") == a.lid, "This application is for another level");
                Level l = level(a.lid);
                return data(map("examination", map("video_url", s(l.video_url), "standard", s(l.standard),
                        "topic", rows(l.topics, t -> true, t -> map("ecid", str(t.ecid), "content", t.content))),
                        "video_info", rows(l.topics, t -> latest(a.aid, t.ecid) != null, t -> video(latest(a.aid, t.ecid)))));
            }
            case "submitvideoinfo":
                return submit(u, req);
            case "examhistory":
                return history(u, req);
            case "sendemail": {
                Examinee e = examinee(u, req.get("eid"));
                String email = email(req.get("email"));
                int sid = num(req.get("sid"), "subject"), lid = num(req.get("lid"), "level");
                Application a = find(db.applications, x -> x.eid == e.eid && x.sid == sid && x.lid == lid);
                check(a != null, "No such application");
                String doc = "cer".equals(req.get("type")) ? a.cert : a.compose;
                check(doc != null && !doc.isEmpty() && doc.equals(req.get("url")), "This document is not available yet");
                send(email, "score", "The score sheet of " + e.truename + " (" + title(sid, lid) + "): " + doc, doc);
                return ok("The score sheet was sent to " + email);
            }
            case "getmessage":
            case "messagelist":
            case "getnotreadmessage": {
                boolean all = action.equals("messagelist");
                List<Message> mine = new ArrayList<>(db.messages);
                mine.removeIf(m -> m.uid != u.uid || m.isread != 0 && !all);
                if (action.equals("getnotreadmessage")) {
                    return data(map("num", str(mine.size())));
                }
                mine.sort(Comparator.comparing((Message m) -> m.time).thenComparing(m -> m.mid).reversed());
                return data(rows(all ? page(mine, req) : mine, m -> true, m -> map("mid", str(m.mid), "title", m.title,
                        "truename", s(m.truename), "isread", m.isread)));
            }
            case "messagedetail": {
                int mid = num(req.get("mid"), "message");
                Message m = find(db.messages, x -> x.mid == mid && x.uid == u.uid);
                check(m != null, "No such message");
                m.isread = 1;
                return data(map("mid", str(m.mid), "eid", str(m.eid), "isread", m.isread, "title", m.title,
                        "content", m.content, "time", m.time, "truename", s(m.truename)));
            }
            case "getnews": {
                List<Doc> news = new ArrayList<>(db.news);
                news.sort(NEWEST);
                List<Doc> rest = new ArrayList<>(news);
                rest.removeIf(n -> n.top);
                return data(map("topnews", rows(news, n -> n.top && pageNum(req) == 1, this::newsRow),
                        "nottopnews", rows(page(rest, req), n -> true, this::newsRow)));
            }
            case "newsdetail":
            case "introduceinfo": {
                boolean news = action.equals("newsdetail");
                int id = num(req.get(news ? "nid" : "coid"), news ? "news" : "introduction");
                Doc d = find(news ? db.news : db.intros, x -> x.id == id);
                check(d != null, news ? "No such news" : "No such introduction");
                return data(map(news ? "nid" : "coid", str(d.id), "title", d.title, "time", d.time,
                        "content", d.content != null ? d.content : news ? "<p>" + d.title + "</p>" : d.title));
            }
            case "getintroducelist":
                return data(rows(page(db.intros, req), d -> true, d -> map("coid", str(d.id), "title", d.title)));
            default:
                throw new Fail(ERROR, "Unknown request " + action);
        }
    }
    private Map<String, Object> setExaminee(User u, Examinee old, Http req) {
        String truename = need(req, "truename", "Enter the examinee's name");
        String sex = req.get("sex");
        check("1".equals(sex) || "2".equals(sex), "Choose the examinee's sex");
        String idcard = need(req, "idcard", "Enter the ID number");
        String nationality = need(req, "nationality", "Choose the nationality");
        Country country = find(db.countries, c -> c.country.equals(nationality));
        check(country != null, "Unknown nationality " + nationality);
        String ethnic = req.get("ethnic");
        check(ethnic == null ? country != db.countries.get(0) : db.ethnics.contains(ethnic), "Choose the ethnic group");
        String phone = need(req, "phone", "Enter the examinee's phone number");
        String birthday = date(need(req, "birthday", "Enter the birthday"));
        String address = need(req, "address", "Enter the mailing address");
        String ctid = req.get("ctid");
        check(ctid != null && find(db.countries, c -> str(c.ctid).equals(ctid)) != null, "Choose the mailing country");
        byte[] photo = req.files.get("photo");
        check(old != null || photo != null, "Add a photo of the examinee");
        Examinee e = old != null ? old : new Examinee();
        if (old == null) {
            e.eid = nextId++;
            e.uid = u.uid;
            db.examinees.add(e);
        }
        e.truename = truename;
        e.sex = sex;
        e.idcard = idcard;
        e.nationality = nationality;
        e.ethnic = ethnic == null ? "" : ethnic;
        e.phone = phone;
        e.birthday = birthday;
        e.address = address;
        e.ctid = ctid;
        if (photo != null) {
            e.photo = store("photo_" + e.eid + "_" + nextId++ + ".jpg", photo);
        }
        return ok(old == null ? "The examinee was added" : "The examinee was saved", "datas", map("eid", str(e.eid)));
    }

    private Map<String, Object> apply(User u, Http req) {
        Subject s = subject(req.get("sid"));
        int lid = num(req.get("lid"), "level");
        Level l = find(s.levels, x -> x.lid == lid);
        check(l != null, "This level is not part of the subject");
        long now = System.currentTimeMillis();
        check(s.regFrom <= now && now <= s.regTo, "Enrolment for this subject is closed");
        String raw = need(req, "eids", "Choose at least one examinee");
        List<String> ids = new ArrayList<>();
        if (raw.startsWith("[")) {
            for (JsonElement el : JsonParser.parseString(raw).getAsJsonArray()) {
                ids.add(el.isJsonObject() ? el.getAsJsonObject().get("eid").getAsString() : el.getAsString());
            }
        } else {
            ids.addAll(Arrays.asList(raw.split(",")));
        }
        check(!ids.isEmpty(), "Choose at least one examinee");
        Order o = new Order();
        o.eids = new ArrayList<>();
        for (String id : ids) {
            Examinee e = examinee(u, id.trim());
            check(!o.eids.contains(e.eid), e.truename + " is chosen twice");
            check(find(db.applications, a -> a.eid == e.eid && a.sid == s.sid && a.lid == lid) == null
                    && find(db.orders, x -> x.orstate == 0 && x.sid == s.sid && x.lid == lid && x.eids.contains(e.eid)) == null,
                    e.truename + " is already enrolled in this level");
            o.eids.add(e.eid);
            Country c = find(db.countries, x -> str(x.ctid).equals(e.ctid));
            o.postage = Math.max(o.postage, c == null ? 0 : c.expense);
        }
        o.oid = nextId++;
        o.uid = u.uid;
        o.sid = s.sid;
        o.lid = lid;
        o.price = l.price;
        o.num = o.eids.size();
        o.total = o.price * o.num + o.postage;
        o.creatime = fmt(now);
        db.orders.add(o);
        return ok("The order was created", "datas", map("oid", str(o.oid), "title", title(s.sid, lid), "price", o.price,
                "num", o.num, "postage", o.postage, "total", o.total));
    }

    /** A provider's notify call: marks the order paid (creating its applications) or failed. */
    private boolean settle(String oid, String amount, int fenPerUnit, boolean paid) {
        Order o = oid == null ? null : find(db.orders, x -> str(x.oid).equals(oid));
        if (o == null || amount != null && (!amount.matches("\\d+(\\.\\d+)?")
                || Math.round(Double.parseDouble(amount) * fenPerUnit) != o.total)) {
            return false;
        }
        if (o.orstate != 1) {
            o.orstate = paid ? 1 : 2;
        }
        if (paid) {
            for (int eid : o.eids) {
                if (find(db.applications, a -> a.eid == eid && a.sid == o.sid && a.lid == o.lid) == null) {
                    Application a = new Application();
                    a.aid = nextId++;
                    a.eid = eid;
                    a.sid = o.sid;
                    a.lid = o.lid;
                    a.oid = o.oid;
                    a.applytime = fmt(System.currentTimeMillis());
                    a.tnum = ticket(a);
                    a.comment = "";
                    a.compose = "";
                    db.applications.add(a);
                }
            }
        }
        return true;
    }

    private Map<String, Object> submit(User u, Http req) {
        Application a = application(u, req.get("aid"));
        Subject s = find(db.subjects, x -> x.sid == a.sid);
        int ecid = num(req.get("ecid"), "topic");
        check(find(level(a.lid).topics, t -> t.ecid == ecid) != null, "This topic is not part of the level");
        long now = System.currentTimeMillis();
        check(s.examFrom <= now && now <= s.examTo, "The exam window of this subject is closed");
        Video last = latest(a.aid, ecid);
        check(last == null || last.checkstate == 2, "A video for this topic is submitted already");
        String id = String.valueOf(req.get("upload_id"));
        File upload = new File(System.getProperty("upload.store", "target/uploads"), u.uid + "_" + id);
        check(id.matches("[1-9]\\d{0,17}") && upload.isFile() && !usedUploads.contains(upload.getName()), "Unknown upload id");
        usedUploads.add(upload.getName());
        Video v = new Video();
        v.vid = nextId++;
        v.aid = a.aid;
        v.ecid = ecid;
        v.uploadId = Long.parseLong(id);
        v.duration = duration(upload);
        v.creatime = fmt(now);
        db.videos.add(v);
        return ok("The video was submitted");
    }

    private Map<String, Object> condition(User u) {
        Set<String> years = new TreeSet<>(Comparator.reverseOrder());
        years.add(fmt(System.currentTimeMillis()).substring(0, 4));
        Set<String> subjects = new LinkedHashSet<>();
        db.subjects.forEach(s -> subjects.add(s.subject));
        for (Application a : db.applications) {
            Examinee e = find(db.examinees, x -> x.eid == a.eid);
            if (e != null && u != null && e.uid == u.uid) {
                years.add(a.applytime.substring(0, 4));
            }
        }
        return data(map("year", new ArrayList<>(years), "score", new ArrayList<>(db.score),
                "subject", new ArrayList<>(subjects)));
    }

    private Map<String, Object> history(User u, Http req) {
        Examinee e = examinee(u, req.get("eid"));
        String subject = req.get("subject"), year = req.get("year");
        Integer score = optInt(req.get("score"));
        List<Object> list = new ArrayList<>();
        for (Application a : db.applications) {
            Subject s = find(db.subjects, x -> x.sid == a.sid);
            if (a.eid == e.eid && (subject == null || subject.equals(s.subject))
                    && (year == null || a.applytime.startsWith(year)) && (score == null || score < 0 || score == a.score)) {
                Level l = level(a.lid);
                list.add(map("sid", str(a.sid), "lid", str(a.lid), "title", s.title, "applytime", a.applytime, "tnum", a.tnum,
                        "levelname", l.levelname, "score", db.score.get(a.score), "comment", s(a.comment),
                        "compose", s(a.compose), "cert", s(a.cert), "subject", s.subject,
                        "applyinfo", l.levelname + ", ticket " + a.tnum));
            }
        }
        return data(list);
    }

    /**
     * Picks the seeded point nearest in squared degrees and returns only its city, so the reply
     * lacks address fields that Baidu's reverse geocoder fills in, such as formatted_address and
     * province.
     */
    private Map<String, Object> geocode(String location) {
        String[] ll = location == null ? new String[0] : location.split(",");
        if (ll.length != 2 || !ll[0].trim().matches("-?[\\d.]+") || !ll[1].trim().matches("-?[\\d.]+")) {
            return map("status", 2, "message", "Parameter error: location");
        }
        double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
        Geo best = null;
        for (Geo g : db.geo) {
            if (best == null || sq(g.lat - lat) + sq(g.lng - lng) < sq(best.lat - lat) + sq(best.lng - lng)) {
                best = g;
            }
        }
        return map("status", 0, "result", map("location", map("lat", lat, "lng", lng), "addressComponent", map("city", best.city)));
    }

    // ---- lookups, each failing with a readable message

    private User user(Http req) {
        Long uid = sessions.get(String.valueOf(req.get("PHPSESSID")));
        check(uid != null, "Please log in first");
        return find(db.users, u -> u.uid == uid);
    }

    private User byPhone(String phone) {
        return find(db.users, u -> phone.equals(u.phone));
    }

    private User byEmail(String email) {
        return find(db.users, u -> email.equalsIgnoreCase(s(u.email)));
    }

    private User byAccount(String name) {
        User u = byPhone(name);
        return u != null ? u : byEmail(name);
    }

    private Examinee examinee(User u, String eid) {
        int id = num(eid, "examinee");
        Examinee e = find(db.examinees, x -> x.eid == id);
        check(e != null, "No such examinee");
        check(e.uid == u.uid, "This examinee belongs to another account");
        return e;
    }

    private Application application(User u, String aid) {
        int id = num(aid, "application");
        Application a = find(db.applications, x -> x.aid == id);
        check(a != null, "No such application");
        examinee(u, str(a.eid));
        return a;
    }

    private Order order(User u, String oid) {
        int id = num(oid, "order");
        Order o = find(db.orders, x -> x.oid == id);
        check(o != null && o.uid == u.uid, "No such order");
        return o;
    }

    private Subject subject(String sid) {
        int id = num(sid, "subject");
        Subject s = find(db.subjects, x -> x.sid == id);
        check(s != null, "No such subject");
        return s;
    }

    private Level level(int lid) {
        for (Subject s : db.subjects) {
            Level l = find(s.levels, x -> x.lid == lid);
            if (l != null) {
                return l;
            }
        }
        throw new Fail(ERROR, "No such level");
    }

    private Video latest(int aid, int ecid) {
        Video last = null;
        for (Video v : db.videos) {
            if (v.aid == aid && v.ecid == ecid && (last == null || v.vid > last.vid)) {
                last = v;
            }
        }
        return last;
    }

    // ---- accounts

    private User newUser(String phone, String email, String password, boolean active) {
        User u = new User();
        u.uid = nextId++;
        u.phone = phone;
        u.email = email;
        u.password = password;
        u.active = active;
        u.nickname = phone.isEmpty() ? email.substring(0, email.indexOf('@')) : phone;
        db.users.add(u);
        return u;
    }

    private String login(User u) {
        String session = token();
        sessions.put(session, u.uid);
        return session;
    }

    private void useCode(String phone, String code) {
        check(code != null && code.equals(codes.get(phone)), "Wrong verification code");
        codes.remove(phone);
    }

    private void sendActivation(User u) {
        String link = link("activate", () -> {
            u.active = true;
            return "The account " + u.email + " is activated.";
        });
        send(u.email, "activation", "Open this link to activate your account: " + link, link);
    }

    private String link(String path, Supplier<String> action) {
        String token = token();
        links.put(token, action);
        return BASE_URL + path + "?token=" + token;
    }

    private void send(String to, String kind, String text, String link) {
        outbox.add(new Mail(to, kind, text, link));
    }

    private String store(String name, byte[] bytes) {
        files.put(name, bytes);
        return fileUrl(name);
    }

    // ---- small helpers

    private String token() {
        return new BigInteger(130, random).toString(32);
    }

    private static void check(boolean ok, String msg) {
        if (!ok) {
            throw new Fail(ERROR, msg);
        }
    }

    private static String need(Http req, String key, String msg) {
        String v = req.get(key);
        check(v != null, msg);
        return v;
    }

    private static String phone(String phone) {
        check(phone != null && phone.matches("\\d{11}"), "Enter an 11-digit phone number");
        return phone;
    }

    private static String email(String email) {
        check(email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "Enter a valid e-mail address");
        return email;
    }

    private static String password(Http req, String key, String repeat) {
        String p = req.params.get(key);
        check(p != null && !p.isEmpty(), "Enter a password");
        check(repeat == null || p.equals(req.params.get(repeat)), "The two passwords differ");
        return p;
    }

    private static String date(String day) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            return f.format(f.parse(day));
        } catch (ParseException e) {
            throw new Fail(ERROR, "Enter the date as yyyy-MM-dd");
        }
    }

    private static int num(String s, String what) {
        check(s != null && s.matches("-?\\d{1,9}"), "Invalid " + what + " id");
        return Integer.parseInt(s);
    }

    private static Integer optInt(String s) {
        return s == null || !s.matches("-?\\d{1,9}") ? null : Integer.valueOf(s);
    }

    private static int pageNum(Http req) {
        Integer p = optInt(req.get("pagenum"));
        return p == null || p < 1 ? 1 : p;
    }

    private static <T> List<T> page(List<T> list, Http req) {
        int from = (int) Math.min(list.size(), (pageNum(req) - 1L) * PAGE);
        return list.subList(from, Math.min(list.size(), from + PAGE));
    }

    private static <T> T find(List<T> list, Predicate<T> p) {
        for (T t : list) {
            if (p.test(t)) {
                return t;
            }
        }
        return null;
    }

    private String title(int sid, int lid) {
        return find(db.subjects, s -> s.sid == sid).title + ", " + level(lid).levelname;
    }

    private static String ticket(Application a) {
        return String.format("%02d%03d%06d", a.sid, a.lid % 1000, a.aid);
    }

    private static String fileUrl(String name) {
        return name == null || name.startsWith("http") ? name : BASE_URL + "files/" + name;
    }

    private String time(String spec) {
        return spec != null && spec.matches("-?\\d+") ? fmt(seededAt + Long.parseLong(spec) * DAY) : spec;
    }

    private static String fmt(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** The play length m:ss read from an MP4's movie header, or 0:00. */
    private static String duration(File f) {
        try {
            byte[] b = Files.readAllBytes(f.toPath());
            int i = new String(b, StandardCharsets.ISO_8859_1).indexOf("mvhd");
            if (i >= 0) {
                ByteBuffer buf = ByteBuffer.wrap(b);
                boolean v1 = b[i + 4] == 1;
                long scale = buf.getInt(i + (v1 ? 24 : 16)) & 0xffffffffL;
                long length = v1 ? buf.getLong(i + 28) : buf.getInt(i + 20) & 0xffffffffL;
                if (scale > 0) {
                    long sec = length / scale;
                    return sec / 60 + ":" + String.format("%02d", sec % 60);
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("No MP4 header in " + f);
        }
        return "0:00";
    }

    private static double sq(double d) {
        return d * d;
    }

    private static String str(long n) {
        return String.valueOf(n);
    }

    private static String s(String v) {
        return v == null ? "" : v;
    }

    private static String or(String v, String old) {
        return v != null ? v : old;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> data(Object datas) {
        return ok("OK", "datas", datas);
    }

    private static <T> List<Object> rows(List<T> items, Predicate<T> keep, Function<T, Object> row) {
        List<Object> list = new ArrayList<>();
        for (T t : items) {
            if (keep.test(t)) {
                list.add(row.apply(t));
            }
        }
        return list;
    }

    private Object newsRow(Doc n) {
        return map("nid", str(n.id), "title", n.title, "time", n.time);
    }

    private Object video(Video v) {
        return map("ecid", str(v.ecid), "checkstate", str(v.checkstate), "duration", v.duration, "creatime", v.creatime,
                "vid", str(v.vid), "isvalid", "1");
    }

    private Examinee examineeOf(Application a) {
        return find(db.examinees, x -> x.eid == a.eid);
    }

    private static Map<String, Object> ok(String msg, Object... payload) {
        Map<String, Object> m = map(STATUS, OK, MSG, msg);
        m.putAll(map(payload));
        return m;
    }
}
