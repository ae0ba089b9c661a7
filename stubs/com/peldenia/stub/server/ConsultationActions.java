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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the backend stand-in (see BackendServer): consultations (会诊) a doctor starts for one of
 * his patients, the doctors he invites and their answers, the list he confirms, reminders to the
 * patient, and each doctor's consultation messages. A consultation is shared by its host and the
 * doctors invited; the patient's data is what the host's case file holds.
 */
class ConsultationActions {
    private static final int MAX_INVITED = 3;
    /** How long an invitation stays open for its answer. */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** Each server's instance, for EntrustActions, which keeps its requests among these consultations. */
    static final Map<BackendServer, ConsultationActions> OF = new WeakHashMap<>();
    private final BackendServer server;
    final List<JsonObject> consultations = new ArrayList<>();

    private ConsultationActions(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        final ConsultationActions c = new ConsultationActions(server);
        OF.put(server, c);
        server.on("v1/consultation", "dgetpatientinfobyid", c::patientById);
        server.on("v1/consultation", "dorderconsultation", c::order);
        server.on("v1/consultation", "doctorlist", c::doctors);
        server.on("v1/consultation", "departmentlist", call -> {
            JsonArray all = new JsonArray();
            for (JsonElement department : server.reference.getAsJsonArray("departments")) {
                all.add(department);
                all.addAll(department.getAsJsonObject().getAsJsonArray("children"));
            }
            return all;
        });
        server.on("v1/consultation", "querydoctors", c::invite);
        server.on("v1/consultation", "dqueryinfo", call -> c.inviteInfo(call.account(), c.find(call)));
        server.on("v1/consultation", "dconfirmconsultation", c::confirm);
        server.on("v1/consultation", "dgetpatientinfo", call -> c.find(call).get("patientinfo"));
        server.on("v1/consultation", "dpatientinforemind", call -> {
            c.find(call).getAsJsonArray("reminds").add(call.str("summary"));
            return new JsonObject();
        });
        server.on("v1/consultation", "gethomemessagebytype", c::messages);
        server.on("v1/consultation", "dconsultationquery", c::invitation);
        server.on("v1/consultation", "dgetconfirminfo", c::invitation);
        server.on("v1/consultation", "dacceptconsultation", c::answer);
        // the phone platform (a host, not rebuilt) calls the invited doctor and puts him through to the host
        server.on("v1/consultation", "callat", call -> {
            Account host = c.account(text(c.find(call), "hostuserid"));
            // Only prints the call to standard output and dials no phone, although the reply built
            // below tells the invited doctor that a call to the host is on its way.
            System.out.println("consultation call: doctor " + call.account().phone + " to doctor " + host.phone);
            JsonObject reply = new JsonObject();
            reply.addProperty("iswillcall", "1");
            reply.addProperty("message", "即将来电，接听后为您接通" + text(host.profile, "name") + "医生");
            return reply;
        });
        server.on("v2/duser", "medicalrecordlist", call -> c.consultedPatient(call).get("medicalrecords"));
        server.on("v2/duser", "getpatientbyid", call -> c.consultedPatient(call).get("patient"));
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    private JsonObject patient(Account account, String patientid) {
        for (JsonObject patient : account.list("patients")) {
            if (text(patient, "patientid").equals(patientid)) {
                return patient;
            }
        }
        throw new Fail("2101", "患者不存在");
    }

    /** My patient's case file, else the patient of a consultation I take part in (the host's patient, or the one who entrusted it). */
    private JsonObject consultedPatient(Call call) {
        Account me = call.account();
        String patientid = call.str("patientid");
        for (JsonObject patient : me.list("patients")) {
            if (text(patient, "patientid").equals(patientid)) {
                return patientInfo(patient);
            }
        }
        for (JsonObject consultation : consultations) {
            if (text(consultation, "patientid").equals(patientid) && entry(consultation, me) != null) {
                return consultation.getAsJsonObject("patientinfo");
            }
        }
        throw new Fail("2101", "患者不存在");
    }

    /** The case file's patient, its records and how complete they are, in the consultation's keys. */
    JsonObject patientInfo(JsonObject patient) {
        JsonObject p = new JsonObject();
        p.addProperty("rid", text(patient, "patientid"));
        p.addProperty("name", text(patient, "name"));
        p.addProperty("sex", "1".equals(text(patient, "gender")) ? "男" : "2".equals(text(patient, "gender")) ? "女" : "");
        p.addProperty("birthday", text(patient, "birthday"));
        p.addProperty("relation", 1);
        p.addProperty("relationstring", "本人");
        JsonArray records = new JsonArray();
        JsonArray kept = patient.getAsJsonArray("medicalrecords");
        for (JsonElement element : kept == null ? new JsonArray() : kept) {
            JsonObject kept1 = element.getAsJsonObject();
            JsonObject record = new JsonObject();
            record.addProperty("date", text(kept1, "time"));
            record.addProperty("hospital", text(kept1, "hospital"));
            record.addProperty("department", text(kept1, "dept"));
            record.addProperty("content", text(kept1, "question"));
            record.add("pictures", kept1.has("photos") ? kept1.get("photos") : new JsonArray());
            records.add(record);
        }
        int filled = 0;
        for (String field : new String[]{"name", "sex", "birthday"}) {
            filled += text(p, field).isEmpty() ? 0 : 1;
        }
        filled += records.size() > 0 ? 1 : 0;
        p.addProperty("integrity", filled * 25 + "%");
        JsonObject info = new JsonObject();
        info.add("patient", p);
        info.add("medicalrecords", records);
        return info;
    }

    private Object patientById(Call call) {
        return patientInfo(patient(call.account(), call.str("patientid"))).get("patient");
    }

    static JsonObject doctorEntry(Account doctor, String ishost, int status) {
        JsonObject entry = new JsonObject();
        entry.addProperty("doctorid", Integer.parseInt(doctor.userid));
        entry.addProperty("name", text(doctor.profile, "name"));
        entry.addProperty("headphoto", text(doctor.profile, "headphoto"));
        entry.addProperty("hospname", text(doctor.profile, "hospname"));
        entry.addProperty("title", text(doctor.profile, "titlename"));
        entry.addProperty("deptname", text(doctor.profile, "departname"));
        entry.addProperty("ishost", ishost);
        entry.addProperty("status", status);
        return entry;
    }

    private Object order(Call call) {
        Account host = call.account();
        JsonObject info = patientInfo(patient(host, call.str("pid")));
        JsonObject p = info.getAsJsonObject("patient");
        p.addProperty("name", call.str("name"));
        p.addProperty("sex", "1".equals(call.str("gender")) ? "男" : "女");
        long birthday = call.params.has("birthday") ? call.params.get("birthday").getAsLong() : 0;
        p.addProperty("birthday", birthday == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(birthday)));
        JsonObject complaint = new JsonObject();
        complaint.addProperty("chiefcomplaint", call.str("chiefcomplaint"));
        complaint.add("urls", call.params.has("urls") ? call.params.get("urls") : new JsonArray());
        info.add("complaint", complaint);
        JsonObject consultation = new JsonObject();
        String id = server.nextId("");
        consultation.addProperty("servicedetailid", id);
        consultation.addProperty("hostuserid", host.userid);
        consultation.addProperty("patientid", p.get("rid").getAsString());
        consultation.addProperty("patientname", p.get("name").getAsString());
        consultation.addProperty("confirmed", false);
        consultation.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        consultation.add("patientinfo", info);
        consultation.add("reminds", new JsonArray());
        JsonArray doctors = new JsonArray();
        doctors.add(doctorEntry(host, "1", 1));
        consultation.add("doctors", doctors);
        consultations.add(consultation);
        JsonObject reply = new JsonObject();
        reply.addProperty("servicedetailid", id);
        return reply;
    }

    private JsonObject find(Call call) {
        Account me = call.account();
        for (JsonObject consultation : consultations) {
            if (text(consultation, "servicedetailid").equals(call.str("servicedetailid")) && entry(consultation, me) != null) {
                return consultation;
            }
        }
        throw new Fail("2201", "会诊不存在");
    }

    Account account(String userid) {
        for (Account account : server.accounts.values()) {
            if (account.userid.equals(userid)) {
                return account;
            }
        }
        throw new Fail("2205", "医生不存在");
    }

    static JsonObject entry(JsonObject consultation, Account doctor) {
        for (JsonElement entry : consultation.getAsJsonArray("doctors")) {
            if (text(entry.getAsJsonObject(), "doctorid").equals(doctor.userid)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    static int count(JsonObject consultation, int status) {
        int n = 0;
        for (JsonElement entry : consultation.getAsJsonArray("doctors")) {
            JsonObject e = entry.getAsJsonObject();
            n += !"1".equals(text(e, "ishost")) && e.get("status").getAsInt() == status ? 1 : 0;
        }
        return n;
    }

    /** Doctors with a complete profile, other than the caller, by search text and department. */
    private Object doctors(Call call) {
        Account me = call.account();
        String code = call.str("code");
        String department = call.str("departmentId");
        List<JsonObject> found = new ArrayList<>();
        for (Account doctor : server.accounts.values()) {
            String name = text(doctor.profile, "name");
            if (doctor != me && !name.isEmpty() && (code == null || name.contains(code))
                    && (department == null || department.equals(text(doctor.profile, "departid")))) {
                JsonObject d = new JsonObject();
                d.addProperty("doctorid", doctor.userid);
                d.addProperty("name", name);
                d.addProperty("headphoto", text(doctor.profile, "headphoto"));
                d.addProperty("hospname", text(doctor.profile, "hospname"));
                d.addProperty("title", text(doctor.profile, "titlename"));
                d.addProperty("goodat", text(doctor.profile, "goodat"));
                found.add(d);
            }
        }
        int size = call.params.has("pageSize") ? call.params.get("pageSize").getAsInt() : 20;
        int from = (call.params.has("pageIndex") ? call.params.get("pageIndex").getAsInt() : 0) * size;
        return found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()));
    }

    private Object invite(Call call) {
        JsonObject consultation = find(call);
        if (!text(consultation, "hostuserid").equals(call.account().userid) || consultation.get("confirmed").getAsBoolean()
                || consultation.has("request")) {
            throw new Fail("2202", "不能再邀请医生");
        }
        for (JsonElement member : call.params.getAsJsonArray("members")) {
            Account doctor = account(member.getAsString());
            JsonObject entry = entry(consultation, doctor);
            if (entry == null && count(consultation, 0) + count(consultation, 1) < MAX_INVITED) {
                consultation.getAsJsonArray("doctors").add(entry = doctorEntry(doctor, "0", 0));
            } else if (entry == null) {
                throw new Fail("2203", "最多邀请" + MAX_INVITED + "位医生");
            }
            entry.addProperty("status", 0);
            entry.addProperty("openuntil", System.currentTimeMillis() + DAY_MS);
        }
        return new JsonObject();
    }

    /** The invitation page: the doctors and, for the host, what he can do next. */
    private JsonObject inviteInfo(Account me, JsonObject consultation) {
        boolean host = text(consultation, "hostuserid").equals(me.userid);
        boolean confirmed = consultation.get("confirmed").getAsBoolean();
        int accepted = count(consultation, 1);
        JsonObject info = new JsonObject();
        info.add("doctors", consultation.get("doctors"));
        info.add("hostuserid", consultation.get("hostuserid"));
        info.add("patientid", consultation.get("patientid"));
        info.add("patientname", consultation.get("patientname"));
        info.addProperty("tip", "邀请医生加入会诊，至少一位医生接受后可确认名单");
        info.addProperty("foottip", "名单确认后将发送给患者");
        info.addProperty("showadd", host && !confirmed && count(consultation, 0) + accepted < MAX_INVITED ? "1" : "0");
        if (!host || confirmed) {
            info.addProperty("buttontype", "0");
            info.addProperty("buttonstring", "");
            info.addProperty("statusstring", confirmed ? "名单已确认" : "等待主诊医生确认名单");
        } else if (accepted > 0) {
            info.addProperty("buttontype", "1");
            info.addProperty("buttonstring", "确认名单");
            info.addProperty("statusstring", "");
        } else {
            info.addProperty("buttontype", "2");
            info.addProperty("buttonstring", "邀请医生");
            info.addProperty("statusstring", "");
        }
        return info;
    }

    private Object confirm(Call call) {
        JsonObject consultation = find(call);
        if (!text(consultation, "hostuserid").equals(call.account().userid) || count(consultation, 1) == 0) {
            throw new Fail("2204", "还没有医生接受邀请");
        }
        consultation.addProperty("confirmed", true);
        return new JsonObject();
    }

    /** An invited doctor's view: the patient's data, who invites him and what to do. */
    Object invitation(Call call) {
        JsonObject consultation = find(call);
        JsonObject query = consultation.getAsJsonObject("patientinfo").deepCopy();
        Account host = account(text(consultation, "hostuserid"));
        JsonObject doctor = new JsonObject();
        doctor.addProperty("doctorid", Integer.parseInt(host.userid));
        doctor.addProperty("doctorname", text(host.profile, "name"));
        doctor.addProperty("hospname", text(host.profile, "hospname"));
        doctor.addProperty("headphoto", text(host.profile, "headphoto"));
        query.add("doctor", doctor);
        query.addProperty("doctorname", text(host.profile, "name"));
        query.addProperty("tip", text(host.profile, "name") + "医生邀请您参加会诊");
        // the time left to answer: the page offers its accept and decline buttons while it runs
        JsonObject entry = entry(consultation, call.account());
        boolean open = entry != null && entry.get("status").getAsInt() == 0 && entry.has("openuntil");
        query.addProperty("time", open ? Math.max(0, entry.get("openuntil").getAsLong() - System.currentTimeMillis()) : 0);
        return query;
    }

    /** An invited doctor accepts ("1") or declines ("2"); a declined doctor is left out of the list. */
    private Object answer(Call call) {
        JsonObject entry = entry(find(call), call.account());
        if (entry.get("status").getAsInt() != 0) {
            throw new Fail("2206", "已回复过该邀请");
        }
        entry.addProperty("status", "1".equals(call.str("type")) ? 1 : 2);
        return new JsonObject();
    }

    /** type 1: consultations going on (hosted, or invitations); type 2: those confirmed. */
    Object messages(Call call) {
        Account me = call.account();
        boolean finished = "2".equals(call.str("type"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject consultation : consultations) {
            JsonObject entry = entry(consultation, me);
            // a patient's request not (or never) taken is listed by EntrustActions
            if (entry == null || consultation.get("confirmed").getAsBoolean() != finished || consultation.has("request")) {
                continue;
            }
            boolean host = "1".equals(text(entry, "ishost"));
            int status = entry.get("status").getAsInt();
            JsonObject item = new JsonObject();
            item.add("patientname", consultation.get("patientname"));
            item.add("date", consultation.get("date"));
            item.addProperty("status", finished ? 2 : host ? 3 : 1);
            item.addProperty("label", finished ? "已结束" : host ? "组织中" : status == 0 ? "待接受" : status == 1 ? "已接受" : "已拒绝");
            item.addProperty("prompt", host ? "已接受 " + count(consultation, 1) + " 人，待回复 " + count(consultation, 0) + " 人" : "邀请您参加会诊");
            item.addProperty("count", !host && status == 0 ? 1 : 0);
            item.addProperty("url", "norrivia://" + (host ? "organizedoctor" : "inviteconfirm") + "?servicedetailid="
                    + text(consultation, "servicedetailid"));
            item.add("consultationitem", ConsultationFlowActions.item(consultation, me));
            items.add(item);
        }
        return items;
    }
}
