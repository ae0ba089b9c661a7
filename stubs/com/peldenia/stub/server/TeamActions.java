package com.peldenia.stub.server;

import com.google.gson.Gson;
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
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer): doctor teams. A team is kept in
 * Account.list("teams") of its creator: {rid, teamname, teamdesc, type, pname (avatar), background,
 * price, minprice, maxprice, creator, members:[userid...]} (DoctorActions reads rid, teamname,
 * teamdesc and members too). A doctor's bound team (rldoctorteam) is profile "rlteamid"; patients
 * shared with a team are the sharer's list("teampatients:" + rid) (PatientActions reads it too).
 * The IM server asks the members of its groups at /im/groupmembers (a team's chat, a consultation's discussion).
 */
class TeamActions {
    private static final String DATA_FILE = "stubs/com/peldenia/stub/server/team-data.json";
    private final BackendServer server;
    /** Team types, the price range, and the patients' requests to teams (team-data.json). */
    private final JsonObject data;

    private TeamActions(BackendServer server) {
        this.server = server;
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(System.getProperty("stub.team.data", DATA_FILE))), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("team data not found: " + e.getMessage(), e);
        }
        if (!server.reference.has("guidances")) {
            server.reference.add("guidances", new JsonArray());
        }
        server.reference.getAsJsonArray("guidances").addAll(data.getAsJsonArray("teamrequests"));
    }

    static void register(BackendServer server) {
        final TeamActions t = new TeamActions(server);
        server.on("v1/team", "dmyteamlist", t::myTeams);
        server.on("v1/team", "dteammain", t::teamHome);
        server.on("v1/team", "dteambaseinfo", t::baseInfo);
        server.on("v1/team", "doctorteamupdate", t::update);
        server.on("v1/team", "rldoctorteamlist", t::relatedTeams);
        server.on("v1/team", "rldoctorteam", t::relate);
        server.on("v1/team", "dteamtype", call -> t.data.get("teamtypes"));
        server.on("v1/consultation", "dteamapply", t::mayCreateConsultationTeam);
        server.on("v1/team", "dteampricerange", call -> t.priceRange(new JsonObject()));
        server.on("v1/team", "dteamcreate", t::create);
        server.on("v1/team", "dteaminfomodify", t::modify);
        server.on("v1/team", "dteammembers", t::members);
        server.on("v1/team", "dteammembersinvite", t::invite);
        server.on("v1/team", "dteamquit", t::quit);
        server.on("v1/team", "deletedoctorteam", t::dissolve);
        server.on("v1/team", "dteampatientsshare", t::share);
        server.on("v2/duser", "patientfriends", t::patientsByKind);
        server.on("v1/service", "newdteamadvisorylist", t::teamRequests);
        // the IM server asks the members of a group: a team's chat "g" + rid, a consultation's discussion
        server.onPage("im/groupmembers", query -> new Gson().toJson(imGroupMembers(server, String.valueOf(query.get("groupid")))));
        server.on("v1/team", "dteamnotice", call -> {
            JsonObject notice = new JsonObject();
            notice.addProperty("issmsnotice", text(call.account().profile, "teamsmsnotice").isEmpty() ? "0" : "1");
            return notice;
        });
        server.on("v1/duser", "dteamsetnotice", call -> {
            if ("1".equals(call.str("type"))) {
                call.account().profile.addProperty("teamsmsnotice", "1");
            } else {
                call.account().profile.remove("teamsmsnotice");
            }
            return new JsonObject();
        });
    }

    // ---- creating and changing a team

    /** A consultation team (type 4) is for certified doctors only. */
    private Object mayCreateConsultationTeam(Call call) {
        if (!"3".equals(text(call.account().profile, "status"))) {
            throw new Fail("3005", "通过认证的医生才能创建会诊团队");
        }
        return new JsonObject();
    }

    private JsonObject priceRange(JsonObject into) {
        into.addProperty("minprice", data.getAsJsonObject("teampricerange").get("minprice").getAsString());
        into.addProperty("maxprice", data.getAsJsonObject("teampricerange").get("maxprice").getAsString());
        return into;
    }

    /** Stores the new team with its creator as first member; a price, when sent, is 0 (free) or within the range. */
    private Object create(Call call) {
        Account me = call.account();
        String name = call.str("name");
        if (name == null) {
            throw new Fail("3006", "请填写团队名称");
        }
        JsonObject team = priceRange(new JsonObject());
        String price = call.str("price");
        if (price != null && !"0".equals(price)) {
            checkPrice(team, price);
        }
        team.addProperty("rid", server.nextId("team"));
        team.addProperty("teamname", name);
        team.addProperty("teamdesc", call.str("desc") == null ? "" : call.str("desc"));
        team.addProperty("type", call.str("type") == null ? "1" : call.str("type"));
        team.addProperty("pname", call.str("headphoto") == null ? "" : call.str("headphoto"));
        team.addProperty("background", call.str("background") == null ? "" : call.str("background"));
        team.addProperty("price", price == null ? "0" : price);
        team.add("diseases", call.params.has("diseases") ? call.params.get("diseases") : new JsonArray());
        team.addProperty("creator", me.userid);
        JsonArray members = new JsonArray();
        members.add(me.userid);
        team.add("members", members);
        me.list("teams").add(team);
        JsonObject created = priceRange(new JsonObject());
        created.add("rid", team.get("rid"));
        created.add("price", team.get("price"));
        return created;
    }

    private static final String[] MODIFIED = {null, "teamname", "teamdesc", "pname", "background", "price"};

    /** One field of the team: type 1 name, 2 introduction, 3 avatar, 4 background, 5 price (TeamItem.MODIFY_TEAM_*). */
    private Object modify(Call call) {
        Account me = call.account();
        JsonObject team = team(call.str("teamid"));
        if (!me.userid.equals(text(team, "creator"))) {
            throw new Fail("3002", "只有团队创建者可以修改团队信息");
        }
        int type = number(call.str("type"), 0);
        if (type < 1 || type >= MODIFIED.length) {
            throw new Fail("3007", "修改类型错误");
        }
        String value = call.str("value") == null ? "" : call.str("value");
        if (type == 5 && !"0".equals(value)) {
            checkPrice(team, value);
        }
        team.addProperty(MODIFIED[type], value);
        return new JsonObject();
    }

    // ---- members

    private Object members(Call call) {
        Account me = call.account();
        JsonObject team = team(call.str("teamid"));
        List<JsonObject> doctors = new ArrayList<>();
        for (String userid : members(team)) {
            JsonObject doctor = member(team, userid);
            doctor.addProperty("doctoruserid", userid);
            doctor.addProperty("iscurrentuser", userid.equals(me.userid) ? "1" : "0");
            doctors.add(doctor);
        }
        return doctors;
    }

    /** The creator's doctor friends (by relaid) join the team. */
    private Object invite(Call call) {
        Account me = call.account();
        JsonObject team = team(call.str("teamid"));
        if (!members(team).contains(me.userid)) {
            throw new Fail("3004", "您不是该团队成员");
        }
        for (String relaid : strings(call.params.get("relaids"))) {
            for (JsonObject friend : me.list("doctorfriends")) {
                String userid = text(friend, "doctoruserid");
                if (relaid.equals(text(friend, "relaid")) && !members(team).contains(userid)) {
                    team.getAsJsonArray("members").add(userid);
                }
            }
        }
        return new JsonObject();
    }

    private static List<String> strings(JsonElement values) {
        List<String> list = new ArrayList<>();
        if (values != null && values.isJsonArray()) {
            for (JsonElement value : values.getAsJsonArray()) {
                list.add(value.getAsString());
            }
        } else if (values != null && values.isJsonPrimitive()) {
            for (String value : values.getAsString().split(",")) {
                if (!value.trim().isEmpty()) {
                    list.add(value.trim());
                }
            }
        }
        return list;
    }

    /** A member leaves; the creator dissolves the team instead. */
    private Object quit(Call call) {
        Account me = call.account();
        JsonObject team = team(call.str("teamid"));
        if (me.userid.equals(text(team, "creator"))) {
            throw new Fail("3008", "团队创建者不能退出团队，请解散团队");
        }
        JsonArray members = new JsonArray();
        for (String userid : members(team)) {
            if (!userid.equals(me.userid)) {
                members.add(userid);
            }
        }
        team.add("members", members);
        unbind(team, me);
        return new JsonObject();
    }

    private Object dissolve(Call call) {
        Account me = call.account();
        JsonObject team = team(call.str("teamid"));
        if (!me.userid.equals(text(team, "creator"))) {
            throw new Fail("3009", "只有团队创建者可以解散团队");
        }
        for (String userid : members(team)) {
            unbind(team, doctor(userid));
        }
        me.list("teams").remove(team);
        return new JsonObject();
    }

    private static void unbind(JsonObject team, Account doctor) {
        if (text(team, "rid").equals(text(doctor.profile, "rlteamid"))) {
            doctor.profile.remove("rlteamid");
        }
    }

    // ---- patients shared with a team

    /** type "1" shares all my patients, else those of the relaids sent; kept in list("teampatients:" + teamid). */
    private Object share(Call call) {
        Account me = call.account();
        JsonObject team = team(call.str("teamid"));
        if (!members(team).contains(me.userid)) {
            throw new Fail("3004", "您不是该团队成员");
        }
        List<String> relaids = strings(call.params.get("relaids"));
        List<JsonObject> shared = me.list("teampatients:" + text(team, "rid"));
        for (JsonObject patient : me.list("patients")) {
            if (("1".equals(call.str("type")) || relaids.contains(text(patient, "relaid"))) && !shared.contains(patient)) {
                shared.add(patient);
            }
        }
        return new JsonObject();
    }

    /** PatientFriendEntity: my patients by kind (code 1 follow-up, 2 surgery, 3 consulted, 4 other), as one group each. */
    private Object patientsByKind(Call call) {
        Account me = call.account();
        String[] names = {"随访患者", "手术患者", "咨询患者", "其他患者"};
        List<JsonObject> kinds = new ArrayList<>();
        for (int code = 1; code <= 4; code++) {
            JsonArray data = new JsonArray();
            for (JsonObject patient : me.list("patients")) {
                if (String.valueOf(code).equals(kind(me, patient))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("rid", text(patient, "patientid"));
                    item.addProperty("agentid", text(patient, "agentid", "patientid"));
                    item.addProperty("relaid", text(patient, "relaid"));
                    item.addProperty("name", text(patient, "name"));
                    item.addProperty("sex", VisitActions.sex(patient));
                    item.addProperty("age", PatientActions.years(patient));
                    item.addProperty("photo", text(patient, "avatar"));
                    item.addProperty("remark", text(patient, "remark"));
                    // the doctor who referred the patient to me (渠道统计 counts them)
                    item.addProperty("referralid", text(patient, "referralid"));
                    item.addProperty("referralname", text(patient, "referralname"));
                    data.add(item);
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("gid", String.valueOf(code));
            group.addProperty("gname", names[code - 1]);
            group.add("data", data);
            JsonArray groups = new JsonArray();
            groups.add(group);
            JsonObject kind = new JsonObject();
            kind.addProperty("code", String.valueOf(code));
            kind.addProperty("type", String.valueOf(code));
            kind.addProperty("desc", names[code - 1]);
            kind.add("list", groups);
            kinds.add(kind);
        }
        return kinds;
    }

    /** The same kinds as the patients' system groups: with a follow-up plan, a surgery entry, a service, or none. */
    private static String kind(Account account, JsonObject patient) {
        if (!text(patient, "flowupid").isEmpty()) {
            return "1";
        }
        if (patient.has("courses")) {
            for (JsonElement course : patient.getAsJsonArray("courses")) {
                if ("手术".equals(text(course.getAsJsonObject(), "type"))) {
                    return "2";
                }
            }
        }
        for (JsonObject service : account.list("services")) {
            if (text(patient, "patientid").equals(text(service, "patientid"))) {
                return "3";
            }
        }
        return "4";
    }

    // ---- team consultations

    /**
     * TeamAdvisoryEntity: the patients' requests to a team (reference "guidances" of catalog code
     * "teamservice", taken with dteamadvisoryaccept by AnswerActions), open ones only, for a doctor
     * in a team; paged by startpageno/num.
     */
    private Object teamRequests(Call call) {
        Account me = call.account();
        List<JsonObject> open = new ArrayList<>();
        if (!teamsOf(me).isEmpty() && server.reference.has("guidances")) {
            for (JsonElement element : server.reference.getAsJsonArray("guidances")) {
                JsonObject order = element.getAsJsonObject();
                if ("teamservice".equals(text(order, "serviceCatalogCode")) && text(order, "doctorid").isEmpty()) {
                    JsonObject request = new JsonObject();
                    request.addProperty("orderid", text(order, "orderDetailId"));
                    request.addProperty("servicedetailid", text(order, "serviceDetailId"));
                    request.addProperty("catalogcode", "teamservice");
                    request.addProperty("agentid", text(order, "userId"));
                    request.addProperty("patientid", text(order, "patientId"));
                    request.addProperty("patientname", text(order, "patientName"));
                    request.addProperty("patientage", text(order, "patientAge"));
                    request.addProperty("patientsex", text(order, "patientSex"));
                    request.addProperty("patientphoto", text(order, "userHead"));
                    request.addProperty("price", text(order, "price"));
                    request.addProperty("text", text(order, "questionDesc"));
                    request.addProperty("time", text(order, "time") + ":00"); // the inbox and detail read the seconds too
                    request.add("photo", order.has("photoes") ? order.get("photoes") : new JsonArray());
                    JsonObject radio = new JsonObject();
                    radio.addProperty("radioname", text(order, "radioName"));
                    radio.addProperty("radiolen", text(order, "radioLength"));
                    request.add("radio", radio);
                    open.add(request);
                }
            }
        }
        int num = number(call.str("num"), 10);
        int from = number(call.str("startpageno"), 0) * num;
        return open.subList(Math.min(from, open.size()), Math.min(from + num, open.size()));
    }

    // ---- teams

    /** Every team, of every creator. */
    private List<JsonObject> allTeams() {
        List<JsonObject> teams = new ArrayList<>();
        for (Account account : server.accounts.values()) {
            teams.addAll(account.list("teams"));
        }
        return teams;
    }

    private JsonObject team(String rid) {
        return team(server, rid);
    }

    private static List<String> imGroupMembers(BackendServer server, String groupid) {
        if (groupid.startsWith("consultation")) {
            return ConsultationFlowActions.discussionMembers(server, groupid.substring("consultation".length()));
        }
        try {
            return members(team(server, groupid.substring(1)));
        } catch (Fail | StringIndexOutOfBoundsException e) {
            return new ArrayList<>();
        }
    }

    /** A team by rid, of any creator. */
    static JsonObject team(BackendServer server, String rid) {
        for (Account account : server.accounts.values()) {
            for (JsonObject team : account.list("teams")) {
                if (team.get("rid").getAsString().equals(rid)) {
                    return team;
                }
            }
        }
        throw new Fail("3001", "团队不存在");
    }

    static List<String> members(JsonObject team) {
        List<String> members = new ArrayList<>();
        for (JsonElement member : team.getAsJsonArray("members")) {
            members.add(member.getAsString());
        }
        return members;
    }

    private List<JsonObject> teamsOf(Account account) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject team : allTeams()) {
            if (members(team).contains(account.userid)) {
                found.add(team);
            }
        }
        return found;
    }

    private Account doctor(String userid) {
        for (Account account : server.accounts.values()) {
            if (account.userid.equals(userid)) {
                return account;
            }
        }
        throw new Fail("2040", "该医生不存在");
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

    /** TeamItem: the team as lists and the editor read it. */
    private JsonObject item(JsonObject team, Account me) {
        Account creator = doctor(text(team, "creator"));
        JsonObject item = new JsonObject();
        for (String key : new String[]{"rid", "teamname", "type", "pname", "background", "price", "minprice", "maxprice"}) {
            item.addProperty(key, text(team, key));
        }
        item.addProperty("desc", text(team, "teamdesc"));
        item.addProperty("hospname", text(creator.profile, "hospname"));
        item.addProperty("deptname", text(creator.profile, "departname", "deptname"));
        item.addProperty("doctornum", String.valueOf(members(team).size()));
        item.addProperty("iscreator", creator == me ? "1" : "0");
        return item;
    }

    /** TeamMember / TeamDoctorEntity: a member as the team pages show him. */
    private JsonObject member(JsonObject team, String userid) {
        JsonObject p = doctor(userid).profile;
        JsonObject member = new JsonObject();
        member.addProperty("rid", userid);
        member.addProperty("duserid", userid);
        member.addProperty("name", text(p, "name"));
        member.addProperty("hospname", text(p, "hospname"));
        member.addProperty("deptname", text(p, "departname", "deptname"));
        member.addProperty("title", text(p, "titlename"));
        member.addProperty("pname", text(p, "headphoto", "photo"));
        member.addProperty("photo", text(p, "headphoto", "photo"));
        member.addProperty("ismanager", userid.equals(text(team, "creator")) ? "1" : "0");
        return member;
    }

    private Object myTeams(Call call) {
        Account me = call.account();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject team : teamsOf(me)) {
            items.add(item(team, me));
        }
        return items;
    }

    /** TeamItem of a team I am in, by rid (the group chat opened from a push knows only its group id). */
    private Object baseInfo(Call call) {
        Account me = call.account();
        JsonObject team = team(call.str("rid"));
        if (!members(team).contains(me.userid)) {
            throw new Fail("3004", "您不是该团队成员");
        }
        return item(team, me);
    }

    /** TeamHome: the team with one page of its members (startpageno from 0, num a page). */
    private Object teamHome(Call call) {
        call.account();
        JsonObject team = team(call.str("rid"));
        JsonObject home = new JsonObject();
        home.addProperty("name", text(team, "teamname"));
        home.addProperty("desc", text(team, "teamdesc"));
        home.addProperty("background", text(team, "background"));
        home.addProperty("doctornum", String.valueOf(members(team).size()));
        home.addProperty("servicecount", text(team, "servicecount").isEmpty() ? "0" : text(team, "servicecount"));
        List<String> members = members(team);
        int num = number(call.str("num"), members.size());
        int from = number(call.str("startpageno"), 0) * num;
        JsonArray page = new JsonArray();
        for (int i = from; num > 0 && i < Math.min(members.size(), from + num); i++) {
            page.add(member(team, members.get(i)));
        }
        if (num == 0) {
            for (String userid : members) {
                page.add(member(team, userid));
            }
        }
        home.add("members", page);
        return home;
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The creator changes the avatar, name, introduction and price (within the team's range). */
    private Object update(Call call) {
        Account me = call.account();
        JsonObject team = team(call.str("rid"));
        if (!me.userid.equals(text(team, "creator"))) {
            throw new Fail("3002", "只有团队创建者可以修改团队信息");
        }
        String price = call.str("price");
        if (price != null && !"4".equals(text(team, "type"))) {
            checkPrice(team, price);
            team.addProperty("price", price);
        }
        if (call.str("teamname") != null) {
            team.addProperty("teamname", call.str("teamname"));
        }
        if (call.str("teamdesc") != null) {
            team.addProperty("teamdesc", call.str("teamdesc"));
        }
        if (call.str("picurl") != null) {
            team.addProperty("pname", call.str("picurl"));
        }
        return new JsonObject();
    }

    private static void checkPrice(JsonObject team, String price) {
        int value = number(price, -1);
        if (value < number(text(team, "minprice"), 0) || value > number(text(team, "maxprice"), Integer.MAX_VALUE)) {
            throw new Fail("3003", "咨询定价范围" + text(team, "minprice") + "-" + text(team, "maxprice"));
        }
    }

    /** TeamRelatedEntity: bound (isrl "1") with that team, else the teams I may bind. */
    private Object relatedTeams(Call call) {
        Account me = call.account();
        String bound = text(me.profile, "rlteamid");
        JsonObject related = new JsonObject();
        related.addProperty("isrl", bound.isEmpty() ? "0" : "1");
        JsonArray list = new JsonArray();
        for (JsonObject team : teamsOf(me)) {
            if (bound.isEmpty() || bound.equals(text(team, "rid"))) {
                JsonObject bean = new JsonObject();
                bean.addProperty("teamid", text(team, "rid"));
                bean.addProperty("teamname", text(team, "teamname"));
                list.add(bean);
            }
        }
        related.add("teamlist", list);
        return related;
    }

    /** type "0" binds me to the team, "1" unbinds. */
    private Object relate(Call call) {
        Account me = call.account();
        JsonObject team = team(call.str("teamid"));
        if ("1".equals(call.str("type"))) {
            me.profile.remove("rlteamid");
        } else {
            if (!members(team).contains(me.userid)) {
                throw new Fail("3004", "您不是该团队成员");
            }
            me.profile.addProperty("rlteamid", text(team, "rid"));
        }
        return new JsonObject();
    }
}
