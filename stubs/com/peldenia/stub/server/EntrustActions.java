package com.peldenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldenia.stub.server.BackendServer.Account;
import com.peldenia.stub.server.BackendServer.Call;
import com.peldenia.stub.server.BackendServer.Fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Part of the backend stand-in (see BackendServer): patients' requests for a consultation, kept
 * among ConsultationActions' consultations. There is no patient app: the first patient user of
 * reference-data.json entrusts a doctor once he offers entrusted consultations (his consultation
 * service's openentrust, set in SpaceActions), and asks each consultation team (type 4) once. A
 * request is open for 24 hours ("request" holds its end); the doctor accepts an entrust, which then
 * goes on as his consultation (invitations, list), or refuses it with a reason; a team member
 * organizes a team request with team members.
 */
class EntrustActions {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final String ENTRUST = "consultationentrust";
    private final BackendServer server;
    private final ConsultationActions c;
    /** The requests already made: "entrust/" + doctor, "team/" + team. */
    private final Set<String> given = new HashSet<>();

    private EntrustActions(BackendServer server) {
        this.server = server;
        this.c = ConsultationActions.OF.get(server);
    }

    static void register(BackendServer server) {
        final EntrustActions e = new EntrustActions(server);
        server.on("v1/consultation", "gethomemessagebytype", e::messages);
        server.on("v1/consultation", "dgetconfirminfo", e::confirmInfo);
        server.on("v1/consultation", "dacceptentrust", e::accept);
        server.on("v1/consultation", "dentruststatus", e::status);
        server.on("v1/consultation", "teammembers", e::teamMembers);
        server.on("v1/consultation", "teammembersconvert", e::membersConvert);
        server.on("v1/consultation", "dmakeconsultation", e::make);
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    /** Consultation teams (type 4) with the doctor among their members. */
    private List<JsonObject> teams(Account me) {
        List<JsonObject> teams = new ArrayList<>();
        for (Account account : server.accounts.values()) {
            for (JsonObject team : account.list("teams")) {
                if ("4".equals(text(team, "type")) && TeamActions.members(team).contains(me.userid)) {
                    teams.add(team);
                }
            }
        }
        return teams;
    }

    private boolean offersEntrust(Account me) {
        for (JsonObject service : me.list("serviceproducts")) {
            if ("consultation".equals(text(service, "code")) && "1".equals(text(service, "openentrust"))) {
                return true;
            }
        }
        return false;
    }

    /** The requests patients make of this doctor and his teams, each once. */
    private void arrive(Account me) {
        if (offersEntrust(me) && given.add("entrust/" + me.userid)) {
            c.consultations.add(request(me.userid, null));
        }
        for (JsonObject team : teams(me)) {
            if (given.add("team/" + text(team, "rid"))) {
                c.consultations.add(request(text(team, "creator"), team));
            }
        }
    }

    private JsonObject request(String host, JsonObject team) {
        JsonObject user = server.reference.getAsJsonArray("patientusers").get(0).getAsJsonObject().deepCopy();
        user.addProperty("patientid", server.nextId("p"));
        JsonObject info = c.patientInfo(user);
        JsonArray records = info.getAsJsonArray("medicalrecords");
        JsonObject complaint = new JsonObject();
        complaint.addProperty("chiefcomplaint", records.size() > 0 ? text(records.get(0).getAsJsonObject(), "content") : "");
        complaint.add("urls", records.size() > 0 ? records.get(0).getAsJsonObject().get("pictures") : new JsonArray());
        info.add("complaint", complaint);
        JsonObject request = new JsonObject();
        request.addProperty("servicedetailid", server.nextId(""));
        request.addProperty("servicename", team == null ? ENTRUST : "consultationgroup");
        request.addProperty("hostuserid", host);
        request.add("patientid", info.getAsJsonObject("patient").get("rid"));
        request.add("patientname", info.getAsJsonObject("patient").get("name"));
        request.addProperty("confirmed", false);
        request.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        request.add("patientinfo", info);
        request.add("reminds", new JsonArray());
        JsonArray doctors = new JsonArray();
        if (team == null) {
            doctors.add(ConsultationActions.doctorEntry(c.account(host), "1", 1));
        } else {
            request.add("teamid", team.get("rid"));
            request.add("teamname", team.get("teamname"));
        }
        request.add("doctors", doctors);
        request.addProperty("request", System.currentTimeMillis() + DAY_MS);
        return request;
    }

    private static boolean open(JsonObject consultation) {
        return consultation.has("request") && !consultation.has("reason")
                && consultation.get("request").getAsLong() > System.currentTimeMillis();
    }

    /** The team a team request was made of, or null once it is dissolved (or for other consultations). */
    private JsonObject teamOf(JsonObject consultation) {
        for (Account account : server.accounts.values()) {
            for (JsonObject team : account.list("teams")) {
                if (text(team, "rid").equals(text(consultation, "teamid"))) {
                    return team;
                }
            }
        }
        return null;
    }

    private JsonObject team(JsonObject consultation) {
        JsonObject team = teamOf(consultation);
        if (team == null) {
            throw new Fail("3001", "团队不存在");
        }
        return team;
    }

    /** A team request is every member's; the rest are their doctors'. */
    private boolean concerns(JsonObject consultation, Account me) {
        JsonObject team = teamOf(consultation);
        return ConsultationActions.entry(consultation, me) != null || team != null && TeamActions.members(team).contains(me.userid);
    }

    private JsonObject find(Call call) {
        Account me = call.account();
        arrive(me);
        for (JsonObject consultation : c.consultations) {
            if (text(consultation, "servicedetailid").equals(call.str("servicedetailid")) && concerns(consultation, me)) {
                return consultation;
            }
        }
        throw new Fail("2201", "会诊不存在");
    }

    /** The consultation list, with the open requests first (type 1). */
    @SuppressWarnings("unchecked")
    private Object messages(Call call) {
        Account me = call.account();
        arrive(me);
        List<JsonObject> items = (List<JsonObject>) c.messages(call);
        if ("2".equals(call.str("type"))) {
            return items;
        }
        for (JsonObject consultation : c.consultations) {
            if (open(consultation) && concerns(consultation, me)) {
                boolean entrust = ENTRUST.equals(text(consultation, "servicename"));
                JsonObject item = new JsonObject();
                item.add("patientname", consultation.get("patientname"));
                item.add("date", consultation.get("date"));
                item.addProperty("status", 1);
                item.addProperty("label", entrust ? "待接受" : "待组织");
                item.addProperty("prompt", entrust ? "患者委托您组织会诊" : text(consultation, "teamname") + "：患者申请会诊");
                item.addProperty("count", 1);
                item.addProperty("url", "norrivia://" + (entrust ? "entrustrequest" : "consultationrequest")
                        + "?servicedetailid=" + text(consultation, "servicedetailid"));
                item.add("consultationitem", ConsultationFlowActions.item(consultation, me));
                items.add(0, item);
            }
        }
        return items;
    }

    /** A request's patient, complaint, tip and the time left to take it; other consultations as invitations. */
    private Object confirmInfo(Call call) {
        JsonObject consultation = find(call);
        if (!consultation.has("request")) {
            return c.invitation(call);
        }
        JsonObject info = consultation.getAsJsonObject("patientinfo").deepCopy();
        String patient = "患者" + text(consultation, "patientname");
        info.addProperty("tip", ENTRUST.equals(text(consultation, "servicename")) ? patient + "委托您为其组织会诊"
                : patient + "向" + text(consultation, "teamname") + "申请会诊");
        info.addProperty("time", open(consultation) ? consultation.get("request").getAsLong() - System.currentTimeMillis() : 0);
        return info;
    }

    /** The entrusted doctor accepts ("1") or refuses ("2", with a reason) an open entrust. */
    private Object accept(Call call) {
        JsonObject consultation = find(call);
        if (!ENTRUST.equals(text(consultation, "servicename")) || !call.account().userid.equals(text(consultation, "hostuserid"))) {
            throw new Fail("2301", "该会诊不是委托给您的");
        }
        if (!open(consultation)) {
            throw new Fail("2302", "该委托已处理或已过期");
        }
        if ("1".equals(call.str("type"))) {
            consultation.remove("request");
        } else if (call.str("reason") == null) {
            throw new Fail("2303", "请填写您拒绝的理由");
        } else {
            consultation.addProperty("reason", call.str("reason"));
        }
        return new JsonObject();
    }

    /** EntrustStatus: where an entrusted consultation stands. */
    private Object status(Call call) {
        JsonObject consultation = find(call);
        JsonObject status = new JsonObject();
        status.addProperty("servicename", ENTRUST.equals(text(consultation, "servicename")) ? "会诊委托" : "会诊");
        status.add("patientName", consultation.get("patientname"));
        if (open(consultation)) {
            status.addProperty("status", "待接受");
            status.addProperty("desc", "请在24小时内接受或拒绝患者的委托");
        } else if (consultation.has("request")) {
            status.addProperty("status", "已拒绝");
            status.addProperty("desc", (consultation.has("reason") ? "拒绝理由：" + text(consultation, "reason") : "24小时内未处理")
                    + "，已为患者退单");
        } else if (consultation.get("confirmed").getAsBoolean()) {
            status.addProperty("status", "待患者确认");
            status.addProperty("desc", "会诊名单已发送给患者，等待患者确认");
        } else {
            status.addProperty("status", "组织中");
            status.addProperty("desc", "已接受 " + ConsultationActions.count(consultation, 1) + " 人，待回复 "
                    + ConsultationActions.count(consultation, 0) + " 人");
        }
        return status;
    }

    /** The team's members, its creator first. */
    private List<Account> members(JsonObject team) {
        List<Account> members = new ArrayList<>();
        members.add(c.account(text(team, "creator")));
        for (String userid : TeamActions.members(team)) {
            if (!userid.equals(text(team, "creator"))) {
                members.add(c.account(userid));
            }
        }
        return members;
    }

    /** TeamMember list of a team request (the leader first). */
    private Object teamMembers(Call call) {
        JsonObject team = team(find(call));
        List<JsonObject> members = new ArrayList<>();
        for (Account doctor : members(team)) {
            JsonObject member = new JsonObject();
            member.addProperty("doctorid", Integer.parseInt(doctor.userid));
            member.addProperty("doctorname", text(doctor.profile, "name"));
            member.addProperty("titlename", text(doctor.profile, "titlename"));
            member.addProperty("subdeptname", text(doctor.profile, "departname"));
            member.addProperty("headphoto", text(doctor.profile, "headphoto"));
            member.addProperty("hospname", text(doctor.profile, "hospname"));
            member.addProperty("goodat", text(doctor.profile, "goodat"));
            member.add("teamname", team.get("teamname"));
            members.add(member);
        }
        return members;
    }

    private static JsonObject memberItem(Account doctor) {
        JsonObject item = new JsonObject();
        item.addProperty("id", doctor.userid);
        item.addProperty("doctorname", text(doctor.profile, "name"));
        item.addProperty("subdeptname", text(doctor.profile, "departname"));
        item.addProperty("hospital", text(doctor.profile, "hospname"));
        item.addProperty("headUrl", text(doctor.profile, "headphoto"));
        item.addProperty("titlename", text(doctor.profile, "titlename"));
        return item;
    }

    /** MemberInfo: the caller as host, the team's other members to choose from. */
    private Object membersConvert(Call call) {
        Account me = call.account();
        JsonObject team = team(find(call));
        JsonObject info = new JsonObject();
        info.add("host", memberItem(me));
        JsonArray list = new JsonArray();
        for (Account doctor : members(team)) {
            if (doctor != me) {
                list.add(memberItem(doctor));
            }
        }
        info.add("list", list);
        return info;
    }

    /** A team member organizes an open team request: one host ("1") and at least one other member of the team. */
    private Object make(Call call) {
        JsonObject consultation = find(call);
        List<String> team = TeamActions.members(team(consultation));
        if (!open(consultation)) {
            throw new Fail("2304", "该会诊已组织或已过期");
        }
        if (!text(consultation, "patientid").equals(call.str("pid"))) {
            throw new Fail("2101", "患者不存在");
        }
        JsonArray doctors = new JsonArray();
        Set<String> added = new HashSet<>();
        String host = null;
        for (JsonElement element : call.params.getAsJsonArray("members")) {
            JsonObject member = element.getAsJsonObject();
            String doctorid = text(member, "doctorid");
            if (!team.contains(doctorid)) {
                throw new Fail("2305", "只能选择团队成员");
            }
            boolean isHost = "1".equals(text(member, "ishost"));
            host = isHost ? (host == null ? doctorid : "") : host;
            if (added.add(doctorid)) {
                doctors.add(ConsultationActions.doctorEntry(c.account(doctorid), isHost ? "1" : "0", 1));
            }
        }
        if (host == null || host.isEmpty() || doctors.size() < 2) {
            throw new Fail("2306", "请选择一位主诊医生和至少一位会诊医生");
        }
        consultation.add("doctors", doctors);
        consultation.addProperty("hostuserid", host);
        consultation.addProperty("confirmed", true);
        consultation.remove("request");
        return new JsonObject();
    }
}
