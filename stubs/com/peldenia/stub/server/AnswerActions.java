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
 * Part of the backend stand-in (see BackendServer): quick-ask orders. The questions are patients'
 * requests the server holds (reference "guidances", shared with HomeActions); taking one assigns
 * it to the doctor (doctorid), makes its patient (a patient user) his patient and starts a service in his
 * Account.list("services"); a second doctor can't take it (2059), nor can the same doctor twice (2058).
 */
class AnswerActions {
    private final BackendServer server;
    /** "doctor name took patient's question" lines for the tips marquee, newest first. */
    private final List<JsonObject> done = new ArrayList<>();

    private AnswerActions(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        final AnswerActions a = new AnswerActions(server);
        server.on("v1/duser", "checkSogouOrderStatus", call -> {
            a.open(call.account(), a.order(call.str("servicedetailid")));
            return new JsonObject();
        });
        server.on("v1/duser", "guidanceorders", a::take);
        server.on("v1/duser", "sogouOrder", a::take);
        server.on("v1/duser", "dteamadvisoryaccept", a::take);
        server.on("v1/duser", "guidancelistdone", call -> a.done);
        server.on("v2/duser", "guidancelist", a::questions);
    }

    private JsonArray guidances() {
        return server.reference.has("guidances") ? server.reference.getAsJsonArray("guidances") : new JsonArray();
    }

    /** The question with this service id (or order id). */
    private JsonObject order(String id) {
        for (JsonElement item : guidances()) {
            JsonObject order = item.getAsJsonObject();
            if (id != null && (id.equals(str(order, "serviceDetailId")) || id.equals(str(order, "orderDetailId")))) {
                return order;
            }
        }
        throw new Fail("1102", "订单不存在");
    }

    /** Refuses an order already taken. */
    private void open(Account account, JsonObject order) {
        if (!str(order, "doctorid").isEmpty()) {
            if (account.userid.equals(str(order, "doctorid"))) {
                throw new Fail("2058", "订单已被自己接单");
            }
            throw new Fail("2059", "订单已被他人接单");
        }
    }

    private Object take(Call call) {
        Account account = call.account();
        JsonObject order = order(call.str("servicedetailid", "rid"));
        open(account, order);
        // a team order reads status "1" while open (GrabOrdersAdapter), the others "0"
        order.addProperty("status", "teamservice".equals(str(order, "serviceCatalogCode")) ? "2" : "1");
        order.addProperty("doctorid", account.userid);
        JsonObject service = new JsonObject();
        service.addProperty("servicedetailid", str(order, "serviceDetailId"));
        service.addProperty("orderid", str(order, "orderDetailId"));
        service.addProperty("orderno", str(order, "orderDetailId"));
        service.addProperty("catalogcode", str(order, "serviceCatalogCode"));
        service.addProperty("code", str(order, "serviceCatalogCode"));
        service.addProperty("agentid", str(order, "userId"));
        service.addProperty("patientid", str(order, "patientId"));
        service.addProperty("patientname", str(order, "patientName"));
        service.addProperty("patientage", str(order, "patientAge"));
        service.addProperty("patientsex", str(order, "patientSex"));
        service.addProperty("patientphoto", str(order, "userHead"));
        service.addProperty("price", str(order, "price"));
        service.addProperty("date", str(order, "time"));
        service.addProperty("status", "1");
        service.addProperty("ischat", "0");
        ChatActions.offerPrescription(service);
        server.patients.patientOf(account, str(order, "patientId"));
        account.list("services").add(service);
        JsonObject line = new JsonObject();
        String name = account.profile.has("name") ? account.profile.get("name").getAsString() : "医生";
        line.addProperty("discription", name + " 接了 " + str(order, "patientName") + " 的提问");
        done.add(0, line);
        return new JsonObject();
    }

    /** Open questions in the older quick Q&A list's shape, paged by startpageno/num. */
    private Object questions(Call call) {
        call.account();
        List<JsonObject> open = new ArrayList<>();
        for (JsonElement item : guidances()) {
            JsonObject order = item.getAsJsonObject();
            if (str(order, "doctorid").isEmpty()) {
                JsonObject q = new JsonObject();
                q.addProperty("rid", str(order, "orderDetailId"));
                q.addProperty("servicedetailid", str(order, "serviceDetailId"));
                q.addProperty("agentid", str(order, "userId"));
                q.addProperty("patientid", str(order, "patientId"));
                q.addProperty("patientname", str(order, "patientName"));
                q.addProperty("patientage", str(order, "patientAge"));
                q.addProperty("patientsex", str(order, "patientSex"));
                q.addProperty("patientphoto", str(order, "userHead"));
                q.addProperty("price", str(order, "price"));
                q.addProperty("text", str(order, "questionDesc"));
                q.addProperty("time", str(order, "time") + ":00"); // GuidanceActivity reads the seconds too
                q.add("photo", order.has("photoes") ? order.get("photoes") : new JsonArray());
                JsonObject radio = new JsonObject();
                radio.addProperty("radioname", str(order, "radioName"));
                radio.addProperty("radiolen", str(order, "radioLength"));
                q.add("radio", radio);
                open.add(q);
            }
        }
        int start = Integer.parseInt(call.str("startpageno") == null ? "0" : call.str("startpageno"));
        int num = Integer.parseInt(call.str("num") == null ? "10" : call.str("num"));
        return open.subList(Math.min(start * num, open.size()), Math.min((start + 1) * num, open.size()));
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
