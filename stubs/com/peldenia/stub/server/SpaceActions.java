/*
 * Answers the doctor app's own-space requests by reading and changing per-account JSON lists:
 * register builds one instance, loads space-data.json from the folder of the stub.data path
 * (DATA_FILE by default), and binds each action name to a handler on the BackendServer. Whenever
 * an account's service list is empty, it is filled from the data file's catalogue. When the
 * account has neither orders nor settlements, orders() copies the file's purchases into orders;
 * this also records each buyer as a patient, groups status-4 orders into one settlement, and lists
 * status-0 and status-1 orders as services in progress. Settlement, history, review and detail
 * replies are computed from those stored orders, which handlers reach through orders(), so the
 * first read fills them. Lists are paged either by page(), newest time first, or by startpageno
 * and num.
 */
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
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer): the doctor's own space. Services and their
 * prices, switches and time plans; orders, consultation history and phone orders; settlement,
 * income and bank cards; work schedule, feedback, clinic page and reviews.
 * A doctor's orders come from the services patients bought: space-data.json beside this file
 * holds those purchases (and the banks, diseases and the service catalogue); they are given to
 * each account when it first logs in (those not finished also start a service in
 * Account.list("services")). Settlement is a plain stand-in for the payment
 * side: it sums what the stored orders earned and pays nothing out.
 */
class SpaceActions {
    private static final String DATA_FILE = "stubs/com/peldenia/stub/server/space-data.json";
    private static final long DAY_MS = 24L * 3600 * 1000;

    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();
    private final BackendServer server;
    private final JsonObject data;

    private SpaceActions(BackendServer server) {
        this.server = server;
        Path beside = Paths.get(System.getProperty("stub.data", DATA_FILE)).resolveSibling("space-data.json");
        try (Reader reader = new InputStreamReader(Files.newInputStream(beside), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("space data not found: " + e.getMessage(), e);
        }
    }

    static void register(BackendServer server) {
        final SpaceActions s = new SpaceActions(server);
        server.space = s;
        // services
        server.on("v2/duser", "serviceprodctlistv3", call -> s.services(call.account()));
        server.on("v1/duser", "serviceproductopen", s::openService);
        server.on("v1/duser", "serviceproductmodifynew", s::modifyService);
        server.on("v1/duser", "servicefreeclinicsetting", s::freeClinic);
        // the phone screens send price "0" (未设置) when switching on before a price is chosen
        server.on("v1/duser", "serviceReservationCallOpen", call -> s.setService(call, s.checkPrice(s.service(call.account(), "reservationCall", null), s.chosenPrice(call)), "isopen", "servicedesc", "price", "onlinetime"));
        // its screen sends the 服务介绍 it reads back as servicedesc under onlinetime
        server.on("v1/duser", "saverlphone", call -> {
            JsonObject service = s.checkPrice(s.service(call.account(), "rlphone", call.str("sid")), s.chosenPrice(call));
            service.addProperty("servicedesc", call.str("onlinetime"));
            return s.setService(call, service, "isopen", "price");
        });
        server.on("v1/duser", "serviceproductschedulelist", s::scheduleByDate);
        server.on("v1/duser", "serviceproductschedulelistRepeat", call -> s.weekPlan(s.service(call.account(), null, call.str("sid"))));
        server.on("v1/clinic", "openclinicservice", s::openClinic);
        server.on("v1/duser", "workschedulelist", call -> call.account().list("workschedule"));
        server.on("v1/duser", "workscheduleadd", s::saveWorkSchedule);
        server.on("v1/consultation", "dconsultationserviceinfo", s::consultationInfo);
        server.on("v1/consultation", "dpricelist", call -> s.data.getAsJsonObject("consultationprices").get("1".equals(call.str("type")) ? "1" : "0"));
        server.on("v1/consultation", "dsaveconsultationservice", s::saveConsultation);
        server.on("v1/consultation", "searchdisease", s::searchDisease);
        // my page and reviews
        server.on("v1/duser", "mydoctorinformation", call -> s.brief(call.account()));
        server.on("v1/duser", "myserviceproduct", call -> s.openServices(s.doctor(call.str("rid"), call.account())));
        server.on("v1/duser", "mypatientevaluation", call -> s.evaluation(s.doctor(call.str("rid"), call.account()), call));
        server.on("v3/duser", "doctorbaseinfobyuserid", call -> s.clinic(s.doctor(call.str("doctoruserid"), call.account())));
        server.on("v3/duser", "doctorbasemessage", call -> s.clinic(s.doctor(call.str("doctorid"), call.account())));
        server.on("v3/duser", "comments", call -> s.page(s.reviews(s.doctor(call.str("doctorid"), call.account())), call));
        // orders and history
        server.on("v1/order", "dorderlistv1", call -> s.orderPage(call, "0", "1"));
        server.on("v1/order", "drebateorderlistv1", call -> s.orderPage(call, "3"));
        server.on("v1/order", "dcompletedorderlistv1", call -> s.orderPage(call, "2", "4"));
        server.on("v1/order", "dorderdetaillist", call -> s.orderDetail(s.order(call.account(), call.str("rid"))));
        server.on("v1/order", "getreservationcalldetail", call -> s.phoneDetail(s.order(call.account(), call.str("orderid"))));
        server.on("v1/order", "getrlphonedetail", call -> s.phoneDetail(s.order(call.account(), call.str("orderid"))));
        server.on("v1/order", "rlphoneservicedetail", call -> s.rlphoneDetail(s.order(call.account(), call.str("orderid"))));
        server.on("v1/service", "onlineclinichistorylist", call -> s.history(call, "onlineclinic"));
        server.on("v1/service", "dspecialtyhistorylist", call -> s.history(call, "specialty"));
        server.on("v1/service", "dphonehistorylist", call -> s.history(call, "phone", "rlphone", "reservationCall"));
        server.on("v1/service", "dteamhistorylist", call -> s.history(call, "team:" + call.str("teamid")));
        // settlement and bank cards
        server.on("v1/order", "dunsettledamtv2", s::monthSettlement);
        server.on("v1/order", "dunsettledamt", s::unsettled);
        server.on("v1/order", "dsettledlistnew", call -> s.page(s.settlements(call.account()), call));
        server.on("v1/order", "dsettleddetaillist", s::settlementDetail);
        server.on("v1/tool", "getbankinfos", call -> s.data.get("banks"));
        server.on("v1/duser", "accountlist", call -> call.account().list("bankcards"));
        server.on("v1/duser", "accountadd", s::addBankCard);
        // feedback
        server.on("v1/issue", "dfeedback", s::feedback);
        // in-person appointments (made in the patients' screens) whose day has passed
        server.on("v1/reserve", "expirereservationlist", s::expiredReservations);
        // my card's QR code (the WeChat-side server: a temporary QR ticket, reply in "data")
        server.onPage("weixin/lelewx/ptqr/doctor/qrcodetemp", s::cardQrcode);
    }

    /**
     * A temporary QR code for the logged-in doctor's card: a ticket for WeChat's QR image service and
     * the text it encodes, the doctor's link that the scan screen's lookup (qrcodeparam) resolves.
     */
    private String cardQrcode(Map<String, String> query) {
        JsonObject reply = new JsonObject();
        Account doctor = server.tokens.get(query.get("token"));
        if (doctor == null) {
            reply.addProperty("code", "001");
            reply.addProperty("msg", "请重新登录");
            return reply.toString();
        }
        JsonObject qrcode = new JsonObject();
        qrcode.addProperty("ticket", java.util.UUID.randomUUID().toString().replace("-", ""));
        qrcode.addProperty("expire_seconds", 2592000);
        qrcode.addProperty("url", "https://m.sample.example/doctor?doctorUserId=" + doctor.userid);
        doctor.list("qrcodes").add(qrcode);
        reply.addProperty("code", "000");
        reply.add("data", qrcode);
        return reply.toString();
    }

    // ---- services

    /** The doctor's services, from the catalogue the first time. */
    private List<JsonObject> services(Account account) {
        List<JsonObject> services = account.list("serviceproducts");
        if (services.isEmpty()) {
            for (JsonElement element : data.getAsJsonArray("services")) {
                JsonObject service = element.getAsJsonObject().deepCopy();
                service.addProperty("sid", server.nextId("s"));
                service.addProperty("rid", service.get("sid").getAsString());
                service.addProperty("isopen", "0");
                services.add(service);
            }
        }
        return services;
    }

    /** By sid, else by code. */
    private JsonObject service(Account account, String code, String sid) {
        for (JsonObject service : services(account)) {
            if (sid != null ? sid.equals(str(service, "sid")) : str(service, "code").equals(code)) {
                return service;
            }
        }
        throw new Fail("3001", "服务不存在");
    }

    private Object setService(Call call, JsonObject service, String... fields) {
        for (String field : fields) {
            if (call.str(field) != null) {
                service.addProperty(field, call.str(field));
            }
        }
        return new JsonObject();
    }

    /** The price sent, unless it is "0" (not set). */
    private String chosenPrice(Call call) {
        return "0".equals(call.str("price")) ? null : call.str("price");
    }

    /** A price must be within the service's range when it has one; returns the service. */
    private JsonObject checkPrice(JsonObject service, String price) {
        if (price == null || !service.has("sprice")) {
            return service;
        }
        BigDecimal value = new BigDecimal(price);
        if (value.compareTo(new BigDecimal(str(service, "sprice"))) < 0 || value.compareTo(new BigDecimal(str(service, "eprice"))) > 0) {
            throw new Fail("3002", "价格需在" + str(service, "sprice") + "到" + str(service, "eprice") + "元之间");
        }
        return service;
    }

    private Object openService(Call call) {
        JsonObject service = service(call.account(), call.str("code"), call.str("sid"));
        setService(call, service, "isopen");
        JsonObject open = new JsonObject();
        open.add("sid", service.get("sid"));
        open.addProperty("price", str(service, "price"));
        open.addProperty("limitnum", str(service, "limitnum"));
        return open;
    }

    private Object modifyService(Call call) {
        JsonObject service = service(call.account(), null, call.str("sid"));
        checkPrice(service, call.str("price"));
        return setService(call, service, "price", "limitnum");
    }

    private Object freeClinic(Call call) {
        JsonObject service = call.str("sid") != null ? service(call.account(), null, call.str("sid")) : service(call.account(), "freeservice", null);
        setService(call, service, "isopen", "limitnum", "startdate", "enddate");
        if (call.params.has("enddate") && call.str("enddate") == null) { // 不限日期 is sent as an empty end date: it clears the stored one
            service.remove("enddate");
        }
        for (String date : new String[]{"startdate", "enddate"}) { // the setting screen reads them as epoch milliseconds
            if (str(service, date).matches("\\d{4}-\\d{2}-\\d{2}")) {
                service.addProperty(date, String.valueOf(LocalDate.parse(str(service, date)).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
            }
        }
        return openService(call);
    }

    /** Service mode (my status) for one of space-data.json's durations: kept on the profile; the doctor's patients are told (logged). */
    private Object openClinic(Call call) {
        for (JsonElement element : data.getAsJsonArray("clinicdurations")) {
            JsonObject duration = element.getAsJsonObject();
            if (str(duration, "type").equals(call.str("type"))) {
                JsonObject status = new JsonObject();
                status.addProperty("isinservice", "1");
                status.add("type", duration.get("type"));
                status.add("duration", duration.get("duration"));
                status.addProperty("endtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                        .format(new Date(System.currentTimeMillis() + duration.get("hours").getAsLong() * 3600 * 1000)));
                call.account().profile.add("clinicservice", status);
                System.out.println("service mode: doctor " + call.account().phone + " is in service for " + str(duration, "duration")
                        + ", told " + call.account().list("patients").size() + " patients");
                return new JsonObject();
            }
        }
        throw new Fail("3040", "请选择服务时长");
    }

    /** The phone service's weekly plan: days 1 to 7 with their times (none until the app saves a plan). */
    private JsonElement weekPlan(JsonObject service) {
        if (service.has("plan")) {
            return service.get("plan");
        }
        JsonArray week = new JsonArray();
        for (int day = 1; day <= 7; day++) {
            JsonObject times = new JsonObject();
            times.addProperty("day", String.valueOf(day));
            times.add("times", new JsonArray());
            week.add(times);
        }
        return week;
    }

    /** The phone service's slots for the coming seven days; a slot booked by an order has status 1. */
    private Object scheduleByDate(Call call) {
        Account account = call.account();
        JsonObject phone = service(account, "phone", null);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        JsonArray days = new JsonArray();
        try {
            long start = clock.parse(str(phone, "starttime")).getTime();
            long end = clock.parse(str(phone, "endtime")).getTime();
            long step = (long) (Double.parseDouble(str(phone, "interval")) * 60000);
            for (int i = 0; i < 7; i++) {
                String date = day.format(new Date(System.currentTimeMillis() + i * DAY_MS));
                JsonArray values = new JsonArray();
                for (long t = start; t < end; t += step) {
                    String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(t));
                    JsonObject value = new JsonObject();
                    value.addProperty("id", date + " " + time);
                    value.addProperty("time", time);
                    value.addProperty("status", booked(account, date, time) ? "1" : "0");
                    values.add(value);
                }
                JsonObject schedule = new JsonObject();
                schedule.addProperty("date", date);
                schedule.add("value", values);
                days.add(schedule);
            }
        } catch (java.text.ParseException e) {
            throw new Fail("3003", "服务时间设置有误");
        }
        JsonObject reply = new JsonObject();
        reply.add("data", days);
        return reply;
    }

    private boolean booked(Account account, String date, String time) {
        for (JsonObject order : orders(account)) {
            if (str(order, "orderdate").startsWith(date) && str(order, "calltime").startsWith(time)) {
                return true;
            }
        }
        return false;
    }

    private Object saveWorkSchedule(Call call) {
        List<JsonObject> schedule = call.account().list("workschedule");
        schedule.clear();
        JsonElement items = call.params.get("data");
        if (items != null && items.isJsonArray()) {
            for (JsonElement item : items.getAsJsonArray()) {
                schedule.add(item.getAsJsonObject());
            }
        }
        return new JsonObject();
    }

    private Object consultationInfo(Call call) {
        JsonObject service = service(call.account(), "consultation", null);
        JsonObject info = new JsonObject();
        info.addProperty("isopen", str(service, "isopen"));
        info.addProperty("price", str(service, "price"));
        info.addProperty("openentrust", str(service, "openentrust"));
        info.addProperty("entrustprice", str(service, "entrustprice"));
        info.add("diseases", service.has("diseases") ? service.get("diseases") : new JsonArray());
        return info;
    }

    /** isopen comes as 1 open / 2 closed; diseases as ids. */
    private Object saveConsultation(Call call) {
        JsonObject service = service(call.account(), "consultation", null);
        boolean open = "1".equals(call.str("isopen"));
        JsonArray diseases = new JsonArray();
        JsonElement ids = call.params.get("diseases");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                diseases.add(disease(id.getAsString()));
            }
        }
        if (open && (diseases.size() == 0 || call.str("price") == null)) {
            throw new Fail("3004", "请选择擅长的疾病并设置会诊价格");
        }
        service.addProperty("isopen", open ? "1" : "0");
        service.add("diseases", diseases);
        setService(call, service, "price", "entrustprice");
        service.addProperty("openentrust", "1".equals(call.str("openentrust")) ? "1" : "0");
        return new JsonObject();
    }

    private JsonObject disease(String id) {
        for (JsonElement element : data.getAsJsonArray("diseases")) {
            if (str(element.getAsJsonObject(), "id").equals(id)) {
                JsonObject disease = new JsonObject();
                disease.add("id", element.getAsJsonObject().get("id"));
                disease.add("name", element.getAsJsonObject().get("name"));
                return disease;
            }
        }
        throw new Fail("3005", "疾病不存在");
    }

    /** Diseases whose name or pinyin initials contain the text, at most pagesize. */
    private Object searchDisease(Call call) {
        String text = String.valueOf(call.str("code")).toLowerCase(Locale.ROOT);
        int max = num(call, "pagesize", 5);
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("diseases")) {
            JsonObject disease = element.getAsJsonObject();
            if (found.size() < max && (str(disease, "name").contains(text) || str(disease, "code").contains(text))) {
                found.add(disease(str(disease, "id")));
            }
        }
        return found;
    }

    // ---- my page and reviews

    /** The doctor by userid, platform number or profile rid; none given: the caller. */
    private Account doctor(String id, Account caller) {
        if (id == null || id.isEmpty()) {
            return caller;
        }
        for (Account account : server.accounts.values()) {
            if (id.equals(account.userid) || id.equals(str(account.profile, "doctornumber")) || id.equals(str(account.profile, "rid"))) {
                return account;
            }
        }
        throw new Fail("2040", "该医生不存在");
    }

    private JsonObject brief(Account account) {
        JsonObject p = account.profile;
        JsonObject brief = new JsonObject();
        brief.addProperty("doctorname", str(p, "name"));
        brief.addProperty("doctorphoto", str(p, "photo"));
        brief.addProperty("title", str(p, "titlename"));
        brief.addProperty("hospital", str(p, "hospname"));
        brief.addProperty("dept", str(p, "departname"));
        brief.addProperty("goodat", str(p, "goodat"));
        brief.addProperty("patientnum", String.valueOf(account.list("patients").size()));
        brief.addProperty("platformno", str(p, "doctornumber"));
        return brief;
    }

    private List<JsonObject> openServices(Account account) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject service : services(account)) {
            if ("1".equals(str(service, "isopen"))) {
                JsonObject product = new JsonObject();
                for (String field : new String[]{"code", "name", "description", "price", "isopen"}) {
                    product.addProperty(field, str(service, field));
                }
                open.add(product);
            }
        }
        return open;
    }

    /** Reviews left on the doctor's orders, newest first: patient (name), content, score, date, time. */
    private List<JsonObject> reviews(Account account) {
        List<JsonObject> reviews = new ArrayList<>();
        for (JsonObject order : orders(account)) {
            if (!str(order, "score").isEmpty()) {
                JsonObject review = new JsonObject();
                review.addProperty("patient", str(order, "patientname"));
                review.addProperty("content", str(order, "comment"));
                review.addProperty("score", str(order, "score"));
                review.addProperty("date", str(order, "orderdate").substring(0, 10));
                review.addProperty("time", str(order, "orderdate"));
                reviews.add(review);
            }
        }
        return reviews;
    }

    /** Share of reviews scoring 4 or 5, in percent. */
    private String percent(List<JsonObject> reviews) {
        int good = 0;
        for (JsonObject review : reviews) {
            good += Integer.parseInt(str(review, "score")) >= 4 ? 1 : 0;
        }
        return reviews.isEmpty() ? "0" : String.valueOf(good * 100 / reviews.size());
    }

    private Object evaluation(Account account, Call call) {
        List<JsonObject> reviews = reviews(account);
        JsonObject evaluation = new JsonObject();
        evaluation.addProperty("percent", percent(reviews));
        JsonArray data = new JsonArray();
        for (JsonObject review : page(reviews, call)) {
            // here the date goes as milliseconds
            JsonObject item = review.deepCopy();
            item.addProperty("date", String.valueOf(millis(str(review, "time"))));
            data.add(item);
        }
        evaluation.add("data", data);
        return evaluation;
    }

    private Object clinic(Account account) {
        List<JsonObject> reviews = reviews(account); // first: his orders make their buyers his patients, which the brief counts
        JsonObject brief = brief(account);
        JsonObject clinic = new JsonObject();
        clinic.addProperty("rid", account.userid);
        clinic.add("name", brief.get("doctorname"));
        clinic.add("photo", brief.get("doctorphoto"));
        clinic.add("title", brief.get("title"));
        clinic.add("hospital", brief.get("hospital"));
        clinic.add("dept", brief.get("dept"));
        clinic.add("goodat", brief.get("goodat"));
        clinic.add("patientnum", brief.get("patientnum"));
        clinic.addProperty("info", str(account.profile, "intro"));
        clinic.addProperty("servicecount", String.valueOf(orders(account).size()));
        double sum = 0;
        for (JsonObject review : reviews) {
            sum += Double.parseDouble(str(review, "score"));
        }
        clinic.addProperty("score", reviews.isEmpty() ? "5.0" : String.format(Locale.US, "%.1f", sum / reviews.size()));
        clinic.add("services", GSON.toJsonTree(openServices(account)));
        JsonObject comment = new JsonObject();
        comment.addProperty("percent", percent(reviews));
        comment.addProperty("commentnum", String.valueOf(reviews.size()));
        comment.add("comments", GSON.toJsonTree(reviews.subList(0, Math.min(3, reviews.size()))));
        clinic.add("comment", comment);
        return clinic;
    }

    // ---- orders

    /** The doctor's orders, newest first: the purchases patients made, given to the account once (at its first login). */
    List<JsonObject> orders(Account account) {
        List<JsonObject> orders = account.list("orders");
        if (orders.isEmpty() && account.list("settlements").isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            JsonObject settlement = null;
            for (JsonElement element : data.getAsJsonArray("purchases")) {
                JsonObject purchase = element.getAsJsonObject();
                JsonObject service = service(account, str(purchase, "code"), null);
                JsonObject order = purchase.deepCopy();
                order.remove("daysago");
                order.remove("code");
                order.addProperty("rid", server.nextId("o"));
                order.addProperty("orderno", "NO" + account.userid + order.get("rid").getAsString());
                server.patients.patientOf(account, str(order, "patientid")); // who bought it is his patient (reference-data.json's patient users)
                order.addProperty("catalogcode", str(service, "code"));
                order.addProperty("servicename", str(service, "name"));
                order.addProperty("orderdate", format.format(new Date(System.currentTimeMillis() - purchase.get("daysago").getAsInt() * DAY_MS)));
                if ("4".equals(str(order, "orderstatus"))) {
                    if (settlement == null) {
                        settlement = new JsonObject();
                        settlement.addProperty("rid", server.nextId("st"));
                        settlement.addProperty("time", format.format(new Date(System.currentTimeMillis() - 7 * DAY_MS)));
                        settlement.add("orders", new JsonArray());
                        account.list("settlements").add(settlement);
                    }
                    settlement.getAsJsonArray("orders").add(order.get("rid"));
                }
                orders.add(order);
                if ("0".equals(str(order, "orderstatus")) || "1".equals(str(order, "orderstatus"))) {
                    account.list("services").add(serviceOf(order));
                }
            }
        }
        return orders;
    }

    /** An order not yet finished is also a service in progress (Account.list("services"), as the home and chat screens list them). */
    private JsonObject serviceOf(JsonObject order) {
        JsonObject service = new JsonObject();
        service.add("servicedetailid", order.get("rid"));
        service.add("orderid", order.get("rid"));
        service.add("serviceorderid", order.get("rid"));
        service.add("orderno", order.get("orderno"));
        service.add("catalogcode", order.get("catalogcode"));
        service.add("code", order.get("catalogcode"));
        service.add("agentid", order.get("patientid"));
        for (String field : new String[]{"patientid", "patientname", "patientage", "patientsex", "price", "orderstatus"}) {
            service.addProperty(field, str(order, field));
        }
        service.addProperty("patientphoto", "");
        // a reserved call's day and time; a real-time call's minutes talked
        if ("reservationCall".equals(str(order, "catalogcode"))) {
            service.addProperty("reservationtime", reservationTime(order));
        } else {
            service.addProperty("talktime", str(order, "calltime"));
        }
        service.add("date", order.get("orderdate"));
        service.add("starttime", order.get("orderdate"));
        service.addProperty("status", "1");
        service.addProperty("ischat", "0");
        ChatActions.offerPrescription(service);
        return service;
    }

    private JsonObject order(Account account, String rid) {
        for (JsonObject order : orders(account)) {
            if (str(order, "rid").equals(rid)) {
                return order;
            }
        }
        throw new Fail("3010", "订单不存在");
    }

    /** OrderEntity: {data: [orders in the given states]}, startpageno counting pages of num. */
    private Object orderPage(Call call, String... states) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : orders(call.account())) {
            for (String state : states) {
                if (state.equals(str(order, "orderstatus"))) {
                    found.add(order);
                }
            }
        }
        int num = num(call, "num", 10);
        int from = Math.min(found.size(), num(call, "startpageno", 0) * num);
        JsonObject page = new JsonObject();
        page.add("data", GSON.toJsonTree(found.subList(from, Math.min(found.size(), from + num))));
        return page;
    }

    /** OrderDetailEntity: the order under the detail page's names. */
    private Object orderDetail(JsonObject order) {
        JsonObject detail = new JsonObject();
        for (String field : new String[]{"orderno", "orderdate", "patientname", "servicename", "price", "score", "comment"}) {
            detail.addProperty(field, str(order, field));
        }
        detail.addProperty("servicecode", str(order, "catalogcode"));
        detail.addProperty("servicestatus", str(order, "orderstatus"));
        detail.addProperty("endtime", str(order, "endtime"));
        return detail;
    }

    private Object phoneDetail(JsonObject order) {
        JsonObject detail = new JsonObject();
        for (String field : new String[]{"patientname", "patientsex", "patientage"}) {
            detail.addProperty(field, str(order, field));
        }
        // the call's own states, as its detail reads them: 0 waiting for a time, 2 time set, 4 called
        String status = str(order, "orderstatus");
        detail.addProperty("orderstatus", "2".equals(status) || "4".equals(status) ? "4" : str(order, "calltime").isEmpty() ? "0" : "2");
        detail.addProperty("reservationtime", reservationTime(order));
        detail.addProperty("conditiondesc", str(order, "description"));
        detail.add("attaches", order.has("attaches") ? order.get("attaches") : new JsonArray());
        detail.add("phonerecords", calls(order));
        return detail;
    }

    private static String reservationTime(JsonObject order) {
        return str(order, "orderdate").substring(0, 10) + " " + str(order, "calltime");
    }

    /** The calls made for a finished phone order: one call as long as its calltime. */
    private JsonArray calls(JsonObject order) {
        JsonArray calls = new JsonArray();
        if ("2".equals(str(order, "orderstatus")) || "4".equals(str(order, "orderstatus"))) {
            JsonObject call = new JsonObject();
            call.addProperty("talktime", talkSeconds(str(order, "calltime")));
            call.addProperty("price", str(order, "price"));
            call.addProperty("doctorprice", str(order, "price"));
            try {
                // epoch milliseconds, as both phone detail screens read it
                call.addProperty("starttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(str(order, "orderdate")).getTime());
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
            calls.add(call);
        }
        return calls;
    }

    /** Whole seconds talked: calltime is a real-time call's minutes ("8") or a reserved call's slot ("10:00-10:30"). */
    private static String talkSeconds(String calltime) {
        String[] slot = calltime.split("-");
        return String.valueOf(slot.length == 2 ? java.time.Duration.between(java.time.LocalTime.parse(slot[0]), java.time.LocalTime.parse(slot[1])).getSeconds()
                : Long.parseLong(calltime) * 60);
    }

    private Object rlphoneDetail(JsonObject order) {
        JsonObject detail = new JsonObject();
        String status = str(order, "orderstatus");
        detail.addProperty("servicestatus", "2".equals(status) || "4".equals(status) ? "1" : "0");
        detail.add("serviceorderdetailid", order.get("rid"));
        detail.add("servicedetailid", order.get("rid"));
        detail.addProperty("price", str(order, "price"));
        if (!str(order, "score").isEmpty()) {
            JsonObject comments = new JsonObject();
            comments.addProperty("score", str(order, "score"));
            comments.addProperty("content", str(order, "comment"));
            comments.addProperty("iscontent", "1");
            detail.add("comments", comments);
        }
        detail.add("phonerecords", calls(order));
        return detail;
    }

    /** Finished consultations of the given kinds, as ConsultListModel. */
    private Object history(Call call, String... codes) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : orders(call.account())) {
            String status = str(order, "orderstatus");
            for (String code : codes) {
                if (code.equals(str(order, "catalogcode")) && ("2".equals(status) || "4".equals(status))) {
                    JsonObject item = new JsonObject();
                    item.add("rid", order.get("rid"));
                    item.add("orderid", order.get("rid"));
                    item.add("serviceorderid", order.get("rid"));
                    item.addProperty("agentid", call.account().userid);
                    for (String field : new String[]{"patientid", "patientname", "patientsex", "patientage", "catalogcode", "score"}) {
                        item.addProperty(field, str(order, field));
                    }
                    item.addProperty("patientphoto", "");
                    item.addProperty("iscommented", str(order, "score").isEmpty() ? "0" : "1");
                    item.addProperty("iscreatebyself", "0");
                    item.addProperty("date", str(order, "orderdate").substring(0, 10));
                    item.addProperty("time", str(order, "orderdate"));
                    found.add(item);
                }
            }
        }
        return page(found, call);
    }

    // ---- settlement

    private List<JsonObject> settlements(Account account) {
        orders(account);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject settlement : account.list("settlements")) {
            BigDecimal total = BigDecimal.ZERO;
            JsonArray rids = settlement.getAsJsonArray("orders");
            for (JsonElement rid : rids) {
                total = total.add(new BigDecimal(str(order(account, rid.getAsString()), "price")));
            }
            JsonObject item = new JsonObject();
            item.add("rid", settlement.get("rid"));
            item.addProperty("price", total.toPlainString());
            item.addProperty("acct", total.toPlainString());
            item.addProperty("acctype", "服务费");
            item.add("time", settlement.get("time"));
            item.addProperty("settledate", str(settlement, "time").substring(0, 10));
            item.addProperty("settlenum", String.valueOf(rids.size()));
            item.addProperty("accname", "服务费");
            items.add(item);
        }
        return items;
    }

    private Object settlementDetail(Call call) {
        Account account = call.account();
        for (JsonObject item : settlements(account)) {
            if (str(item, "rid").equals(call.str("rid"))) {
                JsonObject detail = new JsonObject();
                detail.add("settledate", item.get("settledate"));
                detail.add("settlenum", item.get("settlenum"));
                detail.add("price", item.get("price"));
                JsonArray details = new JsonArray();
                for (JsonObject settlement : account.list("settlements")) {
                    if (str(settlement, "rid").equals(call.str("rid"))) {
                        for (JsonElement rid : settlement.getAsJsonArray("orders")) {
                            JsonObject order = order(account, rid.getAsString());
                            JsonObject line = new JsonObject();
                            line.add("catalogcode", order.get("catalogcode"));
                            line.add("patientname", order.get("patientname"));
                            line.add("oprice", order.get("price"));
                            details.add(line);
                        }
                    }
                }
                detail.add("details", details);
                JsonArray reply = new JsonArray();
                reply.add(detail);
                return reply;
            }
        }
        throw new Fail("3011", "结算记录不存在");
    }

    /** Completed orders not yet settled. */
    private BigDecimal unsettledSum(Account account, String month) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject order : orders(account)) {
            if ("2".equals(str(order, "orderstatus")) && (month == null || str(order, "orderdate").startsWith(month))) {
                sum = sum.add(new BigDecimal(str(order, "price")));
            }
        }
        return sum;
    }

    private Object unsettled(Call call) {
        JsonObject info = new JsonObject();
        info.addProperty("unsettled", unsettledSum(call.account(), null).setScale(2).toPlainString());
        info.addProperty("settledesc", "每月15日结算上月已完成的订单");
        return info;
    }

    /** Settlement: one month's income by service (completed, unsettled orders), the first order's month, the card it goes to. */
    private Object monthSettlement(Call call) {
        Account account = call.account();
        String month = call.str("month");
        Map<String, BigDecimal> byService = new LinkedHashMap<>();
        long first = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (JsonObject order : orders(account)) {
            try {
                first = Math.min(first, format.parse(str(order, "orderdate")).getTime());
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
            if ("2".equals(str(order, "orderstatus")) && (month == null || str(order, "orderdate").startsWith(month))) {
                BigDecimal sum = byService.get(str(order, "servicename"));
                byService.put(str(order, "servicename"), (sum == null ? BigDecimal.ZERO : sum).add(new BigDecimal(str(order, "price"))));
            }
        }
        BigDecimal income = unsettledSum(account, month);
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, BigDecimal> entry : byService.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("groupname", entry.getKey());
            group.addProperty("groupprice", entry.getValue().setScale(2).toPlainString());
            group.addProperty("ratio", entry.getValue().multiply(BigDecimal.valueOf(100)).divide(income, 0, BigDecimal.ROUND_HALF_UP) + "%");
            groups.add(group);
        }
        JsonObject settlement = new JsonObject();
        settlement.addProperty("settlemonth", String.valueOf(first));
        settlement.addProperty("paysamt", income.setScale(2).toPlainString());
        settlement.addProperty("payoutamt", "0.00");
        settlement.addProperty("settledamt", income.setScale(2).toPlainString());
        settlement.addProperty("settleddesc", "");
        settlement.addProperty("settledtype", "0");
        settlement.addProperty("settletime", "");
        settlement.add("groupList", groups);
        settlement.add("deamtList", new JsonArray());
        JsonObject card = new JsonObject();
        List<JsonObject> cards = account.list("bankcards");
        if (!cards.isEmpty()) {
            card.add("name", cards.get(0).get("institution"));
            card.add("type", cards.get(0).get("type"));
            card.add("cardno", cards.get(0).get("cardno"));
        }
        settlement.add("actout", card);
        return settlement;
    }

    /** A card of a listed bank, 16 to 25 digits, not bound before; the first one, or one sent as the default, is the default and heads the list. */
    private Object addBankCard(Call call) {
        String cardno = call.str("cardno");
        String type = call.str("type");
        boolean known = false;
        for (JsonElement bank : data.getAsJsonArray("banks")) {
            known |= str(bank.getAsJsonObject(), "type").equals(type);
        }
        if (!known) {
            throw new Fail("3020", "请选择银行");
        }
        if (cardno == null || !cardno.matches("\\d{16,25}")) {
            throw new Fail("3021", "银行卡号有误");
        }
        List<JsonObject> cards = call.account().list("bankcards");
        for (JsonObject card : cards) {
            if (cardno.equals(str(card, "cardno"))) {
                throw new Fail("3023", "该银行卡已绑定");
            }
        }
        JsonObject card = new JsonObject();
        for (String field : new String[]{"type", "name", "cardno", "institution", "subbank"}) {
            card.addProperty(field, call.str(field) == null ? "" : call.str(field));
        }
        boolean isDefault = cards.isEmpty() || "1".equals(call.str("isdefault"));
        if (isDefault) {
            cards.forEach(other -> other.addProperty("isdefault", "0"));
        }
        card.addProperty("isdefault", isDefault ? "1" : "0");
        cards.add(isDefault ? 0 : cards.size(), card);
        return new JsonObject();
    }

    private Object feedback(Call call) {
        String content = call.str("content");
        if (content == null || content.trim().isEmpty()) {
            throw new Fail("3030", "请输入反馈内容");
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("content", content);
        feedback.addProperty("contactway", call.str("contactway"));
        feedback.addProperty("cellphone", call.str("cellphone"));
        feedback.addProperty("time", String.valueOf(System.currentTimeMillis()));
        call.account().list("feedback").add(feedback);
        return new JsonObject();
    }

    /** AppointmentItem: appointments before today, latest first, startpageno counting pages of num. */
    private Object expiredReservations(Call call) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        List<JsonObject> expired = new ArrayList<>();
        for (JsonObject reservation : call.account().list("reservations")) {
            if (str(reservation, "reservedate").compareTo(today) < 0) {
                expired.add(reservation);
            }
        }
        Collections.sort(expired, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "reservedate").compareTo(str(a, "reservedate"));
            }
        });
        int num = num(call, "num", 10);
        int from = Math.min(expired.size(), num(call, "startpageno", 0) * num);
        return expired.subList(from, Math.min(expired.size(), from + num));
    }

    // ---- helpers

    /**
     * Lists paged by time, newest first: target first (time -1) gives the newest num, load those
     * older than time, refresh those newer.
     */
    private List<JsonObject> page(List<JsonObject> items, Call call) {
        List<JsonObject> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "time").compareTo(str(a, "time"));
            }
        });
        String time = call.str("time");
        String target = call.str("target");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : sorted) {
            boolean take = time == null || "-1".equals(time) || "first".equals(target)
                    || ("load".equals(target) ? str(item, "time").compareTo(time) < 0 : str(item, "time").compareTo(time) > 0);
            if (take && found.size() < num(call, "num", num(call, "pagesize", 20))) {
                found.add(item);
            }
        }
        return found;
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int num(Call call, String name, int otherwise) {
        String value = call.str(name);
        return value == null || !value.matches("\\d+") ? otherwise : Integer.parseInt(value);
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
