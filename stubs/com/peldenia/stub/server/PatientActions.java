package com.peldenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldenia.stub.server.BackendServer.Account;
import com.peldenia.stub.server.BackendServer.Call;
import com.peldenia.stub.server.BackendServer.Fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend stand-in (see BackendServer): a doctor's patients, new-patient requests, tags,
 * case files with their course entries, remarks, patient groups, appointment addresses and
 * appointments, return-visit services and a patient's past services, and the tags of patients shared
 * with a team. There is no patient app: patient users are the ones in reference-data.json
 * ("patientusers") and those a doctor invites by SMS; an invited patient registers at once and asks
 * to become the inviting doctor's patient (a new-patient request).
 * The patient list is versioned: patientfriendslist with the version the app holds answers the
 * patients changed and the relaids removed since then.
 */
class PatientActions {
    private static final String[] COURSE_TYPES = {"门诊", "住院", "手术", "复查", "检查", "用药"};

    private final BackendServer server;
    /** Registered patient users by phone. */
    private final Map<String, JsonObject> patientUsers = new HashMap<>();
    private final Map<Account, Integer> versions = new HashMap<>();
    /** A team's tags, and the tags of each patient shared with it (by teamid + "/" + shareid). */
    private final Map<String, Set<String>> teamTags = new HashMap<>();
    private final Map<String, Set<String>> sharedPatientTags = new HashMap<>();

    private PatientActions(BackendServer server) {
        this.server = server;
        JsonArray users = server.reference.getAsJsonArray("patientusers");
        if (users != null) {
            for (JsonElement user : users) {
                JsonObject copy = user.getAsJsonObject().deepCopy();
                if (!copy.has("patientid")) {
                    copy.addProperty("patientid", server.nextId("p"));
                }
                patientUsers.put(copy.get("phone").getAsString(), copy);
            }
        }
    }

    static void register(BackendServer server) {
        final PatientActions a = new PatientActions(server);
        server.patients = a;
        server.on("v2/duser", "patientfriendslist", a::patientList);
        server.on("v1/duser", "newpatientfriendslist", call -> call.account().list("newpatients"));
        server.on("v1/duser", "newpatientfriendscount", a::newCount);
        server.on("v1/duser", "dacceptnewpatientfriends", a::accept);
        server.on("v1/duser", "acceptpatient", a::accept);
        server.on("v1/duser", "dremovenewpatientfriends", a::refuse);
        server.on("v1/urgroup", "doctortofriend", a::addByPhone);
        server.on("v2/duser", "invitepatient", a::invite);
        server.on("v1/urgroup", "doctortofrienddelete", a::delete);
        server.on("v2/duser", "doctortagslist", a::tags);
        server.on("v2/duser", "edittags", a::editTags);
        server.on("v2/duser", "removetags", a::removeTag);
        server.on("v2/duser", "medicalrecord", a::medicalRecord);
        server.on("v2/duser", "editmedicalrecord", a::editMedicalRecord);
        server.on("v2/duser", "createmedicalrecord", a::createCourse);
        server.on("v2/duser", "removecourse", a::removeCourse);
        server.on("v2/duser", "coursetypelist", call -> COURSE_TYPES);
        server.on("v1/duser", "patientremark", a::remark);
        server.on("v1/duser", "patientbasemessage", a::baseMessage);
        server.on("v1/mrecords", "dmedicalrecordlist", call -> a.patient(call.account(), call.str("rid", "relaid")).getAsJsonArray("medicalrecords"));
        server.on("v1/urgroup", "patientgrouplist", call -> call.account().list("patientgroups"));
        server.on("v1/urgroup", "patientgroupadd", a::addGroup);
        server.on("v1/urgroup", "patientgroupmodify", a::renameGroup);
        server.on("v1/reserve", "reserveaddrlist", call -> call.account().list("reserveaddrs"));
        server.on("v1/reserve", "addreserveaddr", a::saveAddress);
        server.on("v1/reserve", "removereserveaddr", a::removeAddress);
        server.on("v1/reserve", "makereservation", a::makeReservation);
        server.on("v1/reserve", "modifyaddr", a::modifyAddress);
        server.on("v1/duser", "originateservice", a::originateService);
        server.on("v1/urv", "getdataversion", call -> {
            JsonObject version = new JsonObject();
            version.addProperty("version", a.version(call.account()));
            return version;
        });
        server.on("v1/mrecords", "dconsultationlist", a::consultations);
        server.on("v1/urgroup", "patientgroupandteam", a::groupsAndTeams);
        server.on("v1/urgroup", "patientlistbygrouporteam", a::patientsOfGroupOrTeam);
        server.on("v1/team", "dteamavailabletag", a::teamTags);
        server.on("v1/team", "dteampatienttagsave", a::saveTeamPatientTags);
        server.on("v1/team", "dteampatientfriendslist", a::teamPatients);
        server.on("v1/team", "dteamtag", a::teamTagUsage);
        server.on("v1/team", "dteampatientinfo", a::teamPatientInfo);
        server.on("v1/reserve", "cancelreservation", call -> a.setStatus(call, "2"));
        server.on("v1/reserve", "confirmreservation", call -> a.setStatus(call, "1"));
    }

    // ---- the patient list ----

    private int version(Account account) {
        Integer version = versions.get(account);
        return version == null ? 0 : version;
    }

    /** Marks a patient changed: the next poll from an older version hands it on again. */
    private void touch(Account account, JsonObject patient) {
        versions.put(account, version(account) + 1);
        patient.addProperty("version", version(account));
    }

    private Object patientList(Call call) {
        Account account = call.account();
        String since = call.str("versioncode");
        int from = since == null || !since.matches("\\d+") ? -1 : Integer.parseInt(since);
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject patient : account.list("patients")) {
            if (patient.get("version").getAsInt() > from) {
                changed.add(patient);
            }
        }
        JsonArray removed = new JsonArray();
        if (from >= 0) {
            for (JsonObject gone : account.list("removedpatients")) {
                if (gone.get("version").getAsInt() > from) {
                    removed.add(gone.get("relaid"));
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("versioncode", String.valueOf(version(account)));
        reply.add("newpatientlist", new com.google.gson.Gson().toJsonTree(changed));
        reply.add("removeids", removed);
        return reply;
    }

    private JsonObject patient(Account account, String relaid) {
        for (JsonObject patient : account.list("patients")) {
            if (patient.get("relaid").getAsString().equals(relaid) || patient.get("patientid").getAsString().equals(relaid)) {
                return patient;
            }
        }
        throw new Fail("2101", "患者不存在");
    }

    private JsonObject findByPatientId(Account account, String patientid) {
        for (JsonObject patient : account.list("patients")) {
            if (patient.get("patientid").getAsString().equals(patientid)) {
                return patient;
            }
        }
        return null;
    }

    /** Makes a patient user the doctor's patient; an existing one is returned as it is. */
    private JsonObject addPatient(Account account, JsonObject user) {
        JsonObject patient = findByPatientId(account, user.get("patientid").getAsString());
        if (patient != null) {
            return patient;
        }
        patient = new JsonObject();
        patient.addProperty("relaid", server.nextId("r"));
        patient.addProperty("patientid", user.get("patientid").getAsString());
        for (String field : new String[]{"name", "gender", "birthday", "age", "avatar"}) {
            patient.addProperty(field, user.has(field) ? user.get(field).getAsString() : "");
        }
        long now = System.currentTimeMillis();
        patient.addProperty("createtime", now);
        patient.addProperty("updatetime", 0L);
        patient.addProperty("isnew", 1);
        patient.addProperty("remark", "");
        patient.addProperty("hospno", "");
        patient.addProperty("viscard", "");
        patient.addProperty("diagnosis", "");
        patient.addProperty("illnessdesc", "");
        patient.addProperty("hasservice", "0");
        patient.add("tags", new JsonArray());
        // course entries of his earlier visits, as the doctor wrote them
        patient.add("courses", user.has("courses") ? user.get("courses").deepCopy() : new JsonArray());
        // health records the patient keeps in the patient app
        patient.add("medicalrecords", user.has("medicalrecords") ? user.get("medicalrecords").deepCopy() : new JsonArray());
        account.list("patients").add(patient);
        touch(account, patient);
        return patient;
    }

    /**
     * The doctor's patient with this patient id; a patient user who is not yet one (who took a service
     * with him, such as a quick-ask order) becomes one. Null for an unknown patient id.
     */
    JsonObject patientOf(Account account, String patientid) {
        for (JsonObject user : patientUsers.values()) {
            if (user.get("patientid").getAsString().equals(patientid)) {
                return addPatient(account, user);
            }
        }
        return findByPatientId(account, patientid);
    }

    /** The age in years alone, as the older screens and the services read it (they add 岁 themselves). */
    static String years(JsonObject person) {
        return VisitActions.age(person) < 0 ? "" : String.valueOf(VisitActions.age(person));
    }

    private JsonObject newCount(Call call) {
        List<JsonObject> requests = call.account().list("newpatients");
        JsonObject count = new JsonObject();
        count.addProperty("count", String.valueOf(requests.size()));
        count.addProperty("name", requests.isEmpty() ? "" : requests.get(requests.size() - 1).get("name").getAsString());
        return count;
    }

    private JsonObject takeRequest(Call call) {
        String questid = call.str("questid");
        String patientid = call.str("patientid", "rid");
        for (Iterator<JsonObject> it = call.account().list("newpatients").iterator(); it.hasNext(); ) {
            JsonObject request = it.next();
            if (request.get("questid").getAsString().equals(questid) || request.get("rid").getAsString().equals(patientid)) {
                it.remove();
                return request;
            }
        }
        throw new Fail("2102", "该申请已处理");
    }

    private Object accept(Call call) {
        JsonObject request = takeRequest(call);
        JsonObject patient = addPatient(call.account(), patientUsers.get(request.get("phone").getAsString()));
        JsonObject reply = new JsonObject();
        reply.add("relaid", patient.get("relaid"));
        return reply;
    }

    private Object refuse(Call call) {
        takeRequest(call);
        return new JsonObject();
    }

    private JsonObject user(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail("1001", "请输入正确的11位手机号码");
        }
        return patientUsers.get(phone);
    }

    private Object addByPhone(Call call) {
        JsonObject user = user(call.str("uid", "phone"));
        if (user == null) {
            throw new Fail("2002", "对方尚未注册");
        }
        JsonObject patient = addPatient(call.account(), user);
        JsonObject reply = new JsonObject();
        reply.add("rid", patient.get("patientid"));
        reply.add("patientid", patient.get("patientid"));
        reply.add("relaid", patient.get("relaid"));
        reply.add("name", patient.get("name"));
        reply.add("sex", patient.get("gender"));
        reply.add("age", patient.get("age"));
        reply.add("photo", patient.get("avatar"));
        return reply;
    }

    /** Sends the invitation (logged as an SMS); the invited patient registers and asks to be added. */
    private Object invite(Call call) {
        String phone = call.str("uid", "phone");
        JsonObject user = user(phone);
        Account account = call.account();
        System.out.println("[sms] " + phone + " invited by doctor " + account.userid);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("phone", phone);
            user.addProperty("patientid", server.nextId("p"));
            user.addProperty("name", "患者" + phone.substring(7));
            user.addProperty("gender", "");
            user.addProperty("age", "");
            patientUsers.put(phone, user);
        }
        if (findByPatientId(account, user.get("patientid").getAsString()) == null) {
            JsonObject request = new JsonObject();
            request.addProperty("questid", server.nextId("q"));
            request.add("rid", user.get("patientid"));
            request.add("name", user.get("name"));
            request.addProperty("sex", VisitActions.sex(user));
            request.addProperty("age", years(user));
            request.addProperty("phone", phone);
            request.addProperty("photo", "");
            request.addProperty("time", String.valueOf(System.currentTimeMillis()));
            account.list("newpatients").add(request);
        }
        return null;
    }

    /** Ends the relation (by relaid); the doctor's stored doctor friend of that rid goes too. */
    private Object delete(Call call) {
        Account account = call.account();
        String rid = call.str("rid", "relaid");
        for (Iterator<JsonObject> it = account.list("patients").iterator(); it.hasNext(); ) {
            JsonObject patient = it.next();
            if (patient.get("relaid").getAsString().equals(rid)) {
                it.remove();
                JsonObject gone = new JsonObject();
                gone.addProperty("relaid", rid);
                account.list("removedpatients").add(gone);
                touch(account, gone);
                return null;
            }
        }
        account.list("doctorfriends").removeIf(friend -> rid != null && (rid.equals(str(friend, "rid")) || rid.equals(str(friend, "relaid"))));
        return null;
    }

    private static String str(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    // ---- tags ----

    private JsonObject tag(Account account, String tagid) {
        for (JsonObject tag : account.list("patienttags")) {
            if (tag.get("tagid").getAsString().equals(tagid)) {
                return tag;
            }
        }
        throw new Fail("2103", "标签不存在");
    }

    private JsonObject tagByName(Account account, String name, boolean create) {
        for (JsonObject tag : account.list("patienttags")) {
            if (tag.get("tagname").getAsString().equals(name)) {
                return tag;
            }
        }
        if (!create) {
            return null;
        }
        JsonObject tag = new JsonObject();
        tag.addProperty("tagid", server.nextId("t"));
        tag.addProperty("tagname", name);
        account.list("patienttags").add(tag);
        return tag;
    }

    /** The doctor's tags in his order, each with num: the number of his patients that carry it. */
    private Object tags(Call call) {
        JsonArray tags = new JsonArray();
        for (JsonObject tag : call.account().list("patienttags")) {
            int num = 0;
            for (JsonObject patient : call.account().list("patients")) {
                for (JsonElement carried : patient.getAsJsonArray("tags")) {
                    num += carried.getAsJsonObject().get("tagid").equals(tag.get("tagid")) ? 1 : 0;
                }
            }
            JsonObject item = tag.deepCopy();
            item.addProperty("num", num);
            tags.add(item);
        }
        return tags;
    }

    /** tagname alone adds, tagid with tagname renames, tagsort alone reorders. */
    private Object editTags(Call call) {
        Account account = call.account();
        String sort = call.str("tagsort");
        if (sort != null && call.str("tagname") == null) {
            List<JsonObject> tags = account.list("patienttags");
            List<JsonObject> sorted = new ArrayList<>();
            for (String tagid : sort.split(",")) {
                sorted.add(tag(account, tagid));
            }
            for (JsonObject tag : tags) {
                if (!sorted.contains(tag)) {
                    sorted.add(tag);
                }
            }
            tags.clear();
            tags.addAll(sorted);
            return null;
        }
        String name = call.str("tagname");
        if (name == null || name.trim().isEmpty()) {
            throw new Fail("2104", "标签名称不能为空");
        }
        name = name.trim();
        JsonObject same = tagByName(account, name, false);
        String tagid = call.str("tagid");
        if (same != null && !same.get("tagid").getAsString().equals(tagid)) {
            throw new Fail("2105", "标签 \"" + name + "\" 已经存在");
        }
        JsonObject reply = new JsonObject();
        if (tagid == null) {
            reply.add("id", tagByName(account, name, true).get("tagid"));
            return reply;
        }
        tag(account, tagid).addProperty("tagname", name);
        for (JsonObject patient : account.list("patients")) {
            for (JsonElement tag : patient.getAsJsonArray("tags")) {
                if (tag.getAsJsonObject().get("tagid").getAsString().equals(tagid)) {
                    tag.getAsJsonObject().addProperty("tagname", name);
                    touch(account, patient);
                }
            }
        }
        reply.addProperty("id", tagid);
        return reply;
    }

    private Object removeTag(Call call) {
        Account account = call.account();
        JsonObject removed = tag(account, call.str("tagid"));
        account.list("patienttags").remove(removed);
        for (JsonObject patient : account.list("patients")) {
            JsonArray kept = new JsonArray();
            for (JsonElement tag : patient.getAsJsonArray("tags")) {
                if (!tag.getAsJsonObject().get("tagid").equals(removed.get("tagid"))) {
                    kept.add(tag);
                }
            }
            if (kept.size() != patient.getAsJsonArray("tags").size()) {
                patient.add("tags", kept);
                touch(account, patient);
            }
        }
        return null;
    }

    // ---- case file ----

    private Object medicalRecord(Call call) {
        JsonObject record = caseFile(call).deepCopy();
        // the patient's agentid, as patientbasemessage answers it (the case file's referrals and services name him by it)
        record.addProperty("agentid", record.has("agentid") ? record.get("agentid").getAsString() : record.get("patientid").getAsString());
        return record;
    }

    private JsonObject caseFile(Call call) {
        String relaid = call.str("relaid");
        if (relaid != null) {
            return patient(call.account(), relaid);
        }
        JsonObject patient = findByPatientId(call.account(), call.str("patientid"));
        if (patient == null) {
            // a patient asking to be added: the case file shows what the patient user holds
            JsonObject user = requester(call.account(), call.str("patientid"));
            JsonObject pending = new JsonObject();
            pending.add("patientid", user.get("patientid"));
            for (String field : new String[]{"name", "gender", "birthday", "age"}) {
                pending.add(field, user.get(field));
            }
            pending.add("tags", new JsonArray());
            pending.add("courses", new JsonArray());
            return pending;
        }
        return patient;
    }

    /** The patient user whose request to be added (by patient id) the doctor holds. */
    private JsonObject requester(Account account, String patientid) {
        for (JsonObject request : account.list("newpatients")) {
            if (request.get("rid").getAsString().equals(patientid)) {
                return patientUsers.get(request.get("phone").getAsString());
            }
        }
        throw new Fail("2101", "患者不存在");
    }

    /** A course entry when courseid is sent, else the record's fields that are sent. */
    private Object editMedicalRecord(Call call) {
        Account account = call.account();
        JsonObject patient = patient(account, call.str("relaid"));
        String courseid = call.str("courseid");
        if (courseid != null) {
            JsonObject course = course(patient, courseid);
            for (String field : new String[]{"date", "type", "remark"}) {
                if (call.params.has(field)) {
                    course.add(field, call.params.get(field));
                }
            }
            if (call.params.has("photos")) {
                course.add("photos", call.params.get("photos"));
            }
        } else {
            for (String field : new String[]{"name", "gender", "birthday", "age", "hospno", "viscard", "diagnosis", "illnessdesc"}) {
                if (call.str(field) != null) {
                    patient.addProperty(field, call.str(field));
                }
            }
            if (call.params.has("tags") && call.params.get("tags").isJsonArray()) {
                JsonArray tags = new JsonArray();
                for (JsonElement sent : call.params.getAsJsonArray("tags")) {
                    String name = str(sent.getAsJsonObject(), "tagname");
                    if (name == null || name.trim().isEmpty()) {
                        throw new Fail("2104", "标签名称不能为空");
                    }
                    tags.add(tagByName(account, name.trim(), true).deepCopy());
                }
                patient.add("tags", tags);
            }
        }
        patient.addProperty("updatetime", System.currentTimeMillis());
        touch(account, patient);
        return null;
    }

    private static JsonObject course(JsonObject patient, String courseid) {
        for (JsonElement course : patient.getAsJsonArray("courses")) {
            if (course.getAsJsonObject().get("courseid").getAsString().equals(courseid)) {
                return course.getAsJsonObject();
            }
        }
        throw new Fail("2106", "病程不存在");
    }

    private Object createCourse(Call call) {
        Account account = call.account();
        JsonObject patient = patient(account, call.str("relaid"));
        JsonObject course = new JsonObject();
        course.addProperty("courseid", server.nextId("c"));
        course.addProperty("date", String.valueOf(required(call, "date", "请选择日期")));
        course.addProperty("type", String.valueOf(required(call, "type", "请选择类型")));
        course.addProperty("remark", call.str("remark") == null ? "" : call.str("remark"));
        JsonArray photos = new JsonArray();
        if (call.str("photos") != null) {
            for (String photo : call.str("photos").split(",")) {
                photos.add(photo);
            }
        }
        course.add("photos", photos);
        // 1: an entry the doctor wrote (2 would be a service with the patient), which its row opens for editing
        course.addProperty("coursetype", 1);
        patient.getAsJsonArray("courses").add(course);
        patient.addProperty("updatetime", System.currentTimeMillis());
        touch(account, patient);
        JsonObject reply = new JsonObject();
        reply.add("rid", course.get("courseid"));
        return reply;
    }

    private Object removeCourse(Call call) {
        JsonObject patient = patient(call.account(), call.str("relaid"));
        patient.getAsJsonArray("courses").remove(course(patient, call.str("courseid")));
        touch(call.account(), patient);
        return null;
    }

    private Object remark(Call call) {
        // the caller sends the relation id under "patientid"
        JsonObject patient = patient(call.account(), call.str("patientid", "relaid"));
        patient.addProperty("remark", call.str("remark") == null ? "" : call.str("remark"));
        touch(call.account(), patient);
        return null;
    }

    /**
     * The legacy profile screen's and the chat's view of one patient (by patient id or relaid), or of a patient
     * asking to be added (no relaid yet): hasservice "1" while a service with him is open, isarranged "1" with the
     * flowupid and page of the follow-up plan running with him.
     */
    private Object baseMessage(Call call) {
        Account account = call.account();
        String id = call.str("rid", "patientid");
        JsonObject patient = findByPatientId(account, id);
        if (patient == null) {
            for (JsonObject mine : account.list("patients")) {
                patient = mine.get("relaid").getAsString().equals(id) ? mine : patient;
            }
        }
        JsonObject person = patient == null ? requester(account, id) : patient;
        JsonObject info = new JsonObject();
        info.add("rid", person.get("patientid"));
        info.addProperty("agentid", person.has("agentid") ? person.get("agentid").getAsString() : person.get("patientid").getAsString());
        info.addProperty("relaid", patient == null ? "" : patient.get("relaid").getAsString());
        info.add("name", person.get("name"));
        info.addProperty("sex", VisitActions.sex(person));
        info.addProperty("age", years(person));
        info.add("photo", person.get("avatar"));
        info.add("diseases", person.get("diagnosis"));
        info.add("medicalrecords", person.get("medicalrecords"));
        String hasService = "0";
        for (JsonObject service : account.list("services")) {
            if (person.get("patientid").getAsString().equals(str(service, "patientid")) && !"1".equals(str(service, "finished"))) {
                hasService = "1";
            }
        }
        info.addProperty("hasservice", hasService);
        String flowupid = patient == null ? null : str(patient, "flowupid");
        info.addProperty("isarranged", flowupid == null ? "0" : "1");
        for (JsonObject plan : account.list("followups")) {
            if (plan.get("rid").getAsString().equals(flowupid)) {
                info.addProperty("flowupid", flowupid);
                info.add("url", plan.get("url"));
            }
        }
        return info;
    }

    private String required(Call call, String name, String message) {
        String value = call.str(name);
        if (value == null) {
            throw new Fail("2107", message);
        }
        return value;
    }

    // ---- groups ----

    private Object addGroup(Call call) {
        String name = required(call, "groupname", "请输入分组名称");
        for (JsonObject group : call.account().list("patientgroups")) {
            if (group.get("groupname").getAsString().equals(name)) {
                throw new Fail("2108", "分组已存在");
            }
        }
        JsonObject group = new JsonObject();
        group.addProperty("rid", server.nextId("g"));
        group.addProperty("groupname", name);
        group.addProperty("type", call.str("type") == null ? "1" : call.str("type"));
        group.addProperty("issystem", 0);
        group.addProperty("count", "0");
        call.account().list("patientgroups").add(group);
        return group;
    }

    private Object renameGroup(Call call) {
        String name = required(call, "groupname", "请输入分组名称");
        // doctor groups (DoctorActions) are renamed through this action too
        for (String groups : new String[]{"patientgroups", "doctorgroups"}) {
            for (JsonObject group : call.account().list(groups)) {
                if (group.get("rid").getAsString().equals(call.str("rid"))) {
                    group.addProperty("groupname", name);
                    return null;
                }
            }
        }
        throw new Fail("2109", "分组不存在");
    }

    // ---- appointments ----

    private Object saveAddress(Call call) {
        String text = required(call, "reserveaddr", "请输入出诊地点");
        List<JsonObject> addresses = call.account().list("reserveaddrs");
        JsonObject address = null;
        for (JsonObject stored : addresses) {
            if (stored.get("rowid").getAsString().equals(call.str("rid"))) {
                address = stored;
            }
        }
        if (address == null) {
            address = new JsonObject();
            address.addProperty("rowid", server.nextId("a"));
            address.addProperty("isdefault", addresses.isEmpty() ? 1 : 0);
            addresses.add(address);
        }
        address.addProperty("reserveaddr", text);
        JsonObject reply = new JsonObject();
        reply.add("rid", address.get("rowid"));
        return reply;
    }

    private Object removeAddress(Call call) {
        List<JsonObject> addresses = call.account().list("reserveaddrs");
        addresses.removeIf(address -> address.get("rowid").getAsString().equals(call.str("rid")));
        if (!addresses.isEmpty()) {
            boolean hasDefault = false;
            for (JsonObject address : addresses) {
                hasDefault |= address.get("isdefault").getAsInt() == 1;
            }
            if (!hasDefault) {
                addresses.get(0).addProperty("isdefault", 1);
            }
        }
        return addresses;
    }

    private Object makeReservation(Call call) {
        Account account = call.account();
        JsonObject patient = findByPatientId(account, required(call, "patientid", "请选择患者"));
        JsonObject reservation = new JsonObject();
        reservation.addProperty("rowid", server.nextId("v"));
        reservation.addProperty("patientid", call.str("patientid"));
        reservation.addProperty("agentid", call.str("agentid"));
        reservation.add("personname", patient == null ? null : patient.get("name"));
        reservation.add("persongender", patient == null ? null : patient.get("gender"));
        reservation.addProperty("personage", patient == null ? null : years(patient));
        String date = required(call, "reservedate", "请选择预约时间");
        // the app sends the day; appointments are answered with a time of day
        reservation.addProperty("reservedate", date.matches("\\d{4}-\\d{2}-\\d{2}") ? date + " 00:00:00" : date);
        reservation.addProperty("reserveinterval", required(call, "reserveinterval", "请选择预约时间"));
        reservation.addProperty("reserveaddr", required(call, "reserveaddr", "请选择出诊地点"));
        reservation.addProperty("reserveaddrid", call.str("reserveaddrid"));
        reservation.addProperty("status", "0");
        account.list("reservations").add(reservation);
        return reservation;
    }

    private Object modifyAddress(Call call) {
        JsonObject reservation = reservation(call);
        reservation.addProperty("reserveaddr", required(call, "reserveaddr", "请选择出诊地点"));
        reservation.addProperty("reserveaddrid", call.str("reserveaddrid"));
        return null;
    }

    private JsonObject reservation(Call call) {
        for (JsonObject reservation : call.account().list("reservations")) {
            if (reservation.get("rowid").getAsString().equals(call.str("rid"))) {
                return reservation;
            }
        }
        throw new Fail("2110", "预约不存在");
    }

    /** 0 booked, 1 arrived (confirmed), 2 cancelled; only a booked appointment changes. */
    private Object setStatus(Call call, String status) {
        JsonObject reservation = reservation(call);
        if (!"0".equals(reservation.get("status").getAsString())) {
            throw new Fail("2111", "该预约已处理");
        }
        reservation.addProperty("status", status);
        if (call.str("type") != null) {
            reservation.addProperty("confirmtype", call.str("type"));
        }
        return null;
    }

    // ---- tags of a patient shared with a team ----

    private Set<String> tagSet(Map<String, Set<String>> map, String key) {
        Set<String> set = map.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(key, set);
        }
        return set;
    }

    /** Every tag of the team, marked isused "1" where the shared patient has it. */
    private Object teamTags(Call call) {
        String teamid = required(call, "teamid", "团队不存在");
        Set<String> used = tagSet(sharedPatientTags, teamid + "/" + call.str("shareid"));
        JsonArray tags = new JsonArray();
        for (String tag : tagSet(teamTags, teamid)) {
            JsonObject item = new JsonObject();
            item.addProperty("tag", tag);
            item.addProperty("isused", used.contains(tag) ? "1" : "0");
            tags.add(item);
        }
        return tags;
    }

    /** Sets the shared patient's tags; new ones join the team's tags. */
    private Object saveTeamPatientTags(Call call) {
        String teamid = required(call, "teamid", "团队不存在");
        Set<String> used = tagSet(sharedPatientTags, teamid + "/" + required(call, "shareid", "患者不存在"));
        used.clear();
        if (call.params.has("tag") && call.params.get("tag").isJsonArray()) {
            for (JsonElement tag : call.params.getAsJsonArray("tag")) {
                String name = tag.getAsString().trim();
                if (!name.isEmpty()) {
                    used.add(name);
                    tagSet(teamTags, teamid).add(name);
                }
            }
        }
        return null;
    }

    /** Each tag of the team with the number of shared patients that have it (TeamTagEntity). */
    private Object teamTagUsage(Call call) {
        String teamid = required(call, "teamid", "团队不存在");
        JsonArray tags = new JsonArray();
        for (String tag : tagSet(teamTags, teamid)) {
            int used = 0;
            for (Map.Entry<String, Set<String>> patient : sharedPatientTags.entrySet()) {
                used += patient.getKey().startsWith(teamid + "/") && patient.getValue().contains(tag) ? 1 : 0;
            }
            JsonObject item = new JsonObject();
            item.addProperty("tag", tag);
            item.addProperty("usednum", String.valueOf(used));
            tags.add(item);
        }
        return tags;
    }

    /**
     * TeamPatientEntity: the patients the team's members shared with it (shareid: the sharer's relaid);
     * type "1" only those I shared, value only those with that tag.
     */
    private Object teamPatients(Call call) {
        Account me = call.account();
        JsonObject team = TeamActions.team(server, call.str("teamid"));
        String teamid = team.get("rid").getAsString();
        List<String> members = TeamActions.members(team);
        if (!members.contains(me.userid)) {
            throw new Fail("3004", "您不是该团队成员");
        }
        JsonArray patients = new JsonArray();
        for (Account member : server.accounts.values()) {
            if (!members.contains(member.userid) || "1".equals(call.str("type")) && member != me) {
                continue;
            }
            for (JsonObject patient : member.list("teampatients:" + teamid)) {
                String shareid = patient.get("relaid").getAsString();
                if (call.str("value") != null && !tagSet(sharedPatientTags, teamid + "/" + shareid).contains(call.str("value"))) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.add("rid", patient.get("patientid"));
                item.addProperty("agentid", str(patient, "agentid") == null ? patient.get("patientid").getAsString() : str(patient, "agentid"));
                item.addProperty("shareid", shareid);
                item.add("name", patient.get("name"));
                item.addProperty("sex", VisitActions.sex(patient));
                item.addProperty("age", years(patient));
                item.add("photo", patient.get("avatar"));
                item.add("remark", patient.get("remark"));
                patients.add(item);
            }
        }
        return patients;
    }

    /** A patient the team's members shared with it (by patientid or the sharer's relaid, as the team's patients list it), or null. */
    static JsonObject sharedPatient(BackendServer server, String teamid, String patientid) {
        for (Account member : server.accounts.values()) {
            for (JsonObject patient : member.list("teampatients:" + teamid)) {
                if (patient.get("patientid").getAsString().equals(patientid) || patient.get("relaid").getAsString().equals(patientid)) {
                    return patient;
                }
            }
        }
        return null;
    }

    /** TeamVisitArrange: the shared patient's plan in the team, whether I serve the patient now, and the patient's team tags. */
    private Object teamPatientInfo(Call call) {
        String teamid = required(call, "teamid", "团队不存在");
        String patientid = required(call, "patientid", "患者不存在");
        JsonObject info = VisitActions.teamArrangement(server, teamid, patientid);
        info.addProperty("hasservice", "0");
        for (JsonObject service : call.account().list("services")) {
            if (patientid.equals(str(service, "patientid")) && !"1".equals(str(service, "finished"))) {
                info.addProperty("hasservice", "1");
            }
        }
        info.add("tags", new com.google.gson.Gson().toJsonTree(tagSet(sharedPatientTags, teamid + "/" + call.str("shareid"))));
        return info;
    }

    // ---- services with a patient ----

    /**
     * 发起回访 from the case file or the profile, and the follow-up screens' chat (by patient id or relaid): the
     * follow-up service while a plan runs with the patient, else the open service with him, else a new return visit
     * (catalog code followupnopackage, started by the doctor himself: iscreatebyself "1"), kept in
     * Account.list("services") as home and chat list them.
     */
    private Object originateService(Call call) {
        Account account = call.account();
        JsonObject patient = patient(account, required(call, "patientid", "患者不存在"));
        if (str(patient, "flowupid") != null) {
            return VisitActions.service(server, account, patient, call.str("agentid"));
        }
        for (JsonObject service : account.list("services")) {
            if (patient.get("patientid").getAsString().equals(str(service, "patientid")) && !"1".equals(str(service, "finished"))) {
                return service;
            }
        }
        String id = server.nextId("s");
        String now = String.valueOf(System.currentTimeMillis());
        JsonObject service = new JsonObject();
        service.addProperty("servicedetailid", id);
        service.addProperty("orderid", id);
        service.addProperty("catalogcode", "followupnopackage");
        service.addProperty("code", "followupnopackage");
        service.add("patientid", patient.get("patientid"));
        service.addProperty("agentid", call.str("agentid") == null ? patient.get("patientid").getAsString() : call.str("agentid"));
        service.add("patientname", patient.get("name"));
        service.addProperty("patientage", years(patient));
        service.addProperty("patientsex", VisitActions.sex(patient));
        service.add("patientphoto", patient.get("avatar"));
        service.addProperty("date", now);
        service.addProperty("currenttime", now);
        service.addProperty("status", "1");
        service.addProperty("ischat", "0");
        service.addProperty("iscreatebyself", "1");
        account.list("services").add(service);
        patient.addProperty("hasservice", "1");
        touch(account, patient);
        return service;
    }

    /** The patient's services of one kind (1 image-text, 2 phone, 3 video), newest first, num at a time before/after time. */
    private Object consultations(Call call) {
        String kind = call.str("type") == null ? "1" : call.str("type");
        String target = call.str("target");
        long time = call.str("time") == null || !call.str("time").matches("\\d+") ? -1 : Long.parseLong(call.str("time"));
        int num = call.str("num") == null ? 10 : Integer.parseInt(call.str("num"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject service : call.account().list("services")) {
            String code = String.valueOf(str(service, "catalogcode"));
            String serviceKind = code.contains("phone") || code.equals("reservationCall") ? "2" : code.equals("vedio") ? "3" : "1";
            long at = Long.parseLong(String.valueOf(str(service, "date")).matches("\\d+") ? str(service, "date") : "0");
            boolean inPage = time < 0 || ("refresh".equals(target) ? at > time : at < time);
            if (String.valueOf(call.str("rid")).equals(str(service, "patientid")) && kind.equals(serviceKind) && inPage) {
                JsonObject item = service.deepCopy();
                item.add("rid", service.get("servicedetailid"));
                item.addProperty("time", String.valueOf(at));
                if (str(service, "date").matches("\\d+")) {
                    // the row shows date as it is: kept in milliseconds, it goes out as a date
                    item.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA).format(new java.util.Date(at)));
                }
                found.add(item);
            }
        }
        found.sort((x, y) -> Long.compare(Long.parseLong(y.get("time").getAsString()), Long.parseLong(x.get("time").getAsString())));
        return found.subList(0, Math.min(num, found.size()));
    }

    // ---- picking a patient by team or group ----

    private static final String[] SYSTEM_GROUPS = {"随访患者", "手术意向患者", "咨询过的患者", "其他"};

    private Object groupsAndTeams(Call call) {
        JsonObject reply = new JsonObject();
        reply.add("teams", new com.google.gson.Gson().toJsonTree(call.account().list("teams")));
        JsonArray groups = new JsonArray();
        for (int i = 0; i < SYSTEM_GROUPS.length; i++) {
            JsonObject group = new JsonObject();
            group.addProperty("rid", String.valueOf(i + 1));
            group.addProperty("groupname", SYSTEM_GROUPS[i]);
            group.addProperty("issystem", "1");
            groups.add(group);
        }
        reply.add("groups", groups);
        return reply;
    }

    /**
     * Patients of a system group (type 2): 1 with a follow-up plan, 2 with a surgery course entry,
     * 3 with a service, 4 the rest; of a team (type 1): those shared with it (Account.list("teampatients:" + rid)).
     */
    private Object patientsOfGroupOrTeam(Call call) {
        Account account = call.account();
        String rid = String.valueOf(call.str("rid"));
        List<JsonObject> patients = "1".equals(call.str("type")) ? account.list("teampatients:" + rid) : account.list("patients");
        JsonArray found = new JsonArray();
        for (JsonObject patient : patients) {
            if (!"1".equals(call.str("type")) && !rid.equals(systemGroup(account, patient))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.add("rid", patient.get("patientid"));
            item.addProperty("agentid", patient.has("agentid") ? patient.get("agentid").getAsString() : patient.get("patientid").getAsString());
            item.add("name", patient.get("name"));
            item.addProperty("sex", VisitActions.sex(patient));
            item.addProperty("age", years(patient));
            item.add("photo", patient.get("avatar"));
            item.add("remark", patient.get("remark"));
            item.addProperty("time", String.valueOf(patient.has("createtime") ? patient.get("createtime").getAsLong() : 0));
            found.add(item);
        }
        return found;
    }

    private String systemGroup(Account account, JsonObject patient) {
        if (str(patient, "flowupid") != null && !str(patient, "flowupid").isEmpty()) {
            return "1";
        }
        for (JsonElement course : patient.getAsJsonArray("courses")) {
            if ("手术".equals(str(course.getAsJsonObject(), "type"))) {
                return "2";
            }
        }
        for (JsonObject service : account.list("services")) {
            if (patient.get("patientid").getAsString().equals(str(service, "patientid"))) {
                return "3";
            }
        }
        return "4";
    }
}
