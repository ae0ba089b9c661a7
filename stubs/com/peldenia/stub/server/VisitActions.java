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
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer): follow-up visits. The template library
 * (diseases by level-one department, templates with their steps and items, age brackets) comes from
 * visit-data.json beside this file. A doctor follows templates (Account.list("templates")
 * {tid, name, desc}) and starts plans for his patients (Account.list("followups"): the template's
 * steps dated from the start date, the doctor's advice in "tag", status "1" ongoing, "2" completed,
 * "3" cancelled); a plan runs in a follow-up service with its patient (Account.list("services"),
 * catalogcode "followup"), which ending the plan finishes. Patients are PatientActions'
 * (Account.list("patients"), found by patientid or relaid).
 * The patient side fills a step with patient/followup:stepfill (the patient's patientid, stepid,
 * values {item name: value}, files, videos, patienttag); a number outside the item's min..max marks
 * the step exceptional. Each plan has an HTML page, /page/followupplan?rid=..., with the bridge
 * call openRecorderVideo the app registers.
 */
class VisitActions {
    private static final String DATA_FILE = "stubs/com/peldenia/stub/server/visit-data.json";

    private final BackendServer server;
    private final JsonObject data;

    private VisitActions(BackendServer server) {
        this.server = server;
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(System.getProperty("stub.visit.data", DATA_FILE))), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("visit data not found: " + e.getMessage(), e);
        }
    }

    static void register(BackendServer server) {
        final VisitActions a = new VisitActions(server);
        // the template library and the doctor's templates
        server.on("v1/tool", "dlevelonedepttype", call -> a.deptTypes());
        server.on("v1/template", "diseaselist", a::diseases);
        server.on("v1/template", "templatelist", a::templatesOfDisease);
        server.on("v1/template", "previewtemplate", call -> a.template(call.str("tid")).get("steps"));
        server.on("v1/template", "mytemplatelist", a::myTemplates);
        server.on("v1/template", "attendtemplate", a::attend);
        server.on("v1/template", "removetemplate", a::remove);
        server.on("v1/template", "applytemplate", a::apply);
        // plans
        server.on("v2/followup", "dplanset", a::planSet);
        server.on("v1/followup", "dmainlist", call -> a.planEntity(a.seenPlan(call.account(), call.str("flowupid", "rid"))));
        server.on("v1/followup", "dplancancel", call -> a.end(call, "followid", "3"));
        server.on("v1/followup", "dplancomplete", call -> a.end(call, "rid", "2"));
        server.on("v1/followup", "dmodifytag", a::modifyTag);
        server.on("v1/followup", "dstepdata", call -> a.stepData(a.step(call.account(), call.str("stepid"))));
        server.on("v1/followup", "dsteptag", a::stepTag);
        // lists
        server.on("v1/followup", "dfollowuplist", a::oldList);
        server.on("v2/followup", "dfollowuplist", a::list);
        server.on("v2/followup", "dfollowupagebracket", call -> a.data.get("agebrackets"));
        server.on("v2/followup", "dfollowuplistfilter", a::filter);
        server.on("v2/followup", "dsearchfollowuplist", a::search);
        server.on("v1/followup", "dteamsymptomusage", a::teamSymptomUsage);
        // the patient side
        server.on("patient/followup", "stepfill", a::stepFill);
        server.onPage("followupplan", a::planPage);
    }

    // ---- templates ----

    private JsonArray deptTypes() {
        JsonArray depts = new JsonArray();
        for (JsonElement element : server.reference.getAsJsonArray("departments")) {
            JsonObject dept = new JsonObject();
            String rid = str(element.getAsJsonObject(), "rid");
            dept.addProperty("rid", rid);
            dept.addProperty("name", str(element.getAsJsonObject(), "name"));
            int num = 0;
            for (JsonElement disease : data.getAsJsonArray("diseases")) {
                if (rid.equals(str(disease.getAsJsonObject(), "deptid"))) {
                    num++;
                }
            }
            dept.addProperty("num", String.valueOf(num));
            depts.add(dept);
        }
        return depts;
    }

    /** Diseases of a department (a level-one one, or the one above a sub-department), or whose name holds the search text. */
    private JsonArray diseases(Call call) {
        String dept = call.str("deptid");
        for (JsonElement top : server.reference.getAsJsonArray("departments")) {
            JsonArray children = top.getAsJsonObject().getAsJsonArray("children");
            for (int i = 0; dept != null && children != null && i < children.size(); i++) {
                if (dept.equals(str(children.get(i).getAsJsonObject(), "rid"))) {
                    dept = str(top.getAsJsonObject(), "rid");
                }
            }
        }
        String name = call.str("name");
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("diseases")) {
            JsonObject disease = element.getAsJsonObject();
            if ((dept == null || dept.equals(str(disease, "deptid"))) && (name == null || str(disease, "name").contains(name))) {
                found.add(disease);
            }
        }
        return found;
    }

    private JsonArray templatesOfDisease(Call call) {
        String did = call.str("did");
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("templates")) {
            if (str(element.getAsJsonObject(), "did").equals(did)) {
                found.add(summary(element.getAsJsonObject()));
            }
        }
        return found;
    }

    private JsonObject template(String tid) {
        for (JsonElement element : data.getAsJsonArray("templates")) {
            if (str(element.getAsJsonObject(), "tid").equals(tid)) {
                return element.getAsJsonObject();
            }
        }
        throw new Fail("3001", "随访模板不存在");
    }

    private static JsonObject summary(JsonObject template) {
        JsonObject item = new JsonObject();
        for (String field : new String[]{"tid", "name", "desc"}) {
            item.addProperty(field, str(template, field));
        }
        return item;
    }

    /** The doctor's templates; hasfollowup "1" while a plan of it is ongoing. */
    private List<JsonObject> myTemplates(Call call) {
        Account account = call.account();
        for (JsonObject template : account.list("templates")) {
            boolean ongoing = false;
            for (JsonObject plan : account.list("followups")) {
                ongoing |= str(plan, "tid").equals(str(template, "tid")) && "1".equals(str(plan, "status"));
            }
            template.addProperty("hasfollowup", ongoing ? "1" : "0");
        }
        return account.list("templates");
    }

    private JsonObject attend(Call call) {
        Account account = call.account();
        JsonElement tids = call.params.get("tid");
        JsonArray list = tids != null && tids.isJsonArray() ? tids.getAsJsonArray() : new JsonArray();
        if (tids != null && tids.isJsonPrimitive()) {
            list.add(tids);
        }
        if (list.size() == 0) {
            throw new Fail("3002", "请选择随访模板");
        }
        for (JsonElement tid : list) {
            JsonObject template = template(tid.getAsString());
            if (findTemplate(account, tid.getAsString()) == null) {
                account.list("templates").add(summary(template));
            }
        }
        diseaseStatus(account);
        return new JsonObject();
    }

    private JsonObject remove(Call call) {
        Account account = call.account();
        JsonObject template = findTemplate(account, call.str("tid"));
        if (template == null) {
            throw new Fail("3001", "随访模板不存在");
        }
        for (JsonObject plan : account.list("followups")) {
            if (str(plan, "tid").equals(call.str("tid")) && "1".equals(str(plan, "status"))) {
                throw new Fail("3003", "该模板有进行中的随访，不能删除");
            }
        }
        account.list("templates").remove(template);
        diseaseStatus(account);
        return new JsonObject();
    }

    private static JsonObject findTemplate(Account account, String tid) {
        for (JsonObject template : account.list("templates")) {
            if (str(template, "tid").equals(tid)) {
                return template;
            }
        }
        return null;
    }

    /** dmaininfo's diseasestatus: "0" while the doctor follows no template. */
    static void diseaseStatus(Account account) {
        account.profile.addProperty("diseasestatus", account.list("templates").isEmpty() ? "0" : "1");
    }

    /** A request for a custom template, kept for the template editors. */
    private JsonObject apply(Call call) {
        JsonObject request = new JsonObject();
        request.addProperty("rid", server.nextId("ta"));
        request.addProperty("time", String.valueOf(System.currentTimeMillis()));
        for (Map.Entry<String, JsonElement> field : call.params.entrySet()) {
            if (!field.getKey().equals("METHOD") && !field.getKey().equals("TOKEN") && !field.getKey().equals("RECDATA")) {
                request.add(field.getKey(), field.getValue());
            }
        }
        call.account().list("templaterequests").add(request);
        return new JsonObject();
    }

    // ---- plans ----

    private JsonObject planSet(Call call) {
        Account account = call.account();
        String start = call.str("startdate");
        if (start == null || !start.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            throw new Fail("3010", "请选择随访开始时间");
        }
        JsonObject template = template(call.str("rid"));
        JsonObject patient = patient(account, call.str("teamid"), call.str("patientid"));
        for (JsonObject plan : account.list("followups")) {
            if (str(plan, "patientid").equals(str(patient, "patientid")) && "1".equals(str(plan, "status"))) {
                throw new Fail("3011", "该患者已有进行中的随访计划");
            }
        }
        JsonObject plan = new JsonObject();
        String rid = server.nextId("f");
        plan.addProperty("rid", rid);
        plan.addProperty("tid", str(template, "tid"));
        plan.addProperty("followupname", str(template, "name"));
        plan.addProperty("patientid", str(patient, "patientid"));
        plan.addProperty("agentid", call.str("agentid") == null ? str(patient, "patientid") : call.str("agentid"));
        plan.addProperty("teamid", call.str("teamid") == null ? "" : call.str("teamid"));
        plan.addProperty("startdate", start);
        plan.addProperty("tag", call.str("tag") == null ? "" : call.str("tag"));
        plan.addProperty("status", "1");
        plan.addProperty("createtime", System.currentTimeMillis());
        plan.addProperty("servicedetailid", str(service(server, account, patient, call.str("agentid")), "servicedetailid"));
        plan.addProperty("url", server.address() + "/page/followupplan?rid=" + rid);
        Date startDate = parse(start);
        JsonArray steps = new JsonArray();
        int n = 0;
        for (JsonElement element : template.getAsJsonArray("steps")) {
            JsonObject source = element.getAsJsonObject();
            JsonObject step = new JsonObject();
            step.addProperty("stepid", server.nextId("s"));
            step.addProperty("step", String.valueOf(n++));
            step.addProperty("title", str(source, "title"));
            step.addProperty("desc", str(source, "desc"));
            Calendar date = Calendar.getInstance();
            date.setTime(startDate);
            date.add(Calendar.DAY_OF_MONTH, source.get("days").getAsInt());
            step.addProperty("date", format(date.getTime()));
            step.addProperty("isfilled", "0");
            step.addProperty("hasstuff", source.getAsJsonArray("stuffs").size() > 0 ? "1" : "0");
            step.addProperty("isexception", "0");
            JsonArray stuffs = new JsonArray();
            for (JsonElement stuff : source.getAsJsonArray("stuffs")) {
                JsonObject item = stuff.getAsJsonObject().deepCopy();
                item.addProperty("value", "");
                item.addProperty("identifier", 0);
                stuffs.add(item);
            }
            step.add("stuffs", stuffs);
            step.add("files", new JsonArray());
            step.add("videos", new JsonArray());
            step.addProperty("patienttag", "");
            step.addProperty("doctortag", "");
            step.addProperty("modifytime", "");
            steps.add(step);
        }
        plan.add("steps", steps);
        // planned to end on the last step's date; ending the plan sets the day it ended
        plan.addProperty("enddate", steps.size() == 0 ? start : str(steps.get(steps.size() - 1).getAsJsonObject(), "date"));
        account.list("followups").add(plan);
        // the plan running with the doctor's own patient (PatientActions' profile and groups read it), until it ends;
        // a patient another member shared with the team keeps his doctor's own plan
        if (account.list("patients").contains(patient)) {
            patient.addProperty("flowupid", rid);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("followid", rid);
        reply.addProperty("url", str(plan, "url"));
        return reply;
    }

    private JsonObject plan(Account account, String rid) {
        for (JsonObject plan : account.list("followups")) {
            if (str(plan, "rid").equals(rid)) {
                return plan;
            }
        }
        throw new Fail("3020", "随访计划不存在");
    }

    /** The doctor's own plans and any member's plans of a team he is in (the team's patients show them). */
    private List<JsonObject> seenPlans(Account account) {
        List<JsonObject> plans = new ArrayList<>();
        for (Account owner : server.accounts.values()) {
            for (JsonObject plan : owner.list("followups")) {
                if (owner == account || inTeam(account, str(plan, "teamid"))) {
                    plans.add(plan);
                }
            }
        }
        return plans;
    }

    private boolean inTeam(Account account, String teamid) {
        try {
            return !teamid.isEmpty() && TeamActions.members(TeamActions.team(server, teamid)).contains(account.userid);
        } catch (Fail dissolved) {
            return false;
        }
    }

    private JsonObject seenPlan(Account account, String rid) {
        for (JsonObject plan : seenPlans(account)) {
            if (str(plan, "rid").equals(rid)) {
                return plan;
            }
        }
        throw new Fail("3020", "随访计划不存在");
    }

    private JsonObject planEntity(JsonObject plan) {
        JsonObject entity = new JsonObject();
        entity.addProperty("servicedetailid", str(plan, "servicedetailid"));
        entity.addProperty("name", str(plan, "followupname"));
        entity.addProperty("depttype", "");
        entity.addProperty("tag", str(plan, "tag"));
        entity.addProperty("isover", "1".equals(str(plan, "status")) ? "0" : "1");
        JsonArray steps = new JsonArray();
        for (JsonElement element : plan.getAsJsonArray("steps")) {
            JsonObject step = new JsonObject();
            for (String field : new String[]{"stepid", "step", "title", "date", "desc", "isfilled", "hasstuff", "isexception"}) {
                step.addProperty(field, str(element.getAsJsonObject(), field));
            }
            steps.add(step);
        }
        entity.add("steps", steps);
        return entity;
    }

    /** Completes or cancels an ongoing plan. */
    private JsonObject end(Call call, String idName, String status) {
        JsonObject plan = plan(call.account(), call.str(idName, "rid", "followid"));
        if (!"1".equals(str(plan, "status"))) {
            throw new Fail("3021", "2".equals(str(plan, "status")) ? "随访计划已完成" : "随访计划已取消");
        }
        plan.addProperty("status", status);
        plan.addProperty("enddate", format(new Date()));
        JsonObject patient = patientOrNull(call.account(), str(plan, "patientid"));
        if (patient != null) {
            patient.remove("flowupid");
        }
        for (JsonObject service : call.account().list("services")) {
            if (str(service, "servicedetailid").equals(str(plan, "servicedetailid"))) {
                service.addProperty("finished", "1");
            }
        }
        return new JsonObject();
    }

    private JsonObject modifyTag(Call call) {
        plan(call.account(), call.str("followupid")).addProperty("tag", call.str("tag") == null ? "" : call.str("tag"));
        return new JsonObject();
    }

    private JsonObject step(Account account, String stepid) {
        for (JsonObject plan : seenPlans(account)) {
            for (JsonElement step : plan.getAsJsonArray("steps")) {
                if (str(step.getAsJsonObject(), "stepid").equals(stepid)) {
                    return step.getAsJsonObject();
                }
            }
        }
        throw new Fail("3030", "随访步骤不存在");
    }

    private static JsonObject stepData(JsonObject step) {
        JsonObject reply = new JsonObject();
        for (String field : new String[]{"stuffs", "files", "videos", "patienttag", "doctortag", "modifytime"}) {
            reply.add(field, step.get(field));
        }
        return reply;
    }

    private JsonObject stepTag(Call call) {
        step(call.account(), call.str("stepid")).addProperty("doctortag", call.str("doctortag") == null ? "" : call.str("doctortag"));
        return new JsonObject();
    }

    /** The open follow-up service with the patient (a plan runs in one), started when there is none (also originateservice, PatientActions). */
    static JsonObject service(BackendServer server, Account account, JsonObject patient, String agentid) {
        for (JsonObject service : account.list("services")) {
            if (str(service, "patientid").equals(str(patient, "patientid")) && "followup".equals(str(service, "catalogcode")) && !"1".equals(str(service, "finished"))) {
                return service;
            }
        }
        JsonObject service = new JsonObject();
        service.addProperty("servicedetailid", server.nextId("sd"));
        service.addProperty("orderid", server.nextId("o"));
        service.addProperty("catalogcode", "followup");
        service.addProperty("code", "followup");
        service.addProperty("serviceType", "22");
        service.addProperty("agentid", agentid == null ? str(patient, "patientid") : agentid);
        service.addProperty("patientid", str(patient, "patientid"));
        service.addProperty("patientname", str(patient, "name"));
        service.addProperty("patientage", age(patient) < 0 ? "" : String.valueOf(age(patient)));
        service.addProperty("patientsex", sex(patient));
        service.addProperty("patientphoto", str(patient, "avatar"));
        service.addProperty("price", "0");
        service.addProperty("date", String.valueOf(System.currentTimeMillis()));
        service.addProperty("status", "1");
        service.addProperty("ischat", "0");
        account.list("services").add(service);
        return service;
    }

    /** TeamVisitArrange without the tags: the patient's ongoing plan in the team (any member's), isarrange "0" without one. */
    static JsonObject teamArrangement(BackendServer server, String teamid, String patientid) {
        JsonObject arrangement = new JsonObject();
        arrangement.addProperty("isarrange", "0");
        for (Account account : server.accounts.values()) {
            for (JsonObject plan : account.list("followups")) {
                if (str(plan, "teamid").equals(teamid) && str(plan, "patientid").equals(patientid) && "1".equals(str(plan, "status"))) {
                    JsonObject step = currentStep(plan);
                    arrangement.addProperty("isarrange", "1");
                    arrangement.addProperty("followupname", str(plan, "followupname"));
                    arrangement.addProperty("currentstep", step == null ? "" : str(step, "title"));
                    arrangement.addProperty("currentstepdate", step == null ? str(plan, "enddate") : str(step, "date"));
                    arrangement.addProperty("flowupid", str(plan, "rid"));
                    arrangement.addProperty("url", str(plan, "url"));
                }
            }
        }
        return arrangement;
    }

    // ---- lists ----

    /** The older list: type "1" ongoing, any other type ended plans; a team's plans with teamid, one template's with symptomid. */
    private List<JsonObject> oldList(Call call) {
        Account account = call.account();
        boolean ongoing = "1".equals(call.str("type"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject plan : plans(account, call.str("teamid"))) {
            if (ongoing != "1".equals(str(plan, "status")) || (call.str("symptomid") != null && !call.str("symptomid").equals(str(plan, "tid")))) {
                continue;
            }
            JsonObject patient = patientOrShared(account, str(plan, "teamid"), str(plan, "patientid"));
            JsonObject step = currentStep(plan);
            JsonObject item = new JsonObject();
            for (String field : new String[]{"rid", "agentid", "patientid", "followupname", "enddate", "url"}) {
                item.addProperty(field, str(plan, field));
            }
            item.addProperty("patientname", patient == null ? "" : str(patient, "name"));
            item.addProperty("patientsex", patient == null ? "" : sex(patient));
            item.addProperty("patientage", patient == null || age(patient) < 0 ? "" : String.valueOf(age(patient)));
            item.addProperty("headphoto", patient == null ? "" : str(patient, "avatar"));
            item.addProperty("currentstep", step == null ? "" : str(step, "title"));
            item.addProperty("currentstepdate", step == null ? str(plan, "enddate") : str(step, "date"));
            item.addProperty("hasservice", "0");
            found.add(item);
        }
        return found;
    }

    /** Type "1": plans the patient filled lately, latest first; "2": all plans not cancelled, newest first. */
    private JsonObject list(Call call) {
        Account account = call.account();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject plan : account.list("followups")) {
            if (!"3".equals(str(plan, "status")) && (!"1".equals(call.str("type")) || lastFilled(plan) != null)) {
                found.add(plan);
            }
        }
        if ("1".equals(call.str("type"))) {
            found.sort((x, y) -> str(lastFilled(y), "modifytime").compareTo(str(lastFilled(x), "modifytime")));
        } else {
            found.sort((x, y) -> Long.compare(y.get("createtime").getAsLong(), x.get("createtime").getAsLong()));
        }
        return page(account, call, found, "1".equals(call.str("type")));
    }

    private JsonObject filter(Call call) {
        Account account = call.account();
        String month = call.str("startmonth");
        String age = call.str("age");
        String sex = call.str("sex");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject plan : account.list("followups")) {
            JsonObject patient = patientOrShared(account, str(plan, "teamid"), str(plan, "patientid"));
            if ("3".equals(str(plan, "status"))
                    || (month != null && !samemonth(month, str(plan, "startdate")))
                    || (age != null && (patient == null || !inBracket(age, age(patient))))
                    || (sex != null && (patient == null || !sex.equals(str(patient, "gender"))))
                    || (call.str("templateid") != null && !call.str("templateid").equals(str(plan, "tid")))
                    || ("1".equals(call.str("isexception")) && !exceptional(plan))
                    || ("1".equals(call.str("isoverdue")) && !overdue(plan))) {
                continue;
            }
            found.add(plan);
        }
        return page(account, call, found, false);
    }

    private JsonObject search(Call call) {
        Account account = call.account();
        String name = call.str("patientname");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject plan : account.list("followups")) {
            JsonObject patient = patientOrShared(account, str(plan, "teamid"), str(plan, "patientid"));
            if (!"3".equals(str(plan, "status")) && name != null && patient != null && str(patient, "name").contains(name)) {
                found.add(plan);
            }
        }
        return page(account, call, found, false);
    }

    /** A page (page from 1, pagesize rows) of plans in FollowUpListEntities' shape. */
    private JsonObject page(Account account, Call call, List<JsonObject> plans, boolean byFill) {
        int page = call.str("page") == null ? 1 : Integer.parseInt(call.str("page"));
        int size = call.str("pagesize") == null ? 15 : Integer.parseInt(call.str("pagesize"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < plans.size() && i < page * size; i++) {
            JsonObject plan = plans.get(i);
            JsonObject patient = patientOrShared(account, str(plan, "teamid"), str(plan, "patientid"));
            JsonObject step = byFill ? lastFilled(plan) : currentStep(plan);
            JsonObject item = new JsonObject();
            for (String field : new String[]{"rid", "agentid", "patientid", "followupname", "status", "url"}) {
                item.addProperty(field, str(plan, field));
            }
            item.addProperty("patientname", patient == null ? "" : str(patient, "name"));
            item.addProperty("headphoto", patient == null ? "" : str(patient, "avatar"));
            item.addProperty("stepname", step == null ? "" : str(step, "title"));
            item.addProperty("stepdate", "1".equals(str(plan, "status")) && step != null ? str(step, "date") : str(plan, "enddate"));
            item.addProperty("isexception", exceptional(plan) ? "1" : "0");
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("planlist", list);
        return reply;
    }

    /** A team's follow-up templates with the number of its plans of each, for one list type. */
    private JsonArray teamSymptomUsage(Call call) {
        Account account = call.account();
        boolean ongoing = "1".equals(call.str("type"));
        JsonArray usage = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("templates")) {
            String tid = str(element.getAsJsonObject(), "tid");
            int count = 0;
            for (JsonObject plan : plans(account, call.str("teamid"))) {
                if (tid.equals(str(plan, "tid")) && ongoing == "1".equals(str(plan, "status"))) {
                    count++;
                }
            }
            if (count > 0) {
                JsonObject item = new JsonObject();
                item.addProperty("rid", tid);
                item.addProperty("name", str(element.getAsJsonObject(), "name"));
                item.addProperty("count", String.valueOf(count));
                item.addProperty("isChoose", "0");
                usage.add(item);
            }
        }
        return usage;
    }

    /** The doctor's plans, or a team's plans (of all accounts) when teamid is given. */
    private List<JsonObject> plans(Account account, String teamid) {
        if (teamid == null) {
            return account.list("followups");
        }
        List<JsonObject> plans = new ArrayList<>();
        for (Account other : server.accounts.values()) {
            for (JsonObject plan : other.list("followups")) {
                if (teamid.equals(str(plan, "teamid"))) {
                    plans.add(plan);
                }
            }
        }
        return plans;
    }

    // ---- the patient side ----

    private JsonObject stepFill(Call call) {
        for (Account account : server.accounts.values()) {
            for (JsonObject plan : account.list("followups")) {
                for (JsonElement element : plan.getAsJsonArray("steps")) {
                    JsonObject step = element.getAsJsonObject();
                    if (!str(step, "stepid").equals(call.str("stepid"))) {
                        continue;
                    }
                    if (!str(plan, "patientid").equals(call.str("patientid"))) {
                        throw new Fail("3040", "不是该患者的随访");
                    }
                    if (!"1".equals(str(plan, "status"))) {
                        throw new Fail("3021", "随访计划已结束");
                    }
                    fill(step, call.params);
                    return new JsonObject();
                }
            }
        }
        throw new Fail("3030", "随访步骤不存在");
    }

    private static void fill(JsonObject step, JsonObject params) {
        JsonObject values = params.has("values") && params.get("values").isJsonObject() ? params.getAsJsonObject("values") : new JsonObject();
        boolean exception = false;
        for (JsonElement element : step.getAsJsonArray("stuffs")) {
            JsonObject stuff = element.getAsJsonObject();
            JsonElement value = values.get(str(stuff, "stuffname"));
            if (value == null) {
                continue;
            }
            stuff.addProperty("value", value.getAsString());
            JsonObject constraint = stuff.getAsJsonObject("constraint");
            int identifier = 0;
            if ("1".equals(str(constraint, "valtype")) && value.getAsString().matches("-?\\d+(\\.\\d+)?")) {
                double number = Double.parseDouble(value.getAsString());
                identifier = constraint.has("min") && number < constraint.get("min").getAsDouble() ? 1
                        : constraint.has("max") && number > constraint.get("max").getAsDouble() ? 2 : 0;
            }
            stuff.addProperty("identifier", identifier);
            exception |= identifier != 0;
        }
        for (String list : new String[]{"files", "videos"}) {
            if (params.has(list) && params.get(list).isJsonArray()) {
                step.add(list, params.get(list));
            }
        }
        if (params.has("patienttag")) {
            step.addProperty("patienttag", params.get("patienttag").getAsString());
        }
        step.addProperty("isfilled", "1");
        step.addProperty("isexception", exception ? "1" : "0");
        step.addProperty("modifytime", String.valueOf(System.currentTimeMillis()));
    }

    // ---- the plan page ----

    private String planPage(Map<String, String> query) {
        JsonObject plan = null;
        Account owner = null;
        for (Account account : server.accounts.values()) {
            for (JsonObject candidate : account.list("followups")) {
                if (str(candidate, "rid").equals(query.get("rid"))) {
                    plan = candidate;
                    owner = account;
                }
            }
        }
        if (plan == null) {
            return "<html><head><meta charset=\"utf-8\"><title>随访计划不存在</title></head><body>随访计划不存在</body></html>";
        }
        JsonObject patient = patientOrShared(owner, str(plan, "teamid"), str(plan, "patientid"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>随访计划</title></head><body>");
        html.append("<h3>").append(escape(str(plan, "followupname"))).append("</h3>");
        html.append("<p>患者：").append(patient == null ? "" : escape(str(patient, "name"))).append("　开始：").append(str(plan, "startdate"))
                .append("　").append("1".equals(str(plan, "status")) ? "进行中" : "2".equals(str(plan, "status")) ? "已完成" : "已取消").append("</p>");
        html.append("<p>医嘱：").append(escape(str(plan, "tag"))).append("</p><ol>");
        for (JsonElement element : plan.getAsJsonArray("steps")) {
            JsonObject step = element.getAsJsonObject();
            html.append("<li><b>").append(escape(str(step, "title"))).append("</b> ").append(str(step, "date"))
                    .append("1".equals(str(step, "isfilled")) ? " 已填写" : " 未填写").append("1".equals(str(step, "isexception")) ? " 异常" : "").append("<ul>");
            for (JsonElement stuff : step.getAsJsonArray("stuffs")) {
                html.append("<li>").append(escape(str(stuff.getAsJsonObject(), "stuffname"))).append("：")
                        .append(escape(str(stuff.getAsJsonObject(), "value"))).append("</li>");
            }
            html.append("</ul></li>");
        }
        html.append("</ol><button onclick=\"LeleyBridge.call('openRecorderVideo',{rid:'").append(str(plan, "rid"))
                .append("'})\">录制视频</button><p id=\"video\"></p><script>\n")
                .append("window.LeleyBridge={n:0,cbs:{},call:function(m,p,cb){var id='c'+(++this.n);this.cbs[id]=cb;")
                .append("prompt('leleybridge:',JSON.stringify({method:m,params:p,id:id}));},")
                .append("onCallback:function(id,r){document.getElementById('video').innerText=r.success?'已上传：'+r.data.path:r.msg;")
                .append("if(this.cbs[id])this.cbs[id](r);}};\n</script></body></html>");
        return html.toString();
    }

    // ---- helpers ----

    private static JsonObject currentStep(JsonObject plan) {
        for (JsonElement step : plan.getAsJsonArray("steps")) {
            if (!"1".equals(str(step.getAsJsonObject(), "isfilled"))) {
                return step.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject lastFilled(JsonObject plan) {
        JsonObject last = null;
        for (JsonElement element : plan.getAsJsonArray("steps")) {
            JsonObject step = element.getAsJsonObject();
            if ("1".equals(str(step, "isfilled")) && (last == null || str(step, "modifytime").compareTo(str(last, "modifytime")) > 0)) {
                last = step;
            }
        }
        return last;
    }

    private static boolean exceptional(JsonObject plan) {
        for (JsonElement step : plan.getAsJsonArray("steps")) {
            if ("1".equals(str(step.getAsJsonObject(), "isexception"))) {
                return true;
            }
        }
        return false;
    }

    /** An ongoing plan with a step dated before today and not filled. */
    private static boolean overdue(JsonObject plan) {
        String today = format(new Date());
        for (JsonElement step : plan.getAsJsonArray("steps")) {
            if ("1".equals(str(plan, "status")) && !"1".equals(str(step.getAsJsonObject(), "isfilled")) && str(step.getAsJsonObject(), "date").compareTo(today) < 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean samemonth(String month, String date) {
        String[] m = month.split("-");
        String[] d = date.split("-");
        return m.length >= 2 && d.length >= 2 && Integer.parseInt(m[0]) == Integer.parseInt(d[0]) && Integer.parseInt(m[1]) == Integer.parseInt(d[1]);
    }

    /** A bracket value "MIN-MAX" (years, both included). */
    private static boolean inBracket(String bracket, int age) {
        String[] range = bracket.split("-");
        return age >= 0 && range.length == 2 && age >= Integer.parseInt(range[0]) && age <= Integer.parseInt(range[1]);
    }

    private JsonObject patient(Account account, String teamid, String patientid) {
        JsonObject patient = patientOrShared(account, teamid, patientid);
        if (patient == null) {
            throw new Fail("2101", "患者不存在");
        }
        return patient;
    }

    /** The doctor's own patient, or for a team's plan (teamid) one that a member shared with the team; null if none. */
    private JsonObject patientOrShared(Account account, String teamid, String patientid) {
        JsonObject patient = patientOrNull(account, patientid);
        return patient != null || teamid == null || teamid.isEmpty() ? patient : PatientActions.sharedPatient(server, teamid, patientid);
    }

    private static JsonObject patientOrNull(Account account, String patientid) {
        for (JsonObject patient : account.list("patients")) {
            if (str(patient, "patientid").equals(patientid) || str(patient, "relaid").equals(patientid)) {
                return patient;
            }
        }
        return null;
    }

    /** Years, from the birthday (or the digits of age); -1 when unknown. */
    static int age(JsonObject patient) {
        String birthday = str(patient, "birthday");
        if (birthday.matches("\\d{4}-.*")) {
            return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
        }
        String digits = str(patient, "age").replaceAll("\\D", "");
        return digits.isEmpty() ? -1 : Integer.parseInt(digits);
    }

    static String sex(JsonObject patient) {
        return "1".equals(str(patient, "gender")) ? "男" : "2".equals(str(patient, "gender")) ? "女" : "";
    }

    private static Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (java.text.ParseException e) {
            throw new Fail("3010", "请选择随访开始时间");
        }
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
