/*
 * Stand-in for the app's backend, written from the app's calls: the in-memory state (seeded from seed.json)
 * and the endpoints, with the pages that the app shows in WebViews.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * In-memory backend that answers the app's API calls and builds the HTML pages it opens in
 * WebViews. A request enters call(), which passes "module/action" to dispatch(); each case either
 * returns an ok() reply with status 1 or throws Fail, which call() turns into status 0 with the
 * message. All state lives in the lists and maps below, built from the seed and changed in place
 * by the endpoints. Every entry method except the constructor is synchronized, so each request,
 * page build and read of the codes or uploads runs under this instance's lock.
 */
class Backend {

    /**
     * Rows per page for every list answered through page(); the app asks for further pages with
     * the "p" parameter.
     */
    static final int PAGE_SIZE = 5;

    /**
     * A file part of a multipart request, keyed by its form field name in the files map; only
     * changeInfo reads one, under "value".
     */
    static class Upload {
        final String filename;
        final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** An app-level error: HTTP 200 with status 0 and this message. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    private final String host;
    /**
     * Kept whole because hot cities, regions, cargo types, broadcasts, articles and the version
     * are read from it on every request, and setVersion() writes into it.
     */
    private final JSONObject seed;
    /**
     * Built once from the seed arrays; endpoints edit these objects in place (passwords, images)
     * and append to users and comments, so changes last until the process ends.
     */
    private final List<JSONObject> companies, routes, vehicles, users, comments;
    /**
     * Orders, messages and suggestions start empty and exist only in memory; ids for orders and
     * messages come from next().
     */
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private final List<JSONObject> messages = new ArrayList<JSONObject>();
    private final List<JSONObject> suggestions = new ArrayList<JSONObject>();
    /**
     * Maps a login token to a user id; login() adds one entry for each successful login or
     * register, and user() resolves it on every call that needs a signed-in user.
     */
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    /**
     * Pending SMS codes keyed "register:" or "reset:" plus the phone, so a registration code
     * cannot be used for a reset or the other way round.
     */
    private final Map<String, String> codes = new HashMap<String, String>();
    /**
     * The newest code sent to each phone, whatever its purpose; it is only read through
     * lastCode().
     */
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    /**
     * Phones that passed modifypass; updatepass removes the phone again, so one verification
     * allows one password change.
     */
    private final Set<String> resetAllowed = new HashSet<String>();
    /**
     * Avatar bytes by generated file name, written by changeInfo and read back through upload().
     */
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /**
     * Per-kind id counters for next(); "user" starts at the highest seeded id, other kinds start
     * absent.
     */
    private final Map<String, Integer> seq = new HashMap<String, Integer>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Minute-precision format used both to stamp new records and to parse an order's planned time
     * in loaded(), so an order_time in another form never counts as loaded.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Missing seed arrays give empty lists through objects(), so a seed without, say, comments
     * still starts.
     */
    Backend(JSONObject seed, String host) {
        this.seed = seed;
        this.host = host;
        companies = objects(seed.getJSONArray("companies"));
        routes = objects(seed.getJSONArray("routes"));
        vehicles = objects(seed.getJSONArray("vehicles"));
        users = objects(seed.getJSONArray("users"));
        comments = objects(seed.getJSONArray("comments"));
        // Seeded avatar names become absolute URLs under the host's /img/ path; empty names and
        // names already starting with "http" are left as they are by image().
        for (JSONObject u : users) {
            u.put("img", image(u.getString("img")));
        }
        // Seeds the user counter with the largest seeded id so new users never reuse one: seeded
        // ids 1, 2 and 5 make the first registration get id 6.
        seq.put("user", maxId(users));
    }

    /**
     * Converts a fastjson array to a list of its objects; a null array gives an empty list.
     */
    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getJSONObject(i));
            }
        }
        return list;
    }

    /**
     * Largest "id" in the list, or 0 for an empty list; a row without an id counts as 0 through
     * getIntValue.
     */
    private static int maxId(List<JSONObject> list) {
        int max = 0;
        for (JSONObject o : list) {
            max = Math.max(max, o.getIntValue("id"));
        }
        return max;
    }

    /**
     * Increments and stores the counter for the kind: an absent kind yields 1, then 2, and so on,
     * so ids of each kind are unique for the life of the process.
     */
    private int next(String kind) {
        Integer n = seq.get(kind);
        int id = (n == null ? 0 : n) + 1;
        seq.put(kind, id);
        return id;
    }

    /**
     * Null when no code was ever requested for the phone.
     */
    synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    /**
     * Changes what the else/version endpoint returns from now on.
     */
    synchronized void setVersion(String version) {
        seed.put("version", version);
    }

    // ---------------------------------------------------------------- endpoints

    /** Answers /api/module/action (lower case, without .html), or null when there is no such endpoint. */
    synchronized JSONObject call(String module, String action, Map<String, String> p, Map<String, Upload> files) {
        // Under the lock, a Fail thrown anywhere in dispatch or its helpers becomes status 0 with
        // its message; an unknown endpoint passes null through so the caller can tell it apart
        // from an app-level error.
        try {
            return dispatch(module + "/" + action, p, files);
        } catch (Fail f) {
            // Any other exception is not caught here and leaves this method.
            return obj("status", 0, "message", f.getMessage());
        }
    }

    /**
     * Each case checks its parameters through req() and num(), resolves the signed-in user through
     * user() where needed, and either returns a reply from ok(), page() or found(), or throws
     * Fail; only the default case returns null.
     */
    private JSONObject dispatch(String endpoint, Map<String, String> p, Map<String, Upload> files) {
        switch (endpoint) {
            // The password is compared as a plain string; on success the user's push id is
            // replaced (with "" when jpush_id is absent) and a fresh token is issued, while
            // earlier tokens of the user stay in the map.
            case "userclient/userlogin": {
                JSONObject u = byPhone(req(p, "user_phone", "请输入手机号"));
                if (u == null) {
                    throw new Fail("该手机号尚未注册");
                }
                if (!u.getString("password").equals(req(p, "user_password", "请输入密码"))) {
                    throw new Fail("密码错误");
                }
                u.put("jpush", s(p.get("jpush_id")));
                return ok("登录成功", login(u));
            }
            case "userclient/noteverify":
            // One case serves both the registration code (noteverify) and the reset code
            // (changeverify); the suffix decides, and the phone must be 11 digits starting with 1.
            case "userclient/changeverify": {
                String phone = req(p, "user_phone", "请输入手机号");
                if (!phone.matches("1\\d{10}")) {
                    throw new Fail("手机号格式不正确");
                }
                boolean register = endpoint.endsWith("noteverify");
                // Registration needs an unknown phone and reset a known one, so each code can only
                // be sent for the matching situation.
                if (register && byPhone(phone) != null) {
                    throw new Fail("该手机号已注册");
                }
                if (!register && byPhone(phone) == null) {
                    throw new Fail("该手机号尚未注册");
                }
                // Six digits, zero-padded: a draw of 4217 becomes "004217". A new request replaces
                // the previous code under the same key.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put((register ? "register:" : "reset:") + phone, code);
                lastCodes.put(phone, code);
                // No SMS is sent; the code only appears on standard output and through lastCode().
                System.out.println("SMS code for " + phone + ": " + code);
                return ok("验证码已发送", null);
            }
            case "userclient/register": {
                String name = req(p, "user_name", "请输入用户名");
                String phone = req(p, "phone", "请输入手机号");
                // The code is checked before the password is required and before the duplicate
                // check, so a wrong code answers "验证码错误" even when other fields are missing.
                checkCode("register:" + phone, req(p, "input_verify", "请输入验证码"));
                String password = req(p, "password", "请输入密码");
                if (byPhone(phone) != null) {
                    throw new Fail("该手机号已注册");
                }
                // The code is removed only after every check has passed, so a failed attempt
                // leaves it usable for another try.
                codes.remove("register:" + phone);
                // New users start with sex and age 0 and no image, and are signed in at once
                // through login().
                JSONObject u = obj("id", next("user"), "phone", phone, "password", password, "name", name, "sex", 0,
                        "age", 0, "img", "", "jpush", s(p.get("jpush_id")));
                users.add(u);
                return ok("注册成功", login(u));
            }
            case "userclient/modifypass": {
                String phone = req(p, "phone", "请输入手机号");
                // A correct reset code is consumed and turns into a one-time permission in
                // resetAllowed that updatepass then needs.
                checkCode("reset:" + phone, req(p, "verify", "请输入验证码"));
                codes.remove("reset:" + phone);
                resetAllowed.add(phone);
                return ok("验证成功", null);
            }
            case "userclient/updatepass": {
                String phone = req(p, "phone", "请输入手机号");
                String password = req(p, "password", "请输入新密码");
                JSONObject u = byPhone(phone);
                // remove() both tests and consumes the permission; an unknown phone short-circuits
                // before it, so the same message covers both cases.
                if (u == null || !resetAllowed.remove(phone)) {
                    throw new Fail("请先验证手机号");
                }
                u.put("password", password);
                return ok("密码修改成功", null);
            }
            case "userclient/oldpass": {
                // Needs a valid token and the current password; the new password is stored without
                // further checks.
                JSONObject u = user(p);
                String old = req(p, "oldpass", "请输入原密码");
                String now = req(p, "newpass", "请输入新密码");
                if (!u.getString("password").equals(old)) {
                    throw new Fail("原密码错误");
                }
                u.put("password", now);
                return ok("密码修改成功", null);
            }
            case "userclient/changeinfo":
                return changeInfo(user(p), p, files);
            case "userclient/exitregi":
                // Answers success without changing any state.
                return ok("退出成功", null);
            case "userclient/logiall": {
                // An empty search matches every company, since every string contains the empty
                // string; otherwise the text is matched inside the name or the address.
                String search = s(p.get("search")).trim();
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject c : companies) {
                    if (c.getString("name").contains(search) || c.getString("address").contains(search)) {
                        // countV counts the company's vehicles and countW its routes.
                        list.add(obj("logistics_id", c.getIntValue("id"),
                                "logistics_img", image(c.getString("logo")), "logistics_name", c.getString("name"),
                                "countV", ofCompany(vehicles, c.getIntValue("id")).size(),
                                "countW", ofCompany(routes, c.getIntValue("id")).size(),
                                "logistics_address", c.getString("address")));
                    }
                }
                return page(list, p, "没有找到相关物流公司");
            }
            case "userclient/commentlist": {
                JSONObject u = user(p);
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject c : comments) {
                    if (c.getIntValue("user") == u.getIntValue("id")) {
                        JSONObject order = byId(orders, c.getIntValue("order"));
                        // Inserting at index 0 reverses the appended order, so the newest comments
                        // come first; order_sn is empty when the commented order no longer exists.
                        list.add(0, obj("logistics_img", image(company(c.getIntValue("company")).getString("logo")),
                                "order_sn", order == null ? "" : order.getString("sn"), "time", c.getString("time"),
                                "content", c.getString("content")));
                    }
                }
                return page(list, p, "您还没有评价");
            }
            case "userclient/messagecentre": {
                JSONObject u = user(p);
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject m : messages) {
                    if (m.getIntValue("user") == u.getIntValue("id")) {
                        JSONObject o = obj("message_id", m.getIntValue("id"), "message_time", m.getString("time"),
                                "message_title", m.getString("title"), "message_read", m.getIntValue("read"));
                        // Newest first, as in commentlist; message_read is 0 until messagedetails
                        // marks the message.
                        list.add(0, o);
                    }
                }
                return page(list, p, "暂无消息");
            }
            case "userclient/givesugg": {
                JSONObject u = user(p);
                String content = req(p, "content", "请输入您的意见或建议");
                // Suggestions are only stored and printed; no endpoint reads them back.
                suggestions.add(obj("user", u.getIntValue("id"), "content", content, "time", now()));
                System.out.println("Suggestion from " + u.getString("phone") + ": " + content);
                return ok("提交成功，感谢您的建议", null);
            }
            case "indexclient/index":
                return index(p);
            case "indexclient/gethotcity":
                // found() turns a missing or empty seed array into status 0 with the given
                // message.
                return found(seed.getJSONArray("hotCities"), "暂无热门城市");
            case "indexclient/searchcity": {
                // city() removes a trailing 市, so a search for "广州市" matches the seeded "广州";
                // matching is by substring across all regions.
                String text = city(req(p, "search_name", "请输入城市名称"));
                JSONArray list = new JSONArray();
                for (JSONObject r : objects(seed.getJSONArray("regions"))) {
                    for (Object c : r.getJSONArray("cities")) {
                        if (c.toString().contains(text)) {
                            list.add(c.toString());
                        }
                    }
                }
                return found(list, "没有找到该城市");
            }
            case "indexclient/logisticsdetails": {
                // A missing or non-numeric id gives 0 through num(), and company() then fails
                // unless a company has id 0.
                JSONObject c = company(num(p.get("id")));
                // Counts of the company's routes, vehicles and comments go next to the details
                // object in data.
                JSONObject d = obj("wire_num", ofCompany(routes, c.getIntValue("id")).size(),
                        "car_num", ofCompany(vehicles, c.getIntValue("id")).size(),
                        "comment_num", ofCompany(comments, c.getIntValue("id")).size());
                JSONObject details = obj("logistics_id", c.getIntValue("id"), "logistics_name", c.getString("name"),
                        "logistics_address", c.getString("address"), "logistics_phone", c.getString("phone"),
                        "logistics_img", image(c.getString("logo")), "logistics_brief", s(c.getString("brief")));
                // The first six entries of the company's arrive array fill fixed keys: an array of
                // two fills arrive_one and arrive_two and leaves the other four "".
                String[] keys = {"one", "two", "three", "four", "five", "six"};
                JSONArray arrive = c.getJSONArray("arrive");
                for (int i = 0; i < keys.length; i++) {
                    details.put("arrive_" + keys[i], arrive != null && i < arrive.size() ? arrive.getString(i) : "");
                }
                // Certificate and photo images are turned into absolute URLs the same way as
                // logos.
                details.putAll(obj("businessLicenseImg", image(c.getString("licenceImg")),
                        "companyImg", image(c.getString("photo")), "OPOHTImg", image(c.getString("permitImg")),
                        "torontoHospitalImg", image(c.getString("taxImg")),
                        "corpImg", image(c.getString("personImg"))));
                d.put("details", details);
                return ok("", d);
            }
            case "indexclient/wireshow": {
                JSONObject c = company(num(p.get("id")));
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject r : ofCompany(routes, c.getIntValue("id"))) {
                    list.add(obj("wire_id", r.getIntValue("id"), "wire_state", r.getString("start"),
                            "wire_end", r.getString("end"), "logistics_name", c.getString("name"),
                            "logistics_img", image(c.getString("logo")), "month", r.getString("month"),
                            "predict_time", r.getString("days"), "price", light(r.getIntValue("light")),
                            "weighty", heavy(r.getIntValue("heavy"))));
                }
                // A company without routes fails here, so page()'s empty message only shows for a
                // page past the end: with 7 routes, page 3 starts at min(7, 10) = 7, giving an
                // empty list with status 1.
                if (list.isEmpty()) {
                    throw new Fail("该公司暂无线路");
                }
                return page(list, p, "该公司暂无线路");
            }
            case "indexclient/carmanage": {
                JSONObject c = company(num(p.get("id")));
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject v : ofCompany(vehicles, c.getIntValue("id"))) {
                    list.add(obj("vehicle_id", v.getIntValue("id"), "logistics_id", c.getIntValue("id"),
                            "vehicle_name", v.getString("name"), "vehicle_series", v.getString("series"),
                            "vehicle_licence", v.getString("licence"),
                            "vehicle_car_weight", v.getString("carWeight"), "vehicle_weight", v.getString("load"),
                            "vehicle_car_img", image(v.getString("img"))));
                }
                // Unlike wireshow, a company without vehicles answers status 1 with the empty
                // message and no rows.
                return page(list, p, "该公司暂无车辆");
            }
            case "indexclient/getcargotype":
                return found(seed.getJSONArray("cargoTypes"), "暂无货物类型");
            case "indexclient/commentlsit": {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject c : ofCompany(comments, company(num(p.get("id"))).getIntValue("id"))) {
                    JSONObject u = byId(users, c.getIntValue("user"));
                    // An anonymous comment hides the image and shows "匿名用户"; when the author no
                    // longer exists the comment's own stored name is shown instead, and otherwise
                    // displayName() masks a missing name.
                    boolean anonym = "1".equals(c.getString("anonym"));
                    JSONObject o = obj("user_img", anonym || u == null ? "" : u.getString("img"),
                            "user_name", anonym ? "匿名用户" : u == null ? s(c.getString("name")) : displayName(u),
                            "time", c.getString("time"), "content", c.getString("content"));
                    list.add(0, o);
                }
                return page(list, p, "暂无评论");
            }
            case "indexclient/orientship":
                return orientShip(user(p), p);
            case "indexclient/reserveship":
                return reserveShip(user(p), p);
            case "orderclient/orderlist": {
                JSONObject u = user(p);
                // Only phases 1 to 3 can be listed; cancelled orders (phase 0) never appear, and a
                // missing or non-numeric status becomes 0 through num() and fails.
                int phase = num(p.get("status"));
                if (phase < 1 || phase > 3) {
                    throw new Fail("订单状态参数错误");
                }
                String search = s(p.get("search")).trim();
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject o : orders) {
                    // The search text is matched inside the concatenation of serial number, both
                    // cities, company name and cargo, so an empty search lists every order of the
                    // user in that phase.
                    if (o.getIntValue("user") == u.getIntValue("id") && o.getIntValue("phase") == phase
                            && (o.getString("sn") + o.getString("departCity") + o.getString("desCity")
                            + companyName(o) + o.getString("cargo")).contains(search)) {
                        list.add(0, orderJson(o));
                    }
                }
                return page(list, p, "暂无订单");
            }
            case "orderclient/acceptorder":
                // order() already refuses orders of other users and cancelled ones.
                return ok("", orderDetails(order(user(p), p.get("id"))));
            case "orderclient/makeoffer": {
                JSONObject u = user(p);
                JSONObject o = order(u, p.get("order_id"));
                // Only an open reserved order (type 1, phase 1) can take one of the offers
                // collected by reserveShip.
                if (o.getIntValue("type") != 1 || o.getIntValue("phase") != 1) {
                    throw new Fail("该订单已不能接受报价");
                }
                JSONObject offer = null;
                // When several offers carry the same company id, the last one in the list is
                // taken.
                for (JSONObject f : objects(o.getJSONArray("offers"))) {
                    if (f.getIntValue("company") == num(p.get("logistics_id"))) {
                        offer = f;
                    }
                }
                if (offer == null) {
                    throw new Fail("该物流公司没有报价");
                }
                JSONObject c = company(offer.getIntValue("company"));
                // Accepting copies the offer's company, route and money onto the order and moves
                // it to phase 2, after which orderDetails no longer lists offers.
                o.put("company", c.getIntValue("id"));
                o.put("route", offer.getIntValue("route"));
                o.put("money", offer.getString("money"));
                o.put("phase", 2);
                message(o, "已接受报价", "您已接受" + c.getString("name") + "的报价 ￥" + o.getString("money")
                        + "，请等待物流公司上门装货。");
                return ok("接受报价成功", null);
            }
            case "orderclient/orientoffer": {
                JSONObject o = order(user(p), p.get("order_id"));
                // Only an open directed order (type 2, phase 1) can be accepted here.
                if (o.getIntValue("type") != 2 || o.getIntValue("phase") != 1) {
                    throw new Fail("该订单已不能接受报价");
                }
                String money = s(p.get("money"));
                // The money parameter is only checked for presence; the amount accepted is the one
                // orientShip stored on the order.
                if (o.getString("money").isEmpty() || money.isEmpty() || "null".equals(money)) {
                    throw new Fail("对方尚未报价");
                }
                o.put("phase", 2);
                message(o, "已接受报价", "您已接受" + companyName(o) + "的报价 ￥" + o.getString("money")
                        + "，请等待物流公司上门装货。");
                return ok("接受报价成功", null);
            }
            case "orderclient/ordercancel": {
                JSONObject o = order(user(p), p.get("id"));
                int phase = o.getIntValue("phase");
                // Phase 3 cannot be cancelled, and phase 2 only until loaded() reports the goods
                // as loaded; cancelling sets phase 0, which order() then treats as a missing
                // order.
                if (phase == 3) {
                    throw new Fail("订单已完成，不能取消");
                }
                if (phase == 2 && loaded(o)) {
                    throw new Fail("货物已装车，不能取消");
                }
                o.put("phase", 0);
                message(o, "已取消", "您的订单已取消。");
                return ok("订单已取消", null);
            }
            case "orderclient/orderattain": {
                JSONObject o = order(user(p), p.get("id"));
                // Confirming delivery is the only move from phase 2 to phase 3.
                if (o.getIntValue("phase") != 2) {
                    throw new Fail("该订单不在运输中");
                }
                o.put("phase", 3);
                message(o, "已完成", "您已确认送达，欢迎对" + companyName(o) + "的服务进行评价。");
                return ok("已确认送达", null);
            }
            case "orderclient/comment": {
                JSONObject u = user(p);
                JSONObject o = order(u, p.get("id"));
                // Only finished orders can be rated, and the rated flag allows one comment per
                // order.
                if (o.getIntValue("phase") != 3) {
                    throw new Fail("订单完成后才能评价");
                }
                if (o.getBooleanValue("rated")) {
                    throw new Fail("该订单已评价");
                }
                comments.add(obj("order", o.getIntValue("id"), "user", u.getIntValue("id"),
                        "company", o.getIntValue("company"), "content", req(p, "content", "请输入评价内容"),
                        "anonym", "1".equals(p.get("anonym")) ? "1" : "0", "time", now()));
                o.put("rated", true);
                return ok("评价成功", null);
            }
            case "webclient/cardetails": {
                JSONObject v = byId(vehicles, num(p.get("id")));
                if (v == null) {
                    throw new Fail("该车辆不存在");
                }
                // Returns the URL of the car page that page() builds from the same vehicle id.
                return ok("", url("car/" + v.getIntValue("id")));
            }
            case "webclient/trackgoodsundone":
            case "webclient/trackgoodsdone": {
                JSONObject o = order(user(p), p.get("id"));
                // "trackgoodsundone" also ends with "done", so the second test is needed to tell
                // the two endpoints apart.
                boolean done = endpoint.endsWith("done") && !endpoint.endsWith("undone");
                // The done page needs phase 3 and the undone page phase 2; the reply carries the
                // track page URL and the company phone.
                if (o.getIntValue("phase") != (done ? 3 : 2)) {
                    throw new Fail(done ? "该订单尚未完成" : "该订单不在运输中");
                }
                JSONObject d = url("track/" + o.getIntValue("id"));
                d.put("phone", company(o.getIntValue("company")).getString("phone"));
                if (!done) {
                    // is_goods is sent only for orders in transport and mirrors loaded().
                    d.put("is_goods", loaded(o) ? 1 : 0);
                }
                return ok("", d);
            }
            case "webclient/messagedetails": {
                JSONObject m = byId(messages, num(p.get("id")));
                if (m == null) {
                    throw new Fail("该消息不存在");
                }
                // Marking the message read here is what later shows as message_read 1 in
                // messagecentre.
                m.put("read", 1);
                return ok("", url("message/" + m.getIntValue("id")));
            }
            case "userextends/lookdetails": {
                JSONObject c = company(num(p.get("id")));
                JSONObject info = obj("logistics_name", c.getString("name"),
                        "logistics_per_name", c.getString("person"),
                        "logistics_person_img", image(c.getString("personImg")),
                        "logistics_address", c.getString("address"), "logistics_phone", c.getString("phone"),
                        "logistics_brief", s(c.getString("brief")),
                        "logistics_open_img", image(c.getString("licenceImg")),
                        "logistics_check_img", image(c.getString("taxImg")),
                        "logistics_way_img", image(c.getString("permitImg")),
                        "logistics_img", image(c.getString("photo")), "token", "");
                JSONObject d = obj("info", info);
                JSONArray wire = new JSONArray();
                for (JSONObject r : ofCompany(routes, c.getIntValue("id"))) {
                    // Here price carries the heavy-goods rate and gently the light-goods rate,
                    // each formatted by heavy() and light().
                    wire.add(obj("start", r.getString("start"), "end", r.getString("end"),
                            "predict_time", r.getString("days"), "price", heavy(r.getIntValue("heavy")),
                            "gently", light(r.getIntValue("light"))));
                }
                JSONObject r = ok("", d);
                // The route list sits at the top level of the reply, beside data rather than
                // inside it.
                r.put("wire", wire);
                return r;
            }
            case "userextends/cattle":
                return cattle(p);
            case "userextends/deletemess": {
                JSONObject u = user(p);
                String id = req(p, "id", "请选择要删除的消息");
                boolean found = false;
                // Removal goes through the iterator so the list can shrink while it is being
                // walked; a user's messages are matched by owner and either by id or by "all".
                for (Iterator<JSONObject> it = messages.iterator(); it.hasNext(); ) {
                    JSONObject m = it.next();
                    if (m.getIntValue("user") == u.getIntValue("id")
                            && ("all".equals(id) || String.valueOf(m.getIntValue("id")).equals(id))) {
                        it.remove();
                        found = true;
                    }
                }
                // "all" succeeds even when the user has no messages, while a single id that
                // matches none of the user's messages fails.
                if (!found && !"all".equals(id)) {
                    throw new Fail("该消息不存在");
                }
                return ok("删除成功", null);
            }
            case "else/broadcast": {
                JSONArray list = new JSONArray();
                for (Object text : seed.getJSONArray("broadcasts")) {
                    // Each seed string is wrapped as an object with one content key; an empty
                    // array still answers status 1.
                    list.add(obj("content", text.toString()));
                }
                return ok("", list);
            }
            case "else/region": {
                JSONArray list = new JSONArray();
                for (JSONObject r : objects(seed.getJSONArray("regions"))) {
                    JSONArray cities = new JSONArray();
                    // Regions are nested: each province carries its cities as objects with the
                    // same region_name key.
                    for (Object c : r.getJSONArray("cities")) {
                        cities.add(obj("region_name", c.toString()));
                    }
                    list.add(obj("region_name", r.getString("name"), "data", cities));
                }
                return found(list, "暂无地区数据");
            }
            case "else/getarticlepath": {
                String key = s(p.get("key"));
                // Only keys present in the seed's articles object get a URL, and page() serves the
                // same keys under article/.
                if (!seed.getJSONObject("articles").containsKey(key)) {
                    throw new Fail("该文章不存在");
                }
                return ok("", url("article/" + key));
            }
            case "else/version":
                return ok("", seed.getString("version"));
            default:
                return null;
        }
    }

    /**
     * The key picks which field changes; only an image change returns data, holding the new image
     * URL.
     */
    private JSONObject changeInfo(JSONObject u, Map<String, String> p, Map<String, Upload> files) {
        String key = req(p, "key", "请选择要修改的资料");
        JSONObject d = null;
        if ("img".equals(key)) {
            Upload file = files.get("value");
            if (file == null || file.data.length == 0) {
                throw new Fail("请选择头像图片");
            }
            // The extension is taken from the last dot, else ".jpg", and lower-cased: user 3's
            // second upload named "photo.PNG" is stored as "u3-2.png".
            String ext = file.filename.contains(".") ? file.filename.substring(file.filename.lastIndexOf('.')) : ".jpg";
            String name = "u" + u.getIntValue("id") + "-" + next("upload") + ext.toLowerCase();
            uploads.put(name, file.data);
            u.put("img", "http://" + host + "/upload/" + name);
            d = obj("img", u.getString("img"));
        } else if ("name".equals(key)) {
            u.put("name", req(p, "value", "请输入姓名"));
        } else if ("age".equals(key)) {
            String age = req(p, "value", "请输入年龄");
            // Up to three digits and at most 150: "200" fails, while "045" passes and is stored as
            // 45.
            if (!age.matches("\\d{1,3}") || Integer.parseInt(age) > 150) {
                throw new Fail("请输入正确的年龄");
            }
            u.put("age", Integer.parseInt(age));
        } else if ("sex".equals(key)) {
            String sex = s(p.get("value"));
            // Only "1" or "2" are accepted; 0 stays the value of a user who never chose.
            if (!"1".equals(sex) && !"2".equals(sex)) {
                throw new Fail("请选择性别");
            }
            u.put("sex", Integer.parseInt(sex));
        } else {
            throw new Fail("不能修改该项资料");
        }
        return ok("修改成功", d);
    }

    /**
     * Routes are filtered by the normalized start and end cities, an empty filter matching any
     * city, then grouped by "start-end" in a LinkedHashMap, so groups keep the order in which
     * their first route appears.
     */
    private JSONObject index(Map<String, String> p) {
        String start = city(s(p.get("region_start")));
        String end = city(s(p.get("region_end")));
        Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
        for (JSONObject r : routes) {
            if ((start.isEmpty() || start.equals(r.getString("start")))
                    && (end.isEmpty() || end.equals(r.getString("end")))) {
                String key = r.getString("start") + "-" + r.getString("end");
                if (!groups.containsKey(key)) {
                    groups.put(key, new ArrayList<JSONObject>());
                }
                groups.get(key).add(r);
            }
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (List<JSONObject> group : groups.values()) {
            // A group's wire_id is the id of its first route, which may belong to any of the
            // group's companies; orientShip accepts such an id for another company.
            JSONObject first = group.get(0);
            // Each group has at least one route, so both minimums are replaced: light prices 100
            // and 80 with heavy prices 300 and 350 give gently 80 and weighty 300.
            int minLight = Integer.MAX_VALUE, minHeavy = Integer.MAX_VALUE;
            JSONArray wire = new JSONArray();
            for (JSONObject r : group) {
                minLight = Math.min(minLight, r.getIntValue("light"));
                minHeavy = Math.min(minHeavy, r.getIntValue("heavy"));
                // One entry per route, so a company with two routes of the same pair appears twice
                // in the group's wire.
                JSONObject c = company(r.getIntValue("company"));
                wire.add(obj("logistics_id", c.getIntValue("id"), "logistics_name", c.getString("name"),
                        "logistics_address", c.getString("address"), "logistics_phone", c.getString("phone"),
                        "is_recommend", s(c.getString("recommend"))));
            }
            list.add(obj("wire_id", first.getIntValue("id"), "wire_state", first.getString("start"),
                    "wire_end", first.getString("end"), "gently", light(minLight), "weighty", heavy(minHeavy),
                    "wire", wire));
        }
        return page(list, p, "暂无该线路的物流公司");
    }

    private JSONObject cattle(Map<String, String> p) {
        String search = s(p.get("search")).trim();
        // Only the start goes through city(); the end is compared both as a province name and,
        // after city(), as a city name.
        String start = city(s(p.get("start")));
        String end = s(p.get("end")).trim();
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject v : vehicles) {
            JSONObject c = company(v.getIntValue("company"));
            // Without start and end every vehicle qualifies; otherwise at least one route of the
            // vehicle's company must match both filters, and wire lists all of that company's
            // routes as "start-end".
            boolean runs = start.isEmpty() && end.isEmpty();
            JSONArray wire = new JSONArray();
            for (JSONObject r : ofCompany(routes, c.getIntValue("id"))) {
                wire.add(r.getString("start") + "-" + r.getString("end"));
                runs |= (start.isEmpty() || start.equals(r.getString("start"))) && (end.isEmpty()
                        || end.equals(province(r.getString("end"))) || city(end).equals(r.getString("end")));
            }
            // The search text is matched inside company name, series, vehicle name, licence,
            // remark and company address joined together.
            String text = c.getString("name") + v.getString("series") + v.getString("name") + v.getString("licence")
                    + v.getString("remark") + c.getString("address");
            if (runs && text.contains(search)) {
                // The id sent back is the company's id, as a string, not the vehicle's.
                list.add(obj("id", String.valueOf(c.getIntValue("id")), "img", image(v.getString("img")),
                        "name", c.getString("name"), "platenum", v.getString("licence"),
                        "remark", s(v.getString("remark")), "address", c.getString("address"),
                        "phone", c.getString("phone"), "wire", wire));
            }
        }
        return page(list, p, "没有找到符合条件的车辆");
    }

    // ---------------------------------------------------------------- orders

    private JSONObject orientShip(JSONObject u, Map<String, String> p) {
        // The company must exist. A wire_id of another company's route, as index() may hand out,
        // is swapped for this company's route with the same start and end.
        JSONObject c = company(num(p.get("logistics_id")));
        JSONObject r = byId(routes, num(p.get("wire_id")));
        if (r != null && r.getIntValue("company") != c.getIntValue("id")) {
            r = routeOf(c.getIntValue("id"), r.getString("start"), r.getString("end"));
        }
        if (r == null) {
            throw new Fail("该物流公司没有开通此线路");
        }
        // A directed order (type 2) is priced at once from the route's heavy rate and the weight,
        // which is why orientoffer only needs the money to be present.
        JSONObject o = newOrder(u, 2, p, r.getString("start"), r.getString("end"));
        o.put("company", c.getIntValue("id"));
        o.put("route", r.getIntValue("id"));
        o.put("money", price(r, o.getString("weight")));
        message(o, "已提交", "您的定向发货订单已提交给" + c.getString("name") + "。");
        // Two messages are stored, one for the submission and one for the quote, in that order.
        message(o, "收到报价", c.getString("name") + "已报价 ￥" + o.getString("money") + "，请在订单详情中确认。");
        return ok("发布成功", null);
    }

    private JSONObject reserveShip(JSONObject u, Map<String, String> p) {
        // Both cities are required and normalized by city() before newOrder checks the other
        // fields.
        String from = city(req(p, "order_depart_city", "请选择发货城市"));
        String to = city(req(p, "order_des_city", "请选择目的城市"));
        JSONObject o = newOrder(u, 1, p, from, to);
        String departProvince = s(p.get("order_depart_province")).trim();
        String desProvince = s(p.get("order_des_province")).trim();
        // Provinces sent by the app replace the ones newOrder looked up in the seed regions; blank
        // values keep the looked-up ones.
        o.put("departProvince", departProvince.isEmpty() ? o.getString("departProvince") : departProvince);
        o.put("desProvince", desProvince.isEmpty() ? o.getString("desProvince") : desProvince);
        o.put("special", s(p.get("order_special")));
        o.put("inform", s(p.get("order_inform")));
        JSONArray offers = new JSONArray();
        for (JSONObject c : companies) {
            // Each company with a route exactly matching the two cities adds one offer priced by
            // price(); a company without one adds nothing, and an order with no offers shows code
            // 2 in showCode().
            JSONObject r = routeOf(c.getIntValue("id"), from, to);
            if (r != null) {
                offers.add(obj("company", c.getIntValue("id"), "route", r.getIntValue("id"),
                        "money", price(r, o.getString("weight"))));
            }
        }
        o.put("offers", offers);
        message(o, "已提交", "您的预约发货订单（" + from + "-" + to + "）已发布。");
        if (!offers.isEmpty()) {
            message(o, "收到报价", "您的预约发货订单收到" + offers.size() + "个报价，请在订单详情中选择。");
        }
        return ok("发布成功", null);
    }

    /**
     * Required fields are checked in this order and the first blank one decides the message; the
     * order is only created and stored after all checks have passed.
     */
    private JSONObject newOrder(JSONObject u, int type, Map<String, String> p, String from, String to) {
        String time = req(p, "order_time", "请选择发货时间");
        String departDetails = req(p, "order_depart_details", "请输入发货地址");
        String desDetails = req(p, "order_des_details", "请输入目的地址");
        String cargo = req(p, "order_cargo_type", "请选择货物类型");
        String weight = req(p, "order_weight", "请输入货物重量");
        try {
            // Zero and negative weights raise the same exception as unparsable ones, so "0", "-1"
            // and "abc" all get one message.
            if (new BigDecimal(weight).signum() <= 0) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            throw new Fail("请输入正确的货物重量");
        }
        String bulk = req(p, "order_bulk", "请输入货物体积");
        String phone = req(p, "order_user_phone", "请输入手机号");
        int id = next("order");
        // The serial number is the current day as yyyyMMdd followed by the id padded to four
        // digits: id 7 ends in "0007", and ids above 9999 simply add digits.
        String sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id);
        // New orders start open (phase 1) with no route, company or money; the caller fills these
        // in.
        JSONObject o = obj("id", id, "sn", sn, "user", u.getIntValue("id"), "type", type, "phase", 1, "route", 0,
                "company", 0, "time", time, "departProvince", province(from), "departCity", from,
                "departDetails", departDetails, "desProvince", province(to), "desCity", to,
                "desDetails", desDetails, "cargo", cargo,
                "weight", weight, "bulk", bulk, "phone", phone, "remark", s(p.get("order_remake")), "special", "",
                "inform", "", "addTime", now(), "money", "", "offers", new JSONArray(), "rated", false);
        orders.add(o);
        return o;
    }

    private JSONObject order(JSONObject u, String id) {
        // A missing or non-numeric id becomes 0; orders of other users and cancelled ones give the
        // same message as unknown ids.
        JSONObject o = byId(orders, num(id));
        if (o == null || o.getIntValue("user") != u.getIntValue("id") || o.getIntValue("phase") == 0) {
            throw new Fail("该订单不存在");
        }
        return o;
    }

    /** The company loads the goods during the planned hour, so they count as loaded after it. */
    private boolean loaded(JSONObject o) {
        // Needs phase 2 or later and a time that parses with timeFormat: a planned time of 10:00
        // counts as loaded from just after 11:00, while an unparsable time never counts.
        try {
            Date planned = timeFormat.parse(o.getString("time"));
            return o.getIntValue("phase") >= 2 && planned.getTime() + 3600 * 1000L < System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Maps an order to the app's display code: phase 1 reserved gives 1 with offers and 2 without;
     * phase 1 directed gives 4 with money and 3 without; phase 2 gives 6 once loaded and 5 before;
     * any other phase gives 8 when rated and 7 otherwise.
     */
    private int showCode(JSONObject o) {
        switch (o.getIntValue("phase")) {
            case 1:
                if (o.getIntValue("type") == 1) {
                    return o.getJSONArray("offers").isEmpty() ? 2 : 1;
                }
                return o.getString("money").isEmpty() ? 3 : 4;
            case 2:
                return loaded(o) ? 6 : 5;
            default:
                return o.getBooleanValue("rated") ? 8 : 7;
        }
    }

    private JSONObject orderJson(JSONObject o) {
        // Orders without a company (company 0) find none, so the name and logo fields become "".
        JSONObject c = byId(companies, o.getIntValue("company"));
        return obj("order_id", o.getIntValue("id"), "order_sn", o.getString("sn"),
                "user_id", o.getIntValue("user"), "order_user_phone", o.getString("phone"),
                "wire_id", o.getIntValue("route"), "logistics_id", o.getIntValue("company"),
                "logistics_name", c == null ? "" : c.getString("name"),
                "logistics_img", c == null ? "" : image(c.getString("logo")), "order_type", o.getIntValue("type"),
                "order_status", o.getIntValue("phase"), "order_start", o.getString("departCity"),
                "order_end", o.getString("desCity"), "order_time", o.getString("time"),
                "order_add_time", o.getString("addTime"), "show_code", showCode(o),
                "show_num", o.getJSONArray("offers").size(), "order_depart_city", o.getString("departCity"),
                "order_des_city", o.getString("desCity"));
    }

    private JSONObject orderDetails(JSONObject o) {
        JSONObject c = byId(companies, o.getIntValue("company"));
        JSONObject j = orderJson(o);
        j.putAll(obj("order_depart_province", o.getString("departProvince"),
                "order_depart_details", o.getString("departDetails"), "order_des_province", o.getString("desProvince"),
                "order_des_details", o.getString("desDetails"), "order_bulk", o.getString("bulk"),
                "order_weight", o.getString("weight"), "order_cargo_type", o.getString("cargo"),
                "order_remake", o.getString("remark"), "order_special", o.getString("special"),
                "order_inform", o.getString("inform"), "logi_name", c == null ? "" : c.getString("name"),
                "logi_img", c == null ? "" : image(c.getString("logo")),
                "logi_phone", c == null ? "" : c.getString("phone"), "offer_money", o.getString("money")));
        JSONArray offers = new JSONArray();
        // Offers are listed only while the order is still open; after acceptance or cancellation
        // the offer array is empty.
        if (o.getIntValue("phase") == 1) {
            for (JSONObject f : objects(o.getJSONArray("offers"))) {
                offers.add(obj("logistics_id", f.getIntValue("company"),
                        "logistics_name", company(f.getIntValue("company")).getString("name"),
                        "offer_money", f.getString("money")));
            }
        }
        j.put("offer", offers);
        return j;
    }

    private void message(JSONObject order, String title, String body) {
        // The title is "订单", the serial number and the given title, so each message names its
        // order.
        messages.add(obj("id", next("message"), "user", order.getIntValue("user"),
                "order", order.getIntValue("id"), "title", "订单" + order.getString("sn") + title, "body", body,
                "time", now(), "read", 0));
    }

    // ---------------------------------------------------------------- pages

    /** The HTML page at /web/{path}, or null. */
    synchronized String page(String path) {
        // Exactly two path segments such as "car/3" are accepted; any other shape, unknown kind or
        // unknown id gives null.
        String[] parts = path.split("/");
        if (parts.length != 2) {
            return null;
        }
        if ("article".equals(parts[0])) {
            JSONObject a = seed.getJSONObject("articles").getJSONObject(parts[1]);
            // The text is escaped before line breaks become paragraph tags, so the inserted tags
            // are not escaped themselves.
            return a == null ? null : html(a.getString("title"),
                    "<p>" + esc(a.getString("text")).replace("\n", "</p><p>") + "</p>");
        }
        if ("car".equals(parts[0])) {
            JSONObject v = byId(vehicles, num(parts[1]));
            if (v == null) {
                return null;
            }
            JSONObject c = company(v.getIntValue("company"));
            // The car page shows the vehicle image and a table of company, licence, weights with a
            // "t" suffix, company phone and remark.
            return html(v.getString("series") + " " + v.getString("name"),
                    "<img src=\"" + image(v.getString("img")) + "\" width=\"160\"/>" + table(
                            "所属公司", c.getString("name"), "车牌号", v.getString("licence"),
                            "车辆自重", v.getString("carWeight") + "t", "核定载重", v.getString("load") + "t",
                            "联系电话", c.getString("phone"), "备注", v.getString("remark")));
        }
        if ("message".equals(parts[0])) {
            JSONObject m = byId(messages, num(parts[1]));
            return m == null ? null : html(m.getString("title"),
                    "<p class=\"t\">" + esc(m.getString("time")) + "</p><p>" + esc(m.getString("body")) + "</p>");
        }
        if ("track".equals(parts[0])) {
            JSONObject o = byId(orders, num(parts[1]));
            if (o == null) {
                return null;
            }
            int code = showCode(o);
            // Cancelled orders are named from the phase; otherwise the label follows showCode(),
            // and codes 1 to 4 all read "未确定".
            String state = o.getIntValue("phase") == 0 ? "已取消" : code == 5 ? "未上货" : code == 6 ? "运输中"
                    : code == 7 ? "已送达，未评价" : code == 8 ? "已送达，已评价" : "未确定";
            // The contact link is always shown; the confirm link appears only in phase 2 and the
            // rating link only for code 7, so at most one of the two is added.
            StringBuilder links = new StringBuilder("<p><a href=\"http://192.168.1.0/\">联系物流公司</a></p>");
            if (o.getIntValue("phase") == 2) {
                links.append("<p><a href=\"http://192.168.1.1/\">确认送达</a></p>");
            } else if (code == 7) {
                links.append("<p><a href=\"http://192.168.1.2/\">评价本次服务</a></p>");
            }
            return html("订单跟踪", table("订单号", o.getString("sn"), "状态", state, "物流公司", companyName(o),
                    "线路", o.getString("departCity") + "-" + o.getString("desCity"),
                    "发货地址", o.getString("departDetails"), "目的地址", o.getString("desDetails"),
                    "货物", o.getString("cargo") + " " + o.getString("weight") + "t " + o.getString("bulk") + "m3",
                    "发货时间", o.getString("time"), "运费", "￥" + o.getString("money")) + links);
        }
        return null;
    }

    /**
     * The title is escaped here, but the body is inserted as given, so callers escape their own
     * text through esc() or table().
     */
    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/><title>" + esc(title)
                + "</title><style>body{font-family:sans-serif;padding:12px;color:#333}td{padding:4px 8px}"
                + ".t{color:#999}a{display:block;padding:10px;background:#f60;color:#fff;text-align:center;"
                + "text-decoration:none}</style></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String table(String... cells) {
        StringBuilder b = new StringBuilder("<table>");
        // Cells are taken in label/value pairs, each escaped; an odd trailing cell is dropped, so
        // five cells make two rows.
        for (int i = 0; i + 1 < cells.length; i += 2) {
            b.append("<tr><td class=\"t\">").append(esc(cells[i])).append("</td><td>").append(esc(cells[i + 1]))
                    .append("</td></tr>");
        }
        return b.append("</table>").toString();
    }

    private static String esc(String text) {
        // The ampersand is replaced first so the entities added afterwards are not escaped a
        // second time; null becomes "".
        return s(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject obj(Object... keysAndValues) {
        // An ordered JSONObject keeps keys in argument order, so replies list fields as written;
        // keys must be Strings, and an odd trailing key is dropped.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static JSONObject ok(String message, Object data) {
        JSONObject r = obj("status", 1, "message", message);
        // A null data leaves the key out of the reply entirely rather than sending a null value.
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    /** A list that the app reads as data only on status 1 and shows the message of otherwise. */
    private static JSONObject found(JSONArray list, String emptyMessage) {
        // Missing and empty lists both become status 0 with the given message.
        if (list == null || list.isEmpty()) {
            throw new Fail(emptyMessage);
        }
        return ok("", list);
    }

    private static JSONObject page(List<JSONObject> all, Map<String, String> p, String emptyMessage) {
        // A missing, non-numeric or non-positive "p" means page 1. With 12 rows, page 2 returns
        // rows 5 to 9 with also 1, page 3 rows 10 and 11 with also 0, and page 4 starts at min(12,
        // 15) = 12, giving no rows and the empty message with status 1.
        int pageNo = Math.max(1, num(p.get("p")));
        int from = Math.min(all.size(), (pageNo - 1) * PAGE_SIZE), to = Math.min(all.size(), from + PAGE_SIZE);
        // The sub-list is copied into a new list before wrapping, so the reply does not share
        // storage with the caller's list.
        JSONObject r = ok(from == to ? emptyMessage : "获取成功",
                new JSONArray(new ArrayList<Object>(all.subList(from, to))));
        r.put("also", to < all.size() ? 1 : 0);
        return r;
    }

    private JSONObject url(String page) {
        return obj("url", host + "/web/" + page);
    }

    private String image(String name) {
        // Null and empty names become ""; names starting with "http" are kept; anything else
        // becomes an absolute URL under the host's /img/ path.
        return name == null || name.isEmpty() || name.startsWith("http") ? s(name) : "http://" + host + "/img/" + name;
    }

    private JSONObject login(JSONObject u) {
        // A random UUID without dashes, 32 hex characters; every call issues a new token.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.getIntValue("id"));
        return obj("user_id", u.getIntValue("id"), "user_img", s(u.getString("img")),
                "user_name", s(u.getString("name")), "user_sex", u.getIntValue("sex"),
                "user_age", u.getIntValue("age"), "user_phone", u.getString("phone"), "token", token);
    }

    private JSONObject user(Map<String, String> p) {
        // A missing token becomes "" and finds no entry; a token whose user id no longer resolves
        // also fails with the sign-in message.
        Integer id = tokens.get(s(p.get("token")));
        JSONObject u = id == null ? null : byId(users, id);
        if (u == null) {
            throw new Fail("请先登录");
        }
        return u;
    }

    private void checkCode(String key, String code) {
        // A key with no pending code yields null, which no code equals, so it fails like a wrong
        // code.
        if (!code.equals(codes.get(key))) {
            throw new Fail("验证码错误");
        }
    }

    private JSONObject byPhone(String phone) {
        // First user with that exact phone, or null.
        for (JSONObject u : users) {
            if (u.getString("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject byId(List<JSONObject> list, int id) {
        // First row with that id, or null; callers needing a row use company() or order() to turn
        // null into Fail.
        for (JSONObject o : list) {
            if (o.getIntValue("id") == id) {
                return o;
            }
        }
        return null;
    }

    private JSONObject company(int id) {
        JSONObject c = byId(companies, id);
        if (c == null) {
            throw new Fail("该物流公司不存在");
        }
        return c;
    }

    private String companyName(JSONObject order) {
        // "" when the order has no company or the company is gone, so messages and searches still
        // build.
        JSONObject c = byId(companies, order.getIntValue("company"));
        return c == null ? "" : c.getString("name");
    }

    /** The rows (routes, vehicles, comments) that belong to the company. */
    private static List<JSONObject> ofCompany(List<JSONObject> rows, int company) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject r : rows) {
            if (r.getIntValue("company") == company) {
                list.add(r);
            }
        }
        return list;
    }

    private JSONObject routeOf(int company, String start, String end) {
        // First route of the company with exactly this start and end, or null.
        for (JSONObject r : ofCompany(routes, company)) {
            if (r.getString("start").equals(start) && r.getString("end").equals(end)) {
                return r;
            }
        }
        return null;
    }

    private String province(String city) {
        // Name of the first region whose cities include the exact name, or "" when none does.
        for (JSONObject r : objects(seed.getJSONArray("regions"))) {
            if (r.getJSONArray("cities").contains(city)) {
                return r.getString("name");
            }
        }
        return "";
    }

    private static String displayName(JSONObject u) {
        String name = s(u.getString("name"));
        String phone = u.getString("phone");
        // Shows the name when set; otherwise an 11-character phone keeps its first three and last
        // four characters with "****" between, and any other phone is shown whole.
        return !name.isEmpty() ? name
                : phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private static String price(JSONObject route, String weight) {
        // Heavy rate times weight, rounded half-up to two decimals with trailing zeros dropped:
        // rate 300 and weight "1.255" give "376.5", rate 3 and weight "0.125" give "0.38", and
        // toPlainString keeps 600.00 as "600" instead of "6E+2".
        return new BigDecimal(route.getIntValue("heavy")).multiply(new BigDecimal(weight))
                .setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String light(int price) {
        // Label for the light-goods rate per cubic metre, as the app shows it.
        return "轻货 " + price + "元/方";
    }

    private static String heavy(int price) {
        // Label for the heavy-goods rate per tonne.
        return "重货 " + price + "元/吨";
    }

    /** A city name as the app sends it: trimmed, without a trailing 市. */
    private static String city(String name) {
        String c = name.trim();
        // Only one trailing 市 is removed after trimming: "  北京市 " becomes "北京".
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    private String now() {
        // Same format as the planned order times, so stored times compare and display
        // consistently.
        return timeFormat.format(new Date());
    }

    private static String req(Map<String, String> p, String key, String message) {
        // The value is returned trimmed; a missing or blank value throws Fail with the given
        // message.
        String v = s(p.get(key)).trim();
        if (v.isEmpty()) {
            throw new Fail(message);
        }
        return v;
    }

    private static int num(String v) {
        try {
            // Null, blank and non-numeric values give 0, and " 12 " gives 12; callers rely on 0
            // matching no seeded id.
            return Integer.parseInt(s(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String s(Object o) {
        // Null becomes "", anything else its toString(), so callers can trim and compare without
        // null checks.
        return o == null ? "" : o.toString();
    }
}
