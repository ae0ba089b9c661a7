package com.peldenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldenia.stub.server.BackendServer.Account;
import com.peldenia.stub.server.BackendServer.Call;
import com.peldenia.stub.server.BackendServer.Fail;

import java.util.Arrays;
import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer): a service session as the chat screen sees it
 * (the doctor's Account.list("services"), started by the areas that start a service): its detail,
 * ending it, refunding it, the patient's groups and remark after it ends, the phone assistant and
 * return-visit call, the red packet of an order, and a group member's head photo. The phone calls are only logged.
 */
class ChatActions {
    /** The services in which the doctor writes an e-prescription: the image-text consultations. */
    private static final List<String> PRESCRIBING = Arrays.asList("specialty", "guidance", "freeservice", "teamservice", "sogou", "onlineclinic");
    private static final String[][] REFUND_REASONS = {{"1", "患者要求退款"}, {"2", "问题不属于本人专业范围"}, {"3", "信息不足，无法给出建议"}};

    private final BackendServer server;

    private ChatActions(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        final ChatActions c = new ChatActions(server);
        server.on("v1/service", "dservicedetail", call -> c.service(call.account(), call.str("servicedetailid", "serviceid")));
        server.on("v1/duser", "servicefinish", c::finish);
        server.on("v1/tool", "refunreasons", call -> {
            JsonArray reasons = new JsonArray();
            for (String[] reason : REFUND_REASONS) {
                JsonObject item = new JsonObject();
                item.addProperty("rid", reason[0]);
                item.addProperty("desc", reason[1]);
                reasons.add(item);
            }
            return reasons;
        });
        server.on("v1/duser", "serviceRefund", c::refund);
        server.on("v1/duser", "patientgroupsandremark", c::groupsAndRemark);
        server.on("v1/duser", "servicefinishmanagepatient", c::managePatient);
        server.on("v1/tool", "dphoneassistant", call -> {
            JsonObject service = c.service(call.account(), call.str("servicedetailid"));
            System.out.println("phone assistant: calling doctor " + call.account().phone + ", then patient " + str(service, "patientid"));
            return new JsonObject();
        });
        server.on("v1/clinic", "backcallpatient", call -> {
            if (c.patient(call.account(), call.str("patientuserid")) == null) {
                throw new Fail("2101", "患者不存在");
            }
            System.out.println("return visit call: doctor " + call.account().phone + " to patient user " + call.str("patientuserid"));
            // the call is placed: the chat counts down while the doctor's phone rings first
            JsonObject placed = new JsonObject();
            placed.addProperty("message", "电话助手将先呼叫您的手机，接通后再为您呼叫患者，请注意接听");
            placed.addProperty("iswillcall", 1);
            return placed;
        });
        server.on("v1/tool", "getheadphoto", call -> {
            JsonObject photo = new JsonObject();
            for (Account account : server.accounts.values()) {
                if (account.userid.equals(call.str("uid")) && account.profile.has("headphoto")) {
                    photo.add("headphoto", account.profile.get("headphoto"));
                }
            }
            return photo;
        });
        server.on("v1/redpacket", "openredpacket", c::openRedPacket);
        server.on("v1/uscore", "ordersharescore", call -> {
            c.order(call.account(), call.str("orderDetailId")).addProperty("shared", "1");
            return new JsonObject();
        });
        server.on("v1/tool", "getshareredpacketinfo", call -> {
            JsonObject share = new JsonObject();
            share.addProperty("title", "我在医生端领到了红包");
            share.addProperty("content", "为患者解答问题，领取服务红包");
            share.addProperty("photo", "");
            share.addProperty("url", server.address() + "/files/pages/redpacket.html");
            return share;
        });
    }

    /** Marks a new service that offers the chat's prescription button (recipe "1"), by its catalog code. */
    static void offerPrescription(JsonObject service) {
        service.addProperty("recipe", PRESCRIBING.contains(str(service, "catalogcode")) ? "1" : "0");
    }

    /** The doctor's service with this id. */
    private JsonObject service(Account account, String servicedetailid) {
        for (JsonObject service : account.list("services")) {
            if (str(service, "servicedetailid").equals(servicedetailid)) {
                return service;
            }
        }
        throw new Fail("2201", "服务不存在");
    }

    private JsonObject order(Account account, String orderid) {
        for (JsonObject service : account.list("services")) {
            if (str(service, "orderid").equals(orderid)) {
                return service;
            }
        }
        throw new Fail("2201", "服务不存在");
    }

    /** An ended service ("finished" 1, status 2) can't be ended or refunded again. */
    private void inProgress(JsonObject service) {
        if ("1".equals(str(service, "finished"))) {
            throw new Fail("2202", "服务已结束");
        }
    }

    private Object finish(Call call) {
        JsonObject service = service(call.account(), call.str("servicedetailid"));
        inProgress(service);
        service.addProperty("finished", "1");
        service.addProperty("status", "2");
        // the order it was bought with is completed (SpaceActions' orders)
        for (JsonObject order : call.account().list("orders")) {
            if (str(order, "rid").equals(str(service, "orderid"))) {
                order.addProperty("orderstatus", "2");
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("price", str(service, "price").isEmpty() ? "0" : str(service, "price"));
        return result;
    }

    private Object refund(Call call) {
        JsonObject service = order(call.account(), call.str("orderid"));
        inProgress(service);
        String desc = call.str("reasondesc");
        if (desc == null) {
            throw new Fail("2203", "请选择退单原因");
        }
        service.addProperty("finished", "1");
        service.addProperty("status", "3");
        service.addProperty("refundreason", desc);
        return new JsonObject();
    }

    /** The patient's relation (if he is the doctor's patient), its remark and groups. */
    private Object groupsAndRemark(Call call) {
        JsonObject patient = patient(call.account(), call.str("patientid"));
        JsonObject result = new JsonObject();
        result.addProperty("relaid", patient == null ? "" : str(patient, "relaid"));
        result.addProperty("remark", patient == null ? "" : str(patient, "remark"));
        JsonArray groups = new JsonArray();
        if (patient != null && patient.has("groups")) {
            groups = patient.getAsJsonArray("groups");
        }
        result.add("groups", groups);
        return result;
    }

    private Object managePatient(Call call) {
        JsonObject service = service(call.account(), call.str("servicedetailid"));
        service.addProperty("score", call.str("score") == null ? "" : call.str("score"));
        JsonObject patient = patient(call.account(), str(service, "patientid"));
        if (patient != null) {
            patient.addProperty("remark", call.str("remark") == null ? "" : call.str("remark"));
        }
        return new JsonObject();
    }

    private JsonObject patient(Account account, String patientid) {
        for (JsonObject patient : account.list("patients")) {
            if (str(patient, "patientid").equals(patientid)) {
                return patient;
            }
        }
        return null;
    }

    /** A red packet opens once per order; its amount is the server's (1-5 yuan, by order). */
    private Object openRedPacket(Call call) {
        JsonObject service = order(call.account(), call.str("orderDetailId"));
        if (!service.has("redpacket")) {
            service.addProperty("redpacket", String.valueOf(1 + Math.abs(str(service, "orderid").hashCode()) % 5));
        }
        JsonObject price = new JsonObject();
        price.add("redPacketPrice", service.get("redpacket"));
        return price;
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
