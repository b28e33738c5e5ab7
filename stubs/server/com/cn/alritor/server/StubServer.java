// Stand-in for the app's backend (endpoints, image service, SMS gateway, geocoder, version check), which can't be had.
package com.cn.alritor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, which can't be had: the app's endpoints under
 * {@code /alritor_app/<name>} (members, tickets, collects, feedback, wanted tickets, groups, the
 * version check {@code update_banben}), the image service under {@code /alritor_imageservice/},
 * the SMS gateway ({@code /sms}: POST name, pwd, content, mobile, type sends; GET ?mobile= lists
 * what a number received) and the geocoder ({@code /maps/api/geocode/json?latlng=LAT,LNG}).
 * Data is kept in memory, starting from
 * {@code stubs/server/seed.json} (setting alritor.seed); every answer is computed from it.
 * Run alone from the project root: {@code java -cp <classes> com.cn.alritor.server.StubServer 8080}.
 */
public class StubServer implements HttpHandler {
    private static final String[] MEMBER = {"username", "sex", "phone", "password", "Trueusername", "Companyname",
            "Companyaddress", "registerdate", "checkdate", "loginleftdate", "operationdate", "state", "id",
            "publicity", "userexplain", "photourl", "longitude", "latitude"};
    private static final String[] TICKET = {"phone", "duedate", "bank", "money", "linkman", "bankpoce",
            "supportersid", "type", "issuetime", "username", "checkedout", "zhangshu", "piaonum"};
    private static final String[] TICKET_XY = {"phone", "duedate", "bank", "money", "linkman", "bankpoce",
            "supportersid", "type", "issuetime", "username", "checkedout", "zhangshu", "piaonum", "jingdu", "weidu"};
    private static final String[] TICKET_ID = {"phone", "duedate", "bank", "money", "linkman", "supportersid", "type",
            "remark", "endorsement", "bankpoce", "issuetime", "username", "checkedout", "piaonum", "zhangshu"};
    private static final String[] COLLECT = {"phone", "duedate", "bank", "money", "linkman", "supportersid", "type",
            "bankpoce", "issuetime", "piaonum", "zhangshu"};
    /** The 16 values of an insert_supporters row, in the order the app sends them. */
    private static final String[] INSERT = {"bankpoce", "bank", "type", "money", "duedate", "endorsement", "linkman",
            "phone", "remark", "supportersid", "username", "issuetime", "piaonum", "zhangshu", "jingdu", "weidu"};

    private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    /** update_banben's answer: latest version and its download address (seeded; tests may set them). */
    public volatile String latestVersion = "", updateUrl = "";
    /** The SMS gateway's account, and how many invitation SMS one sender may send a day (seeded). */
    public volatile String smsName = "", smsPwd = "";
    public volatile int noteLimit = 5;
    private HttpServer http;

    /** Starts a server on 127.0.0.1 (port 0 = a free port) loaded with the seed. */
    public static StubServer start(int port) {
        StubServer s = new StubServer();
        s.reset();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        s.http.setExecutor(pool);
        s.http.createContext("/", s);
        s.http.start();
        return s;
    }

    public static void main(String[] a) {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println("stand-in server on " + s.url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The live rows of a table: members, supporters, collect, suggest, thisticket, groupinfo, sms, push, friends. */
    public synchronized List<Map<String, String>> table(String name) {
        List<Map<String, String>> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<Map<String, String>>();
            tables.put(name, t);
        }
        return t;
    }

    /** Reloads the seed and forgets everything else. */
    @SuppressWarnings("unchecked")
    public synchronized void reset() {
        tables.clear();
        images.clear();
        Map<String, Object> seed;
        try {
            seed = (Map<String, Object>) Json.parse(readSeed());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (!(e.getValue() instanceof List)) continue;
            for (Object o : (List<Object>) e.getValue()) {
                Map<String, String> r = new LinkedHashMap<String, String>();
                for (Map.Entry<String, Object> f : ((Map<String, Object>) o).entrySet())
                    r.put(f.getKey(), f.getValue() == null ? "" : f.getValue().toString());
                table(e.getKey()).add(r);
            }
        }
        Map<String, Object> sms = (Map<String, Object>) seed.get("sms");
        smsName = (String) sms.get("name");
        smsPwd = (String) sms.get("pwd");
        noteLimit = Integer.parseInt((String) sms.get("daily_invitations"));
        Map<String, Object> version = (Map<String, Object>) seed.get("version");
        latestVersion = (String) version.get("banben");
        updateUrl = (String) version.get("updata");
    }

    private static String readSeed() throws IOException {
        InputStream in = new FileInputStream(System.getProperty("alritor.seed", "stubs/server/seed.json"));
        try {
            return new String(readAll(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        Object out;
        try {
            Map<String, String> p = params(ex);
            synchronized (this) {
                if (path.startsWith("/alritor_app/")) {
                    out = app(path.substring(13).replaceAll("^/+", ""), p);
                } else if (path.equals("/alritor_imageservice/Photoyasuo")) {
                    out = upload(p.get("photo"), p.get("username"));
                } else if (path.startsWith("/alritor_imageservice/image/") && path.endsWith(".jpg")) {
                    out = images.get(path.substring(28, path.length() - 4));
                } else if (path.startsWith("/alritor_imageservice/reduceimage/") && path.endsWith(".jpg")) {
                    out = reduce(images.get(path.substring(34, path.length() - 4)));
                } else if (path.equals("/sms")) {
                    out = "GET".equals(ex.getRequestMethod()) ? inbox(p.get("mobile"))
                            : sms(p.get("name"), p.get("pwd"), p.get("content"), p.get("mobile"), p.get("name"));
                } else if (path.equals("/maps/api/geocode/json")) {
                    out = geocode(p.get("latlng"));
                } else {
                    out = null;
                }
            }
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e);
        }
        String type = "application/json;charset=UTF-8";
        byte[] body;
        if (out == null) {
            code = 404;
            type = "text/plain;charset=UTF-8";
            body = "not found".getBytes("UTF-8");
        } else if (out instanceof byte[]) {
            type = "image/jpeg";
            body = (byte[]) out;
        } else if (out instanceof String) {
            type = "text/plain;charset=UTF-8";
            body = ((String) out).getBytes("UTF-8");
        } else {
            body = Json.write(out).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** One endpoint of the app's backend; null when there is no such endpoint. */
    private Object app(String name, Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        Map<String, String> m;
        int n = 0;
        if ("login".equals(name)) {
            m = find("members", "username", p.get("username"));
            if (m != null && m.get("password").equals(p.get("password")) && "1".equals(m.get("registerstate"))) {
                m.put("channelId", p.get("channelId"));
                m.put("loginleftdate", now());
                rows.add(member(m));
            }
            return data(rows);
        } else if ("registeruser".equals(name)) {
            if (p.get("username").length() == 0 || find("members", "username", p.get("username")) != null) return data("0");
            table("members").add(row("username", p.get("username"), "password", p.get("password"),
                    "Trueusername", p.get("trueusername"), "phone", p.get("phone"), "Companyname", p.get("companyname"),
                    "Companyaddress", p.get("companyaddress"), "channelId", p.get("channelId"), "sex", p.get("sex"),
                    "publicity", p.get("publicity"), "userexplain", p.get("userexplain"), "state", or(p.get("state"), "0"),
                    "registerstate", or(p.get("REGISTERSTATE"), "0"), "id", or(p.get("id"), "userinfo" + table("members").size()),
                    "registerdate", now(), "checkdate", "", "loginleftdate", "", "operationdate", "",
                    "push_statr_supporters", "1", "longitude", "0.0", "latitude", "0.0", "area", ""));
            return data("1");
        } else if ("Select_userifo_phone".equals(name)) {
            return data(pick(where("members", "phone", p.get("phone")), "phone", "username", "Trueusername"));
        } else if ("select_userinfo_username".equals(name)) {
            for (Map<String, String> r : where("members", "username", p.get("username"))) rows.add(member(r));
            return data(rows);
        } else if ("select_userinfo_truename".equals(name)) {
            for (Map<String, String> r : where("members", "username", p.get("username")))
                rows.add(row("trueusername", r.get("Trueusername"), "phone", r.get("phone")));
            return data(rows);
        } else if ("select_userinfo".equals(name)) {
            return data(pick(where("members", "registerstate", "1"), "phone", "sex", "username", "Trueusername", "registerdate"));
        } else if ("delete_userinfo_username".equals(name)) {
            return data(remove("members", "username", p.get("username"), null, null) > 0 ? "1" : "0");
        } else if ("update_mydata".equals(name)) {
            m = find("members", "username", p.get("name"));
            if (m == null) return data("0");
            String[] keys = {"truename", "Trueusername", "phone", "phone", "company", "Companyaddress",
                    "companyname", "Companyname", "sex", "sex", "publicity", "publicity", "shuoming", "userexplain"};
            for (int k = 0; k < keys.length; k += 2) if (p.containsKey(keys[k])) m.put(keys[k + 1], p.get(keys[k]));
            if (p.get("password").length() > 0) m.put("password", p.get("password"));
            return data("1");
        } else if ("uptate_phone_password".equals(name)) {
            for (Map<String, String> r : where("members", "phone", p.get("phone"))) {
                r.put("password", p.get("password"));
                n++;
            }
            return data("" + n);
        } else if ("select_register".equals(name)) {
            return data(pick(where("members", "registerstate", "0"), "username", "Trueusername", "phone",
                    "Companyaddress", "Companyname", "sex", "registerdate", "id"));
        } else if ("update_register".equals(name)) {
            m = find("members", "id", p.get("id"));
            if (m != null) m.put("registerstate", "1");
            return data(m != null ? "1" : "0");
        } else if ("delete_register".equals(name)) {
            return data(remove("members", "id", p.get("id"), "registerstate", "0") > 0 ? "1" : "0");
        } else if ("update_register_checkdate".equals(name)) {
            m = find("members", "id", p.get("id"));
            if (m != null) m.put("checkdate", p.get("checkdate"));
            return data(m != null ? "1" : "0");
        } else if ("select_userstate".equals(name)) {
            return data(pick(where("members", "username", p.get("username")), "state"));
        } else if ("operation_itme".equals(name)) {
            for (Map<String, String> r : where("members", "username", p.get("username"))) {
                r.put("operationdate", now());
                n++;
            }
            return data("" + n);
        } else if ("uptate_userinfo".equals(name)) {
            m = find("members", "username", p.get("username"));
            if (m == null) return data("0");
            m.put("longitude", coord(p.get("longitude")));
            m.put("latitude", coord(p.get("latitude")));
            m.put("area", p.get("area"));
            return data("1");
        } else if ("Select_supporters_push_statr".equals(name)) {
            return data(pick(where("members", "username", p.get("username")), "push_statr_supporters"));
        } else if ("push_statr_supporters_one".equals(name) || "push_statr_supporters_zero".equals(name)) {
            if (p.get("channelid").length() > 0) {
                for (Map<String, String> r : where("members", "channelId", p.get("channelid"))) {
                    r.put("push_statr_supporters", name.endsWith("one") ? "1" : "0");
                    n++;
                }
            }
            return data("" + n);
        } else if ("login_get_hxid".equals(name)) {
            m = find("members", "username", p.get("name"));
            return data(m == null ? "" : m.get("username"));
        } else if ("tianjiahaoyou".equals(name)) {
            if (p.get("username").length() == 0 || p.get("friendusername").length() == 0) return row("bendi", "0");
            table("friends").add(row("username", p.get("username"), "userphone", p.get("userphone"),
                    "friendusername", p.get("friendusername"), "friendphone", p.get("friendphone")));
            return row("bendi", "1");
        } else if ("insert_supporters".equals(name)) {
            for (String line : p.get("data").split("fengefu")) {
                String[] v = line.trim().replaceAll("^\"|\"$", "").split("\",\"", -1);
                if (v.length != INSERT.length) return data("0");
                m = new LinkedHashMap<String, String>();
                for (int k = 0; k < v.length; k++) m.put(INSERT[k], v[k]);
                if (!m.get("issuetime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) m.put("issuetime", now());
                m.put("jingdu", coord(m.get("jingdu")));
                m.put("weidu", coord(m.get("weidu")));
                m.put("checkedout", "0");
                m.put("channelId", p.get("channelId"));
                rows.add(m);
            }
            table("supporters").addAll(rows);
            return data("1");
        } else if ("insert_supporters_push".equals(name)) {
            String text = p.get("bankname") + " " + p.get("money") + "万 " + p.get("dudate") + " 共" + p.get("zhangshu") + "条";
            for (Map<String, String> r : where("members", "push_statr_supporters", "1"))
                table("push").add(row("username", r.get("username"), "channelId", r.get("channelId"), "content", text, "time", now()));
            return data("1");
        } else if ("select_supporters_quantity".equals(name)) {
            rows.add(row("a", "" + table("supporters").size()));
            return data(rows);
        } else if ("select_supporters".equals(name)) {
            List<Map<String, String>> all = newest(table("supporters"));
            int from = Math.min(num(p.get("currentPage"), 0), all.size());
            return data(pick(all.subList(from, Math.min(all.size(), from + num(p.get("maxnum"), 10))), TICKET_XY));
        } else if ("select_supporters_ID".equals(name)) {
            return data(pick(where("supporters", "supportersid", p.get("ID")), TICKET_ID));
        } else if ("genggaijingweidu".equals(name)) {
            Map<String, String> who = find("members", "username", p.get("username"));
            m = find("supporters", "supportersid", p.get("supportersid"));
            if (who == null || m == null) return data("0");
            m.put("jingdu", who.get("longitude"));
            m.put("weidu", who.get("latitude"));
            return data("1");
        } else if ("screen_Invoice".equals(name)) {
            List<String> banks = Arrays.asList(p.get("check_statr").split(","));
            String type = p.get("type"), min = p.get("min_money"), max = p.get("max_money");
            String start = p.get("start_data"), over = p.get("over_data"), endorsement = p.get("endorsement");
            for (Map<String, String> r : newest(table("supporters"))) {
                double money = dbl(r.get("money"));
                boolean dated = r.get("duedate").matches("\\d{4}-\\d\\d-\\d\\d");
                if (p.get("check_statr").length() > 0 && !banks.contains(r.get("bankpoce"))) continue;
                if (type.length() > 0 && !type.equals(r.get("type"))) continue;
                if (min.length() > 0 && !(money >= dbl(min))) continue;
                if (max.length() > 0 && !(money <= dbl(max))) continue;
                if (start.length() > 0 && !(dated && r.get("duedate").compareTo(start) >= 0)) continue;
                if (over.length() > 0 && !(dated && r.get("duedate").compareTo(over) <= 0)) continue;
                if (endorsement.length() > 0 && !endorsement.equals(r.get("endorsement"))) continue;
                rows.add(r);
            }
            Map<String, Object> reply = data(pick(rows, TICKET));
            reply.put("zuobiao", pick(table("members"), "username", "longitude", "latitude"));
            return reply;
        } else if ("Update_supporters_checkeout".equals(name)) {
            m = find("supporters", "supportersid", p.get("supportersid"));
            if (m != null) m.put("checkedout", p.get("checkedout"));
            return data(m != null ? "1" : "0");
        } else if ("delete_supporters_id".equals(name)) {
            return data(remove("supporters", "supportersid", p.get("ID"), null, null) > 0 ? "1" : "0");
        } else if ("Delete_piao_Collect_id".equals(name)) {
            return data("" + remove("collect", "supportersid", p.get("ID"), null, null));
        } else if ("select_chupiao_username".equals(name)) {
            return data(pick(newest(where("supporters", "username", p.get("username"))), TICKET_XY));
        } else if ("insert_collect".equals(name)) {
            String issuetime = p.get("issuetime").length() >= 16 ? p.get("issuetime") : now();
            table("collect").add(row("bankpoce", p.get("Bankpoce"), "bank", p.get("Bank"), "type", p.get("Type"),
                    "money", p.get("Money"), "duedate", p.get("Dudate"), "endorsement", p.get("Endorsement"),
                    "linkman", p.get("Linkman"), "phone", p.get("PHONE"), "remark", p.get("Remark"),
                    "supportersid", p.get("Supportersid"), "username", p.get("username"), "issuetime", issuetime,
                    "piaonum", p.get("piaonum"), "zhangshu", p.get("zhangshu")));
            return data("1");
        } else if ("select_collect_id".equals(name)) {
            for (Map<String, String> r : where("collect", "supportersid", p.get("ID")))
                if (r.get("username").equals(p.get("username"))) rows.add(r);
            return data(pick(rows, COLLECT));
        } else if ("delete_collect_id".equals(name)) {
            return data("" + remove("collect", "supportersid", p.get("ID"), "username", p.get("username")));
        } else if ("select_collect_name".equals(name)) {
            return data(pick(where("collect", "username", p.get("username")), COLLECT));
        } else if ("insert_suggest".equals(name)) {
            if (p.get("suggest").trim().length() == 0) return data("-1");
            String issuetime = p.get("issuetime").length() >= 19 ? p.get("issuetime") : now();
            table("suggest").add(row("username", p.get("username"), "suggest", p.get("suggest"), "issuetime", issuetime,
                    "phone", p.get("phone"), "suggestid", or(p.get("suggestid"), "suggest" + table("suggest").size())));
            return data("1");
        } else if ("select_suggest".equals(name)) {
            return data(pick(table("suggest"), "username", "suggest", "issuetime", "phone", "suggestid"));
        } else if ("delete_suggest_id".equals(name)) {
            return data(remove("suggest", "suggestid", p.get("id"), null, null) > 0 ? "1" : "0");
        } else if ("select_shoupiao_name".equals(name)) {
            return data(pick(where("thisticket", "username", p.get("username")), "phone", "thisticketiid", "linkman",
                    "synopsis", "issuetime"));
        } else if ("delete_thisticketi".equals(name)) {
            return data(remove("thisticket", "thisticketiid", p.get("id"), null, null) > 0 ? "1" : "0");
        } else if ("insert_groupinfo_data".equals(name)) {
            table("groupinfo").add(row("groupid", p.get("groupid"), "summary", p.get("summary"), "rule", p.get("rule"),
                    "groupmaster", p.get("groupmaster")));
            return data("1");
        } else if ("Select_groupinfo_master".equals(name)) {
            List<String> ids = new ArrayList<String>();
            for (Map<String, String> r : where("groupinfo", "groupmaster", p.get("groupmaster"))) ids.add(r.get("groupid"));
            return data(ids);
        } else if ("update_groupinfo_rule".equals(name) || "update_groupinfo_summary".equals(name)) {
            String key = name.substring(name.lastIndexOf('_') + 1);
            m = find("groupinfo", "groupid", p.get("groupid"));
            if (m != null) m.put(key, p.get(key));
            return data(m != null ? "1" : "0");
        } else if ("sendmessage_note".equals(name)) {
            String sender = p.get("name"), today = now().substring(0, 10);
            for (Map<String, String> r : where("sms", "sender", sender)) if (r.get("sendtime").startsWith(today)) n++;
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            if (n >= noteLimit) {
                reply.put("data", 0);
                reply.put("note", 0);
            } else {
                String sent = sms(smsName, smsPwd, sender + "邀请您使用票源交易平台，下载地址：" + updateUrl, p.get("phone"), sender);
                reply.put("data", sent.startsWith("0") ? 1 : 0);
                reply.put("note", 1);
            }
            return reply;
        } else if ("update_banben".equals(name)) {
            return row("banben", latestVersion, "updata", updateUrl);
        }
        return null;
    }

    /** The SMS gateway: "0,..." when sent (kept for the number), else an error code. */
    private String sms(String name, String pwd, String content, String mobile, String sender) {
        if (!smsName.equals(name) || !smsPwd.equals(pwd)) return "1,账号或密码错误";
        if (mobile.trim().length() == 0) return "2,手机号码为空";
        if (content.length() == 0) return "3,短信内容为空";
        table("sms").add(row("mobile", mobile.trim(), "content", content, "sendtime", now(), "sender", sender));
        return "0," + table("sms").size() + ",提交成功";
    }

    /** What a number received, one message a line, as its phone shows them. */
    private String inbox(String mobile) {
        StringBuilder b = new StringBuilder();
        for (Map<String, String> r : where("sms", "mobile", mobile)) b.append(r.get("sendtime")).append("  ").append(r.get("content")).append('\n');
        return b.toString();
    }

    /** Reverse geocoding stand-in: address components whose names are made from the coordinates. */
    private Object geocode(String latlng) {
        // Only latlng is read: unlike Google's geocoding service, no API key is needed, and a
        // language or result_type parameter changes nothing.
        String[] v = latlng.split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(v[0]);
            lng = Double.parseDouble(v[1]);
        } catch (RuntimeException e) {
            Map<String, Object> bad = new LinkedHashMap<String, Object>();
            bad.put("status", "INVALID_REQUEST");
            bad.put("results", new ArrayList<Object>());
            return bad;
        }
        // Google names the real places at the point; here every name is built from digits of the
        // coordinates, and the country is always 中国. For 31.2304,121.4737 the parts are
        // street_number 473号 (121473 % 1000), route 纬23路 (3123 % 100), sublocality 经47区 (12147 %
        // 100), locality 经121纬31市 (floors), and province 经120纬30省 (floor(121.47 / 5) = 24 and
        // floor(31.23 / 5) = 6, each times 5).
        String[][] parts = {
                {((int) (Math.abs(lng) * 1000) % 1000) + "号", "street_number"},
                {"纬" + ((int) (Math.abs(lat) * 100) % 100) + "路", "route"},
                {"经" + ((int) (Math.abs(lng) * 100) % 100) + "区", "sublocality"},
                {"经" + (int) Math.floor(lng) + "纬" + (int) Math.floor(lat) + "市", "locality"},
                {"经" + 5 * (int) Math.floor(lng / 5) + "纬" + 5 * (int) Math.floor(lat / 5) + "省", "administrative_area_level_1"},
                {"中国", "country"}};
        List<Object> comps = new ArrayList<Object>();
        for (String[] c : parts) {
            Map<String, Object> comp = new LinkedHashMap<String, Object>();
            comp.put("long_name", c[0]);
            comp.put("short_name", c[0]);
            comp.put("types", Collections.singletonList(c[1]));
            comps.add(comp);
        }
        // Google usually sends several results, each also carrying formatted_address, geometry and
        // place_id; this stub always sends one result that holds only address_components.
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("address_components", comps);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("status", "OK");
        reply.put("results", Collections.singletonList(result));
        return reply;
    }

    /** Photoyasuo: stores a Base64 JPEG under its name; {"data":"1"}, "0" when it is no image. */
    private Object upload(String photo, String name) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(photo.replace(' ', '+'));
            if (name.length() == 0 || ImageIO.read(new ByteArrayInputStream(b)) == null) return data("0");
            images.put(name, b);
            return data("1");
        } catch (IllegalArgumentException e) {
            return data("0");
        } catch (IOException e) {
            return data("0");
        }
    }

    /** A copy scaled down to at most 200 pixels a side, as JPEG; null when there is no image. */
    private static byte[] reduce(byte[] jpeg) {
        if (jpeg == null) return null;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
            double f = Math.min(1, 200.0 / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) (img.getWidth() * f)), h = Math.max(1, (int) (img.getHeight() * f));
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            small.createGraphics().drawImage(img, 0, 0, w, h, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Map<String, String> member(Map<String, String> m) {
        Map<String, String> r = pick(Collections.singletonList(m), MEMBER).get(0);
        r.put("photourl", url() + "/alritor_imageservice/image/" + m.get("username") + ".jpg");
        return r;
    }

    private Map<String, String> find(String table, String key, String value) {
        List<Map<String, String>> l = where(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private List<Map<String, String>> where(String table, String key, String value) {
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : table(table)) if (value.equals(r.get(key))) l.add(r);
        return l;
    }

    /** Removes the rows whose key equals value (and key2 equals value2, when key2 is given); the count. */
    private int remove(String table, String key, String value, String key2, String value2) {
        int n = 0;
        for (Iterator<Map<String, String>> it = table(table).iterator(); it.hasNext(); ) {
            Map<String, String> r = it.next();
            if (value.equals(r.get(key)) && (key2 == null || value2.equals(r.get(key2)))) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    /** Newest first by issuetime; rows of the same time, the later stored first. */
    private static List<Map<String, String>> newest(List<Map<String, String>> rows) {
        List<Map<String, String>> l = new ArrayList<Map<String, String>>(rows);
        Collections.reverse(l);
        Collections.sort(l, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> a, Map<String, String> b) {
                return b.get("issuetime").compareTo(a.get("issuetime"));
            }
        });
        return l;
    }

    private static List<Map<String, String>> pick(List<Map<String, String>> rows, String... keys) {
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : rows) {
            Map<String, String> o = new LinkedHashMap<String, String>();
            for (String k : keys) o.put(k, r.get(k) == null ? "" : r.get(k));
            l.add(o);
        }
        return l;
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<String, String>();
        for (int k = 0; k < kv.length; k += 2) r.put(kv[k], kv[k + 1]);
        return r;
    }

    private static Map<String, Object> data(Object v) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("data", v);
        return r;
    }

    private static String or(String v, String fallback) {
        return v.length() == 0 ? fallback : v;
    }

    private static int num(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double dbl(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** A coordinate as text, "0.0" when unknown. */
    private static String coord(String v) {
        double d = dbl(v);
        return Double.isNaN(d) || d == 0 ? "0.0" : v.trim();
    }

    /** Server time, yyyy-MM-dd HH:mm:ss (new Date(), not System.currentTimeMillis, which Robolectric fakes). */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Query-string and form-encoded UTF-8 body parameters; a missing one reads as "". */
    @SuppressWarnings("serial")
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>() {
            public String get(Object k) {
                String v = super.get(k);
                return v == null ? "" : v;
            }
        };
        String body = new String(readAll(ex.getRequestBody()), "UTF-8");
        for (String s : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            if (s == null) continue;
            for (String kv : s.split("&")) {
                if (kv.length() == 0) continue;
                int e = kv.indexOf('=');
                String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8");
                p.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
