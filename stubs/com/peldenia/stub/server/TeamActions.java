package com.peldenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldenia.stub.server.BackendServer.Account;
import com.peldenia.stub.server.BackendServer.Call;
import com.peldenia.stub.server.BackendServer.Fail;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer): doctor teams. A team is kept in
 * Account.list("teams") of its creator: {rid, teamname, teamdesc, type, pname (avatar), background,
 * price, minprice, maxprice, creator, members:[userid...]} (DoctorActions reads rid, teamname,
 * teamdesc and members too). A doctor's bound team (rldoctorteam) is profile "rlteamid".
 */
class TeamActions {
    private final BackendServer server;

    private TeamActions(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        final TeamActions t = new TeamActions(server);
        server.on("v1/team", "dmyteamlist", t::myTeams);
        server.on("v1/team", "dteammain", t::teamHome);
        server.on("v1/team", "doctorteamupdate", t::update);
        server.on("v1/team", "rldoctorteamlist", t::relatedTeams);
        server.on("v1/team", "rldoctorteam", t::relate);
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
        for (JsonObject team : allTeams()) {
            if (team.get("rid").getAsString().equals(rid)) {
                return team;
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
