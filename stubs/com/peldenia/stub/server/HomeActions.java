package com.peldenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldenia.stub.server.BackendServer.Account;
import com.peldenia.stub.server.BackendServer.Call;
import com.peldenia.stub.server.BackendServer.Fail;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the backend stand-in (see BackendServer): the home tab (banners, quick-ask orders up for
 * grabs, the to-do service list, online state, red-packet hint, share info, device-test permission)
 * and the learning tab (categories, lives and videos, sign-ups, subscribed labels, lecture
 * applications). The catalogue the real server holds (banners, lives, videos, labels, quick-ask
 * orders) comes from home-data.json beside this file, the pictures and pages it names from home-files/
 * (one plain placeholder picture per folder); sign-ups, subscriptions and the online state are kept per account.
 */
class HomeActions {
    private static final String DATA_FILE = "stubs/com/peldenia/stub/server/home-data.json";
    /** Live states: 11 open for sign-up (10 once this doctor signed up), 3 on air, 12 replay, 4 over. */
    private static final String LIVE_SIGN_UP = "11";
    private static final String LIVE_SIGNED = "10";
    /** to-do list name of a service's catalogue code (the rest are consultations kept under speciallist) */
    private static final String[][] SERVICE_LISTS = {
            {"guidance", "guidancelist"}, {"phone", "phonelist"}, {"vedio", "vediolist"}, {"teamservice", "teamlist"},
            {"rlphone", "rlphonelist"}, {"onlineclinic", "onlinecliniclist"}, {"oncall", "oncalllist"},
            {"reservationCall", "reservationcalllist"}, {"sogou", "sogouList"}, {"consultation", "consultationList"},
            {"consultationgroup", "consultationList"}, {"consultationentrust", "consultationList"}};

    private final BackendServer server;
    private final JsonObject data;

    private HomeActions(BackendServer server) {
        this.server = server;
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(System.getProperty("stub.home.data", DATA_FILE))), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
            // the file storage holds each picture and page the data names: a plain placeholder per folder, home-files/FOLDER.png, and the page as written
            Path held = Paths.get(System.getProperty("stub.home.data", DATA_FILE)).resolveSibling("home-files");
            Matcher named = Pattern.compile("\"(?:/files/)?((\\w+)/[\\w.]+\\.(png|html))\"").matcher(data.toString());
            while (named.find()) {
                server.files.put(named.group(1), Files.readAllBytes(held.resolve(named.group(3).equals("png") ? named.group(2) + ".png" : named.group(1))));
            }
        } catch (IOException e) {
            throw new IllegalStateException("home data not found: " + e.getMessage(), e);
        }
    }

    static void register(BackendServer server) {
        final HomeActions h = new HomeActions(server);
        // the quick-ask orders are shared with AnswerActions, which takes them
        server.reference.add("guidances", h.data.get("guidances"));
        server.on("v1/tool", "newslist", call -> h.linked(page(h.data.getAsJsonArray("banners"), 0, intOf(call.str("num"), 15))));
        server.on("v1/tool", "getshareappinfo", call -> h.linked(h.data.get("shareapp")));
        server.onPage("weixin/lelewx/ptqr/qrcodeparam", h::qrcodeparam);
        server.on("v1/redpacket", "promptpanel", h::prompt);
        server.on("v1/service", "dtodoservicelist", h::todoServices);
        server.on("v3/duser", "guidanceListV3", call -> page(h.openOrders(), intOf(call.str("pageNo"), 0), intOf(call.str("pageSize"), 10)));
        server.on("v3/duser", "guidanceListCountV3", call -> {
            JsonObject count = new JsonObject();
            count.addProperty("teamCount", String.valueOf(h.openOrders().size()));
            return count;
        });
        server.on("v3/duser", "getonlinestate", call -> {
            JsonObject profile = call.account().profile;
            JsonObject state = new JsonObject();
            state.addProperty("status", h.field(profile, "onlinestatus", "0"));
            state.addProperty("isopenrlphone", h.field(profile, "isopenrlphone", "0"));
            return state;
        });
        server.on("v3/duser", "setonlinestate", call -> {
            Account account = call.account();
            h.requireCertified(account);
            account.profile.addProperty("onlinestatus", "1".equals(call.str("status")) ? "1" : "0");
            return new JsonObject();
        });
        server.on("v1/iot", "getIotPermission", call -> {
            JsonObject permission = new JsonObject();
            permission.addProperty("permit", h.certified(call.account()) ? 1 : 0);
            // the home tab reads the permission as text in "data"
            return new BackendServer.Data(permission.toString());
        });
        server.on("v1/cqLive", "queryAllCategory", call -> h.data.get("categories"));
        server.on("v1/cqLive", "queryLiveAndVideo", h::liveAndVideo);
        server.on("v1/dlive", "getlivedetail", call -> h.liveDetail(call.account(), h.live(call.str("liveid"))));
        server.on("v1/dlive", "signuplive", h::signUp);
        server.on("v1/dlive", "getlivelist", h::courseList);
        server.on("v1/dlive", "searchlive", h::search);
        server.on("v1/dlive", "getliveobject", call -> h.data.get("liveobjects"));
        server.on("v1/dlive", "createchannel", h::applyLecture);
        server.on("v2/dlive", "getlivelistv2", h::liveList);
        server.on("v1/video", "getvideolist", call -> {
            String label = call.str("labelid");
            List<JsonElement> videos = new ArrayList<>();
            for (JsonElement video : h.data.getAsJsonArray("videos")) {
                if (label == null || label.equals(video.getAsJsonObject().get("labelid").getAsString())) {
                    videos.add(video);
                }
            }
            return h.linked(page(videos, intOf(call.str("pageno"), 0), intOf(call.str("pagesize"), 10)));
        });
        server.on("v1/video", "getvideodetail", call -> h.linked(h.byId(h.data.getAsJsonArray("videos"), "id", call.str("videoid"), "视频不存在")));
        server.on("v1/video", "subscriptionvideo", call -> {
            JsonArray labels = new JsonArray();
            for (JsonObject label : h.subscribed(call.account())) {
                JsonObject tab = new JsonObject();
                tab.addProperty("labelId", intOf(label.get("labelid").getAsString(), 0));
                tab.addProperty("labelName", label.get("labelname").getAsString());
                labels.add(tab);
            }
            return labels;
        });
        server.on("v1/video", "getTotalLabels", h::totalLabels);
        server.on("v1/video", "saveSubscription", h::saveSubscription);
        // recommending a doctor (AlsoDoctorActivity): my doctor groups, the doctors who are not my friends, a service referred on
        server.on("v1/urgroup", "doctorgrouplist", call -> call.account().list("doctorgroups"));
        server.on("v1/duser", "doctorstrangerlist", h::strangers);
        server.on("v1/service", "referraldoctor", h::referService);
        server.on("v1/association", "queryvideobycategoryid", call -> {
            List<JsonElement> videos = new ArrayList<>();
            for (JsonElement video : h.data.getAsJsonArray("associations")) {
                if (video.getAsJsonObject().get("categoryid").getAsString().equals(call.str("categoryid"))) {
                    videos.add(video);
                }
            }
            return page(videos, intOf(call.str("pageno"), 0), intOf(call.str("pagesize"), 15));
        });
    }

    /** The red-packet prompt; an order's packet is offered until openredpacket has opened it. */
    private JsonElement prompt(Call call) {
        JsonObject prompt = linked(data.get("redpacket")).getAsJsonObject();
        for (JsonObject service : call.account().list("services")) {
            if (service.has("redpacket") && field(service, "orderid", "").equals(call.str("orderDetailId"))) {
                prompt.addProperty("display", "0");
            }
        }
        return prompt;
    }

    /** A copy whose links to this server's files (kept relative in the data, "/files/...") carry the server's own address. */
    private JsonElement linked(JsonElement element) {
        return JsonParser.parseString(element.toString().replace("\"/files/", "\"" + server.address() + "/files/"));
    }

    private String field(JsonObject object, String name, String otherwise) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : otherwise;
    }

    private boolean certified(Account account) {
        return "3".equals(field(account.profile, "status", "0"));
    }

    private void requireCertified(Account account) {
        if (!certified(account)) {
            throw new Fail("1101", "您尚未通过认证");
        }
    }

    private static int intOf(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** One page (pages count from 0). */
    private static JsonArray page(Iterable<JsonElement> items, int pageNo, int pageSize) {
        JsonArray page = new JsonArray();
        int index = 0;
        for (JsonElement item : items) {
            if (index >= pageNo * pageSize && index < (pageNo + 1) * pageSize) {
                page.add(item);
            }
            index++;
        }
        return page;
    }

    private JsonObject byId(JsonArray items, String key, String id, String missing) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        throw new Fail("1102", missing);
    }

    /** Quick-ask orders no doctor has taken yet (another area's actions set status "1" when one is taken). */
    private List<JsonElement> openOrders() {
        List<JsonElement> open = new ArrayList<>();
        for (JsonElement order : data.getAsJsonArray("guidances")) {
            if ("0".equals(order.getAsJsonObject().get("status").getAsString())) {
                open.add(order);
            }
        }
        return open;
    }

    /** The doctor's services in progress (Account.list("services"), filled by the areas that start a service), by kind. */
    private Object todoServices(Call call) {
        JsonObject todo = new JsonObject();
        todo.addProperty("currenttime", String.valueOf(System.currentTimeMillis()));
        for (JsonObject service : call.account().list("services")) {
            if ("1".equals(field(service, "finished", "0"))) {
                continue;
            }
            String list = "speciallist";
            for (String[] kind : SERVICE_LISTS) {
                if (kind[0].equals(field(service, "catalogcode", ""))) {
                    list = kind[1];
                }
            }
            if (!todo.has(list)) {
                todo.add(list, new JsonArray());
            }
            JsonObject row = service.deepCopy();
            row.addProperty("date", rowDate(field(service, "date", "")));
            todo.getAsJsonArray(list).add(row);
        }
        return todo;
    }

    /** A service's date (kept in milliseconds or dashed, as the area that started it has it) as the rows parse it: yyyyMMddHHmmss. */
    private static String rowDate(String date) {
        if (date.matches("\\d{13}")) {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(Long.parseLong(date)));
        }
        String digits = date.replaceAll("\\D", "");
        return digits.length() < 8 ? date : (digits + "000000").substring(0, 14);
    }

    private JsonObject live(String liveid) {
        return byId(data.getAsJsonArray("lives"), "liveid", liveid, "直播不存在");
    }

    private boolean signedUp(Account account, String liveid) {
        for (JsonObject signUp : account.list("livesignups")) {
            if (signUp.get("liveid").getAsString().equals(liveid)) {
                return true;
            }
        }
        return false;
    }

    /** The live as this doctor sees it: a live he signed up for reads status 10. */
    private JsonObject liveDetail(Account account, JsonObject live) {
        JsonObject detail = linked(live).getAsJsonObject();
        boolean signed = signedUp(account, live.get("liveid").getAsString());
        detail.addProperty("issigned", signed ? "1" : "0");
        if (signed && LIVE_SIGN_UP.equals(live.get("status").getAsString())) {
            detail.addProperty("status", LIVE_SIGNED);
            detail.addProperty("statusname", "已报名");
        }
        return detail;
    }

    private Object signUp(Call call) {
        Account account = call.account();
        JsonObject live = live(call.str("liveid"));
        if (!LIVE_SIGN_UP.equals(live.get("status").getAsString())) {
            throw new Fail("1103", "该直播不在报名中");
        }
        if (signedUp(account, live.get("liveid").getAsString())) {
            throw new Fail("1104", "您已报名该直播");
        }
        JsonObject signUp = new JsonObject();
        signUp.addProperty("liveid", live.get("liveid").getAsString());
        account.list("livesignups").add(signUp);
        live.addProperty("willnum", live.get("willnum").getAsLong() + 1);
        JsonObject detail = liveDetail(account, live);
        JsonObject result = new JsonObject();
        result.addProperty("id", intOf(detail.get("liveid").getAsString(), 0));
        result.add("title", detail.get("livetitle"));
        result.add("startTime", detail.get("starttime"));
        result.addProperty("status", intOf(detail.get("status").getAsString(), 0));
        result.add("statusName", detail.get("statusname"));
        result.add("signedNum", detail.get("willnum"));
        return result;
    }

    /** Lives and videos of a category, lives first, as home list rows (type 1 live, 2 video). */
    private Object liveAndVideo(Call call) {
        String category = call.str("categoryId");
        Account account = call.account();
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("lives")) {
            JsonObject live = liveDetail(account, element.getAsJsonObject());
            if (category == null || category.equals(live.get("categoryId").getAsString())) {
                JsonObject row = new JsonObject();
                row.add("rowId", live.get("liveid"));
                row.add("name", live.get("livetitle"));
                row.add("coverImgUrl", live.get("coverimg"));
                row.add("doctorName", live.get("doctorName"));
                row.addProperty("isPay", "0");
                row.add("status", live.get("status"));
                row.addProperty("type", "1");
                row.addProperty("watchNum", live.get("willnum").getAsString());
                rows.add(row);
            }
        }
        for (JsonElement element : data.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            if (category == null || category.equals(video.get("categoryId").getAsString())) {
                JsonObject row = new JsonObject();
                row.addProperty("rowId", video.get("id").getAsString());
                row.add("name", video.get("title"));
                row.add("coverImgUrl", video.get("coverUrl"));
                row.add("doctorName", video.get("userName"));
                row.addProperty("isPay", "0");
                row.addProperty("status", "");
                row.addProperty("type", "2");
                row.addProperty("watchNum", video.get("viewCount").getAsString());
                rows.add(row);
            }
        }
        return page(rows, intOf(call.str("pageNo"), 0), intOf(call.str("pageSize"), 10));
    }

    /** The lecture list: lives (type 1) then videos (type 2). */
    private Object courseList(Call call) {
        Account account = call.account();
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("lives")) {
            JsonObject row = liveDetail(account, element.getAsJsonObject());
            row.addProperty("type", "1");
            row.addProperty("starttime", row.get("starttime").getAsString());
            row.addProperty("endtime", row.get("endtime").getAsString());
            rows.add(row);
        }
        for (JsonElement element : data.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("type", "2");
            row.addProperty("videoid", video.get("id").getAsString());
            row.add("videoname", video.get("title"));
            row.add("coverImgurl", video.get("coverUrl"));
            row.add("vdoctorname", video.get("userName"));
            row.add("vdoctortitle", video.get("degree"));
            row.add("hospitalname", video.get("organization"));
            row.addProperty("videotime", String.valueOf(video.get("time").getAsLong() / 1000));
            row.addProperty("watchnum", video.get("viewCount").getAsString());
            rows.add(row);
        }
        return page(rows, intOf(call.str("pagenum"), 0), intOf(call.str("pagesize"), 10));
    }

    /** The lives as LiveListFragment's rows: timestr is the live's start as its sign-up dialog words it (MM月dd日 HH:mm). */
    private Object liveList(Call call) {
        Account account = call.account();
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("lives")) {
            JsonObject live = liveDetail(account, element.getAsJsonObject());
            live.addProperty("timestr", new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(live.get("starttime").getAsLong())));
            live.addProperty("liveid", intOf(live.get("liveid").getAsString(), 0));
            live.addProperty("status", intOf(live.get("status").getAsString(), 0));
            rows.add(live);
        }
        return page(rows, intOf(call.str("pageno"), 0), intOf(call.str("pagesize"), 10));
    }

    private Object applyLecture(Call call) {
        String title = call.str("livetitle");
        if (title == null || title.trim().isEmpty()) {
            throw new Fail("1105", "请输入讲座题目");
        }
        if (call.str("starttime") == null) {
            throw new Fail("1106", "请选择讲座时间");
        }
        JsonObject application = new JsonObject();
        application.addProperty("rid", server.nextId("lecture"));
        application.addProperty("livetitle", title);
        application.addProperty("livetype", String.valueOf(call.str("livetype")));
        application.addProperty("starttime", call.str("starttime"));
        call.account().list("lectureapplications").add(application);
        return application;
    }

    /** The doctor's labels in his order; until he saves any, the first three. */
    private List<JsonObject> subscribed(Account account) {
        List<JsonObject> labels = new ArrayList<>();
        List<JsonObject> saved = account.list("labelsubscriptions");
        JsonArray all = data.getAsJsonArray("labels");
        if (saved.isEmpty()) {
            for (int i = 0; i < Math.min(3, all.size()); i++) {
                labels.add(all.get(i).getAsJsonObject());
            }
        } else {
            for (JsonObject id : saved) {
                labels.add(byId(all, "labelid", id.get("labelid").getAsString(), "标签不存在"));
            }
        }
        return labels;
    }

    private Object totalLabels(Call call) {
        List<JsonObject> mine = subscribed(call.account());
        JsonArray subscribe = new JsonArray();
        JsonArray chooseable = new JsonArray();
        for (JsonObject label : mine) {
            subscribe.add(choosable(label, "1"));
        }
        for (JsonElement label : data.getAsJsonArray("labels")) {
            if (!mine.contains(label.getAsJsonObject())) {
                chooseable.add(choosable(label.getAsJsonObject(), "0"));
            }
        }
        JsonObject total = new JsonObject();
        total.add("subscribeList", subscribe);
        total.add("chooseableList", chooseable);
        return total;
    }

    private static JsonObject choosable(JsonObject label, String subscribed) {
        JsonObject item = label.deepCopy();
        item.addProperty("issubscribe", subscribed);
        item.addProperty("isdelete", "0");
        return item;
    }

    private Object saveSubscription(Call call) {
        JsonElement ids = call.params.get("labelids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw new Fail("1107", "请至少订阅一个标签");
        }
        List<JsonObject> saved = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            saved.add(byId(data.getAsJsonArray("labels"), "labelid", id.getAsString(), "标签不存在"));
        }
        List<JsonObject> subscriptions = call.account().list("labelsubscriptions");
        subscriptions.clear();
        for (JsonObject label : saved) {
            JsonObject id = new JsonObject();
            id.add("labelid", label.get("labelid"));
            subscriptions.add(id);
        }
        return null;
    }

    /** Lives and videos whose title or doctor contains the keyword. */
    private Object search(Call call) {
        String keyword = call.str("keyword");
        if (keyword == null) {
            throw new Fail("1108", "请输入关键字");
        }
        Account account = call.account();
        JsonArray lives = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("lives")) {
            JsonObject live = liveDetail(account, element.getAsJsonObject());
            if (live.get("livetitle").getAsString().contains(keyword) || live.get("doctorName").getAsString().contains(keyword)) {
                JsonObject row = new JsonObject();
                row.add("liveid", live.get("liveid"));
                row.add("name", live.get("livetitle"));
                row.add("doctorname", live.get("doctorName"));
                row.add("hospital", live.get("hospitalname"));
                row.add("coverimgurl", live.get("coverimg"));
                row.add("status", live.get("status"));
                row.add("issignup", live.get("issigned"));
                row.addProperty("starttime", live.get("starttime").getAsString());
                row.addProperty("endtime", live.get("endtime").getAsString());
                lives.add(row);
            }
        }
        JsonArray videos = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            if (video.get("title").getAsString().contains(keyword) || video.get("userName").getAsString().contains(keyword)) {
                JsonObject row = new JsonObject();
                row.addProperty("videoid", video.get("id").getAsString());
                row.add("name", video.get("title"));
                row.add("doctorname", video.get("userName"));
                row.add("doctortitle", video.get("degree"));
                row.add("hospital", video.get("organization"));
                row.add("coverimgurl", video.get("coverUrl"));
                row.addProperty("watchnum", video.get("viewCount").getAsString());
                videos.add(row);
            }
        }
        JsonObject result = new JsonObject();
        result.add("livelist", lives);
        result.add("videolist", videos);
        return result;
    }

    /** Doctors with a complete profile who are neither the caller nor his friends, as friend rows. */
    private Object strangers(Call call) {
        Account me = call.account();
        List<String> friends = new ArrayList<>();
        for (JsonObject friend : me.list("doctorfriends")) {
            friends.add(field(friend, "doctoruserid", ""));
        }
        JsonArray strangers = new JsonArray();
        for (Account doctor : server.accounts.values()) {
            if (doctor == me || friends.contains(doctor.userid) || !"1".equals(field(doctor.profile, "isregister", "0"))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("rid", doctor.userid);
            row.addProperty("doctoruserid", doctor.userid);
            row.addProperty("name", field(doctor.profile, "name", ""));
            row.addProperty("photo", field(doctor.profile, "headphoto", ""));
            row.addProperty("hospname", field(doctor.profile, "hospname", ""));
            row.addProperty("deptname", field(doctor.profile, "departname", ""));
            row.addProperty("title", field(doctor.profile, "titlename", ""));
            strangers.add(row);
        }
        return strangers;
    }

    /** Refers one of my services (servicedetailid, orderid) to another doctor. */
    private Object referService(Call call) {
        Account me = call.account();
        String doctorId = call.str("destdoctoruserid");
        boolean known = false;
        for (Account doctor : server.accounts.values()) {
            known |= doctor.userid.equals(doctorId) && doctor != me;
        }
        if (!known) {
            throw new Fail("1109", "请选择要推荐的医生");
        }
        for (JsonObject service : me.list("services")) {
            if (field(service, "servicedetailid", "").equals(call.str("servicedetailid"))) {
                JsonObject referral = new JsonObject();
                referral.addProperty("type", "service");
                referral.addProperty("servicedetailid", call.str("servicedetailid"));
                referral.addProperty("orderid", String.valueOf(call.str("orderid")));
                referral.addProperty("destdoctoruserid", doctorId);
                me.list("referrals").add(referral);
                return new JsonObject();
            }
        }
        throw new Fail("1110", "服务不存在");
    }

    /** ScanCodeActivity's lookup of a scanned text: a doctor's card (its doctorUserId=) gives type doctor; reply in "data" */
    private String qrcodeparam(java.util.Map<String, String> query) {
        JsonObject reply = new JsonObject();
        String url = query.containsKey("url") ? query.get("url") : "";
        String id = url.replaceFirst("^.*[?&]doctorUserId=([^&#]*).*$", "$1");
        Account doctor = null;
        for (Account account : server.accounts.values()) {
            if (account.userid.equals(id)) {
                doctor = account;
            }
        }
        if (!server.tokens.containsKey(query.get("token"))) {
            reply.addProperty("code", "001");
            reply.addProperty("msg", "请重新登录");
        } else if (doctor == null) {
            reply.addProperty("code", "001");
            reply.addProperty("msg", "无法识别，请扫描正确的乐乐医二维码！");
        } else {
            JsonObject found = new JsonObject();
            found.addProperty("type", "doctor");
            found.addProperty("doctorUserId", doctor.userid);
            reply.addProperty("code", "000");
            reply.add("data", found);
        }
        return reply.toString();
    }
}
