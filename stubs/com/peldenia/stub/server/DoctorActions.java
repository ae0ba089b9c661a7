package com.peldenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldenia.stub.server.BackendServer.Account;
import com.peldenia.stub.server.BackendServer.Call;
import com.peldenia.stub.server.BackendServer.Fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer): doctors finding and befriending each other.
 * Other doctors are the accounts registered through the app; a doctor's rid is his user id.
 * Per account it keeps:
 * - list("doctorfriends"): {relaid, doctoruserid, groupids:[{groupid, relaid}]}, one per friend, on both sides;
 * - list("newdoctors"): friend requests received, {rid, doctoruserid, isconfirm "0" waiting / "1" accepted};
 * - list("doctorgroups"): {rid, groupname, type "2", issystem 0};
 * - list("referrals"): patients referred to the doctor and doctors recommended to his patients.
 * Circles are the teams doctors made (list("teams") of their creator: {rid, teamname, teamdesc, members:[userid]});
 * the ranking counts each doctor's list("orders").
 */
class DoctorActions {
    private final BackendServer server;

    private DoctorActions(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        final DoctorActions d = new DoctorActions(server);
        server.on("v1/duser", "doctorlist", d::doctorList);
        server.on("v1/duser", "searchdoctorbyplatformnoorphone", d::search);
        server.on("v1/duser", "doctortofriendaddbyuserid", call -> d.request(call.account(), d.doctor(call.str("doctoruserid"))));
        server.on("v1/duser", "newdoctorfriendslist", d::requests);
        server.on("v1/duser", "newdoctorfriendscount", d::requestCount);
        server.on("v1/duser", "dacceptnewdoctorfriends", d::accept);
        server.on("v1/duser", "drejectnewdoctorfriends", call -> d.removeRequest(call, true));
        server.on("v1/duser", "dremovenewdoctorfriends", call -> d.removeRequest(call, false));
        server.on("v1/duser", "doctorfriendslistv1", call -> d.friends(call.account().list("doctorfriends")));
        // the friends of one group (all without groupid): the older invite-to-team screens
        server.on("v1/duser", "doctorfriendslist", call -> d.friends(call.str("groupid") == null ? call.account().list("doctorfriends")
                : d.friendsInGroup(call.account(), call.str("groupid"))));
        server.on("v1/duser", "patientfriendslist", d::patientsToRefer);
        for (String path : new String[]{"v1/duser", "v2/duser"}) {
            server.on(path, "doctorbasemessage", call -> d.info(call.account(), d.doctor(call.str("rid", "doctorid"))));
        }
        server.on("v1/duser", "doctorbaseinfobyuserid", call -> d.info(call.account(), d.doctor(call.str("rid", "doctoruserid", "userid"))));
        server.on("v1/urgroup", "doctortodoctorfrienddelete", d::unfriend);
        server.on("v1/urgroup", "doctortodoctorfriendadd", call -> d.request(call.account(), d.byPhoneOrNumber(call.str("uid"))));
        server.on("v1/urgroup", "doctorgrouplistv1", d::groups);
        server.on("v1/urgroup", "doctorgroupadd", d::addGroup);
        server.on("v1/urgroup", "doctorgroupdelete", d::deleteGroup);
        server.on("v1/urgroup", "doctorgroupbatchset", d::setGroups);
        server.on("v1/urgroup", "doctorgroupandteam", d::groupsAndTeams);
        server.on("v1/urgroup", "doctorlistbygrouporteam", d::doctorsOfGroupOrTeam);
        server.on("v1/urela", "dreferralpatienttodoctor", d::referPatient);
        server.on("v2/urela", "dreferralpatienttodoctor", d::referPatient);
        server.on("v1/urela", "dreferraldoctortopatient", d::recommendDoctor);
        server.on("v1/tool", "checkphoneisregistered", d::registeredPhones);
        server.on("v1/tool", "getshareinfo", d::shareInfo);
        server.on("v2/duser", "invitedoctor", d::invite);
        server.on("v1/circle", "doctorofcirclebyuserid", call -> d.circles(call.account().userid, false));
        server.on("v1/circle", "queryRecommendCircle", call -> d.page(d.circles(null, true), 0, 10));
        server.on("v1/circle", "querydoctorcircle", call -> d.page(d.circles(null, true), d.num(call, "startpageno", 0), d.num(call, "num", 15)));
        server.on("v1/rank", "topten", d::topTen);
    }

    // ---- doctors

    private Account doctor(String userid) {
        for (Account account : server.accounts.values()) {
            if (account.userid.equals(userid)) {
                return account;
            }
        }
        throw new Fail("2040", "该医生不存在");
    }

    private Account byPhoneOrNumber(String uid) {
        if (uid == null) {
            throw new Fail("2041", "请输入手机号或平台号");
        }
        for (Account account : server.accounts.values()) {
            if (uid.equals(account.phone) || uid.equalsIgnoreCase(text(account.profile, "doctornumber"))) {
                return account;
            }
        }
        throw new Fail("2042", "未找到该医生");
    }

    private static String text(JsonObject object, String... names) {
        for (String name : names) {
            JsonElement value = object.get(name);
            if (value != null && value.isJsonPrimitive() && !value.getAsString().isEmpty()) {
                return value.getAsString();
            }
        }
        return "";
    }

    /** A doctor as the lists show him: DoctorListEntity, FriendItemEntity, NewDoctorEntity and RankEntity read these. */
    private JsonObject brief(Account doctor) {
        JsonObject p = doctor.profile;
        JsonObject brief = new JsonObject();
        brief.addProperty("rid", doctor.userid);
        brief.addProperty("doctoruserid", doctor.userid);
        brief.addProperty("doctorid", doctor.userid);
        brief.addProperty("name", text(p, "name"));
        brief.addProperty("photo", text(p, "headphoto", "photo"));
        brief.addProperty("title", text(p, "titlename"));
        brief.addProperty("hospital", text(p, "hospname", "hospitalname"));
        brief.addProperty("hospname", text(p, "hospname", "hospitalname"));
        brief.addProperty("dept", text(p, "departname"));
        brief.addProperty("deptname", text(p, "departname"));
        return brief;
    }

    private boolean complete(Account doctor) {
        return "1".equals(text(doctor.profile, "isregister"));
    }

    /** Doctors with a complete profile other than the caller, newest first; the filter fields narrow it. */
    private Object doctorList(Call call) {
        Account me = call.account();
        List<JsonObject> found = new ArrayList<>();
        for (Account doctor : server.accounts.values()) {
            JsonObject p = doctor.profile;
            if (doctor != me && complete(doctor)
                    && matches(call.str("hospid", "hospitalid"), text(p, "hospid"))
                    && matches(call.str("titleid"), text(p, "titleid"))
                    && matches(call.str("deptid", "departid"), text(p, "departid"))
                    && matches(call.str("cityid", "cid"), cityOf(text(p, "hospid")))
                    && matchesCode(call.str("code"), doctor)) {
                found.add(brief(doctor));
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.parseInt(b.get("doctoruserid").getAsString()) - Integer.parseInt(a.get("doctoruserid").getAsString());
            }
        });
        return page(found, num(call, "startpageno", 0), num(call, "num", 15));
    }

    /** A search text: part of the name, or the whole phone or platform number. */
    private static boolean matchesCode(String code, Account doctor) {
        return code == null || text(doctor.profile, "name").contains(code) || code.equals(doctor.phone)
                || code.equalsIgnoreCase(text(doctor.profile, "doctornumber"));
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.equals(value);
    }

    private String cityOf(String hospid) {
        for (JsonElement hospital : server.reference.getAsJsonArray("hospitals")) {
            if (hospital.getAsJsonObject().get("rid").getAsString().equals(hospid)) {
                return hospital.getAsJsonObject().get("cityid").getAsString();
            }
        }
        return "";
    }

    private int num(Call call, String name, int otherwise) {
        String value = call.str(name);
        return value == null ? otherwise : Integer.parseInt(value);
    }

    private <T> List<T> page(List<T> all, int pageNo, int size) {
        int from = Math.min(all.size(), pageNo * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private Object search(Call call) {
        Account doctor = byPhoneOrNumber(call.str("uid"));
        JsonObject found = new JsonObject();
        found.addProperty("rid", doctor.userid);
        found.addProperty("doctoruserid", doctor.userid);
        return found;
    }

    /** DoctorGetInfoEntity: relaid is set when they are friends. */
    private Object info(Account me, Account doctor) {
        JsonObject info = brief(doctor);
        info.addProperty("info", text(doctor.profile, "intro", "info", "speciality"));
        JsonObject friend = friendEntry(me, doctor.userid);
        info.addProperty("relaid", friend == null ? "" : friend.get("relaid").getAsString());
        return info;
    }

    // ---- friend requests

    private JsonObject friendEntry(Account me, String userid) {
        for (JsonObject friend : me.list("doctorfriends")) {
            if (friend.get("doctoruserid").getAsString().equals(userid)) {
                return friend;
            }
        }
        return null;
    }

    /** A friend request from me to the doctor: DoctorAddFriendEntity. */
    private Object request(Account me, Account doctor) {
        if (doctor == me) {
            throw new Fail("2043", "不能添加自己为好友");
        }
        if (friendEntry(me, doctor.userid) != null) {
            throw new Fail("2046", "该医生已经是您的好友");
        }
        for (JsonObject request : doctor.list("newdoctors")) {
            if (request.get("doctoruserid").getAsString().equals(me.userid) && "0".equals(request.get("isconfirm").getAsString())) {
                throw new Fail("2044", "已添加过该医生好友，请等待确认");
            }
        }
        JsonObject request = new JsonObject();
        request.addProperty("rid", server.nextId("nd"));
        request.addProperty("doctoruserid", me.userid);
        request.addProperty("isconfirm", "0");
        doctor.list("newdoctors").add(request);
        JsonObject added = brief(doctor);
        added.addProperty("relaid", "");
        return added;
    }

    private Object requests(Call call) {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject request : call.account().list("newdoctors")) {
            JsonObject item = brief(doctor(request.get("doctoruserid").getAsString()));
            item.add("rid", request.get("rid"));
            item.add("isconfirm", request.get("isconfirm"));
            shown.add(item);
        }
        return shown;
    }

    private Object requestCount(Call call) {
        int count = 0;
        for (JsonObject request : call.account().list("newdoctors")) {
            count += "0".equals(request.get("isconfirm").getAsString()) ? 1 : 0;
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", String.valueOf(count));
        return result;
    }

    private JsonObject ownRequest(Call call) {
        String rid = call.str("rid");
        for (JsonObject request : call.account().list("newdoctors")) {
            if (request.get("rid").getAsString().equals(rid)) {
                return request;
            }
        }
        throw new Fail("2047", "该请求不存在");
    }

    /** Both become friends under one relaid: RelaididEntity. */
    private Object accept(Call call) {
        Account me = call.account();
        JsonObject request = ownRequest(call);
        Account doctor = doctor(request.get("doctoruserid").getAsString());
        JsonObject mine = friendEntry(me, doctor.userid);
        String relaid = mine != null ? mine.get("relaid").getAsString() : server.nextId("rel");
        if (mine == null) {
            me.list("doctorfriends").add(newFriend(relaid, doctor.userid));
            doctor.list("doctorfriends").add(newFriend(relaid, me.userid));
        }
        request.addProperty("isconfirm", "1");
        JsonObject result = new JsonObject();
        result.addProperty("relaid", relaid);
        return result;
    }

    private static JsonObject newFriend(String relaid, String userid) {
        JsonObject friend = new JsonObject();
        friend.addProperty("relaid", relaid);
        friend.addProperty("doctoruserid", userid);
        friend.add("groupids", new JsonArray());
        return friend;
    }

    private Object removeRequest(Call call, boolean waitingOnly) {
        JsonObject request = ownRequest(call);
        if (waitingOnly && !"0".equals(request.get("isconfirm").getAsString())) {
            throw new Fail("2048", "该请求已处理");
        }
        call.account().list("newdoctors").remove(request);
        return null;
    }

    // ---- friends and groups

    private Object friends(List<JsonObject> friends) {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject friend : friends) {
            JsonObject item = brief(doctor(friend.get("doctoruserid").getAsString()));
            item.add("relaid", friend.get("relaid"));
            item.add("groupids", friend.get("groupids"));
            shown.add(item);
        }
        return shown;
    }

    /** By relaid, on both sides; 2045 when the friendship is already gone. */
    private Object unfriend(Call call) {
        String relaid = call.str("rid", "relaid");
        boolean found = false;
        for (Account account : server.accounts.values()) {
            for (JsonObject friend : new ArrayList<>(account.list("doctorfriends"))) {
                if (friend.get("relaid").getAsString().equals(relaid)) {
                    account.list("doctorfriends").remove(friend);
                    found = true;
                }
            }
        }
        if (!found) {
            throw new Fail("2045", "该好友已被删除");
        }
        return null;
    }

    private Object groups(Call call) {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject group : call.account().list("doctorgroups")) {
            JsonObject item = group.deepCopy();
            int count = friendsInGroup(call.account(), group.get("rid").getAsString()).size();
            item.addProperty("num", count);
            item.addProperty("count", String.valueOf(count));
            shown.add(item);
        }
        return shown;
    }

    private List<JsonObject> friendsInGroup(Account me, String groupid) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject friend : me.list("doctorfriends")) {
            for (JsonElement group : friend.getAsJsonArray("groupids")) {
                if (group.getAsJsonObject().get("groupid").getAsString().equals(groupid)) {
                    found.add(friend);
                }
            }
        }
        return found;
    }

    private Object addGroup(Call call) {
        String name = call.str("groupname");
        if (name == null) {
            throw new Fail("2050", "请输入分组名称");
        }
        for (JsonObject group : call.account().list("doctorgroups")) {
            if (group.get("groupname").getAsString().equals(name)) {
                throw new Fail("2051", "该分组已存在");
            }
        }
        JsonObject group = new JsonObject();
        group.addProperty("rid", server.nextId("dg"));
        group.addProperty("groupname", name);
        group.addProperty("type", "2");
        group.addProperty("issystem", 0);
        call.account().list("doctorgroups").add(group);
        return group;
    }

    private JsonObject group(Account me, String rid) {
        for (JsonObject group : me.list("doctorgroups")) {
            if (group.get("rid").getAsString().equals(rid)) {
                return group;
            }
        }
        throw new Fail("2052", "该分组不存在");
    }

    private Object deleteGroup(Call call) {
        Account me = call.account();
        JsonObject group = group(me, call.str("rid"));
        me.list("doctorgroups").remove(group);
        for (JsonObject friend : me.list("doctorfriends")) {
            JsonArray kept = new JsonArray();
            for (JsonElement in : friend.getAsJsonArray("groupids")) {
                if (!in.getAsJsonObject().get("groupid").getAsString().equals(group.get("rid").getAsString())) {
                    kept.add(in);
                }
            }
            friend.add("groupids", kept);
        }
        return null;
    }

    /** The friend's groups become exactly the ones given (comma separated; none clears them). */
    private Object setGroups(Call call) {
        Account me = call.account();
        String relaid = call.str("relaid");
        JsonObject target = null;
        for (JsonObject friend : me.list("doctorfriends")) {
            if (friend.get("relaid").getAsString().equals(relaid)) {
                target = friend;
            }
        }
        if (target == null) {
            throw new Fail("2045", "该好友已被删除");
        }
        JsonArray groups = new JsonArray();
        String ids = call.str("groupids");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                group(me, id.trim());
                JsonObject in = new JsonObject();
                in.addProperty("groupid", id.trim());
                in.addProperty("relaid", relaid);
                groups.add(in);
            }
        }
        target.add("groupids", groups);
        return null;
    }

    /** Introduce: the teams I am in, and my groups. */
    private Object groupsAndTeams(Call call) {
        JsonObject result = new JsonObject();
        JsonArray teams = new JsonArray();
        for (JsonObject team : teamsOf(call.account().userid)) {
            JsonObject item = new JsonObject();
            item.add("rid", team.get("rid"));
            item.addProperty("teamname", text(team, "teamname", "name"));
            teams.add(item);
        }
        result.add("teams", teams);
        JsonArray groups = new JsonArray();
        for (JsonObject group : call.account().list("doctorgroups")) {
            groups.add(group);
        }
        result.add("groups", groups);
        return result;
    }

    /** TeamAndGroupDoctor: type "1" a team's members, else the friends in a group. */
    private Object doctorsOfGroupOrTeam(Call call) {
        Account me = call.account();
        String rid = call.str("rid");
        List<JsonObject> found = new ArrayList<>();
        if ("1".equals(call.str("type"))) {
            for (JsonObject team : teamsOf(me.userid)) {
                if (team.get("rid").getAsString().equals(rid)) {
                    for (String userid : members(team)) {
                        JsonObject item = brief(doctor(userid));
                        item.addProperty("iscurrentuser", me.userid.equals(userid) ? "1" : "0");
                        found.add(item);
                    }
                }
            }
        } else {
            for (JsonObject friend : friendsInGroup(me, rid)) {
                JsonObject item = brief(doctor(friend.get("doctoruserid").getAsString()));
                item.addProperty("iscurrentuser", "0");
                found.add(item);
            }
        }
        return found;
    }

    // ---- teams as circles, ranking

    private List<JsonObject> allTeams() {
        List<JsonObject> teams = new ArrayList<>();
        for (Account account : server.accounts.values()) {
            teams.addAll(account.list("teams"));
        }
        return teams;
    }

    private static List<String> members(JsonObject team) {
        List<String> members = new ArrayList<>();
        if (team.has("members")) {
            for (JsonElement member : team.getAsJsonArray("members")) {
                members.add(member.isJsonObject() ? text(member.getAsJsonObject(), "doctoruserid", "userid") : member.getAsString());
            }
        }
        return members;
    }

    private List<JsonObject> teamsOf(String userid) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject team : allTeams()) {
            if (members(team).contains(userid)) {
                found.add(team);
            }
        }
        return found;
    }

    /** HotCircleEntity / MyCircleEntity: a team's page; atmosphere is its member count; mine only, or all by size. */
    private List<JsonObject> circles(String userid, boolean byAtmosphere) {
        List<JsonObject> circles = new ArrayList<>();
        for (JsonObject team : userid == null ? allTeams() : teamsOf(userid)) {
            JsonObject circle = new JsonObject();
            circle.addProperty("team_name", text(team, "teamname", "name"));
            circle.addProperty("team_desc", text(team, "teamdesc", "introduce", "desc"));
            circle.addProperty("pic_name", text(team, "teamphoto", "photo"));
            circle.addProperty("team_atmosphere", members(team).size());
            circle.addProperty("circleurl", "https://m.sample.example/circle?teamid=" + team.get("rid").getAsString());
            circles.add(circle);
        }
        if (byAtmosphere) {
            Collections.sort(circles, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return b.get("team_atmosphere").getAsInt() - a.get("team_atmosphere").getAsInt();
                }
            });
        }
        return circles;
    }

    /**
     * RankEntity: the ten doctors with most orders (at least one) in a month: rid "yyyy-MM", the
     * current month when empty. An order counts in the month its time falls in (ms or a date text);
     * one without a time counts in the current month.
     */
    private Object topTen(Call call) {
        call.account();
        String current = new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.CHINA).format(new java.util.Date());
        String month = call.str("rid") == null ? current : call.str("rid");
        List<JsonObject> ranked = new ArrayList<>();
        for (Account doctor : server.accounts.values()) {
            int orders = 0;
            for (JsonObject order : doctor.list("orders")) {
                orders += month.equals(monthOf(text(order, "createtime", "ordertime", "orderdate", "time"), current)) ? 1 : 0;
            }
            if (orders > 0) {
                JsonObject item = brief(doctor);
                item.addProperty("ordercount", String.valueOf(orders));
                item.addProperty("datamonth", month.replace("-", "年") + "月排行榜");
                ranked.add(item);
            }
        }
        Collections.sort(ranked, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.parseInt(b.get("ordercount").getAsString()) - Integer.parseInt(a.get("ordercount").getAsString());
            }
        });
        return page(ranked, 0, 10);
    }

    private static String monthOf(String time, String current) {
        if (time.isEmpty()) {
            return current;
        }
        if (time.matches("\\d{10,}")) {
            return new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.CHINA).format(new java.util.Date(Long.parseLong(time)));
        }
        return time.length() >= 7 ? time.substring(0, 7) : current;
    }

    // ---- referrals, phone book, sharing

    /** My patients (PatientActions keeps them) as the referral screen reads them: FriendItemEntity. */
    private Object patientsToRefer(Call call) {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject patient : call.account().list("patients")) {
            JsonObject item = new JsonObject();
            item.addProperty("rid", text(patient, "patientid"));
            item.addProperty("agentid", text(patient, "patientid"));
            item.addProperty("relaid", text(patient, "relaid"));
            item.addProperty("name", text(patient, "name"));
            item.addProperty("photo", text(patient, "avatar"));
            item.addProperty("sex", VisitActions.sex(patient));
            item.addProperty("age", PatientActions.years(patient));
            item.add("groupids", patient.has("groupids") ? patient.get("groupids") : new JsonArray());
            shown.add(item);
        }
        return shown;
    }

    /**
     * Type "3": the link for a QR code that brings a patient to the doctor; "2": the link sent by
     * SMS to the phone in uid; otherwise my patient (rid, agentid) is referred to the doctor.
     */
    private Object referPatient(Call call) {
        Account me = call.account();
        Account doctor = doctor(call.str("destdoctoruserid"));
        String url = "https://m.sample.example/referral?doctoruserid=" + doctor.userid + "&from=" + me.userid;
        String type = call.str("type");
        if ("3".equals(type)) {
            JsonObject result = new JsonObject();
            result.addProperty("url", url);
            return result;
        }
        if ("2".equals(type)) {
            String phone = call.str("uid");
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw new Fail("1001", "请输入正确的11位手机号码");
            }
            System.out.println("[sms] " + phone + " " + text(me.profile, "name") + "医生向您推荐" + text(doctor.profile, "name") + "医生: " + url);
            return null;
        }
        if (call.str("rid", "agentid") == null) {
            throw new Fail("2053", "请选择患者");
        }
        JsonObject referral = new JsonObject();
        referral.addProperty("type", "patient");
        referral.addProperty("rid", String.valueOf(call.str("rid")));
        referral.addProperty("agentid", String.valueOf(call.str("agentid")));
        referral.addProperty("fromdoctoruserid", me.userid);
        doctor.list("referrals").add(referral);
        // a patient new to the receiving doctor becomes his, with me as the referrer (his 渠道统计)
        int had = doctor.list("patients").size();
        JsonObject patient = server.patients.patientOf(doctor, call.str("rid"));
        if (patient != null && doctor.list("patients").size() > had) {
            patient.addProperty("referralid", me.userid);
            patient.addProperty("referralname", text(me.profile, "name"));
        }
        return null;
    }

    private Object recommendDoctor(Call call) {
        Account me = call.account();
        Account doctor = doctor(call.str("destdoctoruserid"));
        if (call.str("rid", "agentid") == null) {
            throw new Fail("2053", "请选择患者");
        }
        JsonObject referral = new JsonObject();
        referral.addProperty("type", "doctor");
        referral.addProperty("rid", String.valueOf(call.str("rid")));
        referral.addProperty("agentid", String.valueOf(call.str("agentid")));
        referral.addProperty("destdoctoruserid", doctor.userid);
        me.list("referrals").add(referral);
        JsonObject result = new JsonObject();
        result.addProperty("result", "true");
        return result;
    }

    /** ContactResEntity for each of the phones that belongs to a doctor; isattention "1" for my friends. */
    private Object registeredPhones(Call call) {
        Account me = call.account();
        List<JsonObject> found = new ArrayList<>();
        JsonElement uids = call.params.get("uids");
        if (uids != null && uids.isJsonArray()) {
            for (JsonElement uid : uids.getAsJsonArray()) {
                Account doctor = server.accounts.get(uid.getAsString());
                if (doctor != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("uid", doctor.phone);
                    item.addProperty("name", text(doctor.profile, "name"));
                    item.addProperty("headname", text(doctor.profile, "headphoto", "photo"));
                    item.addProperty("usertype", "1");
                    item.addProperty("isattention", friendEntry(me, doctor.userid) != null ? "1" : "0");
                    found.add(item);
                }
            }
        }
        return found;
    }

    /** ShareEntity for a doctor's page (the caller's own without an id). */
    private Object shareInfo(Call call) {
        String id = call.str("doctorid", "rid");
        Account doctor = id == null ? call.account() : doctor(id);
        JsonObject share = new JsonObject();
        String name = text(doctor.profile, "name");
        share.addProperty("title", name + "医生的微诊所");
        share.addProperty("content", text(doctor.profile, "hospname") + " " + text(doctor.profile, "departname"));
        share.addProperty("photo", text(doctor.profile, "headphoto", "photo"));
        share.addProperty("url", "https://m.sample.example/doctor?doctoruserid=" + doctor.userid);
        share.addProperty("symptom", text(doctor.profile, "speciality", "goodat"));
        share.addProperty("briefinfo", text(doctor.profile, "intro", "info"));
        return share;
    }

    private Object invite(Call call) {
        Account me = call.account();
        String phone = call.str("uid");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail("1001", "请输入正确的11位手机号码");
        }
        System.out.println("[sms] " + phone + " " + text(me.profile, "name") + "医生邀请您加入医生端");
        return null;
    }
}
