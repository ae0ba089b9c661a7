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
 * Part of the backend stand-in (see BackendServer): a consultation of ConsultationActions as its
 * message list, flow and discussion screens see it. Its service is consultationentrust while the
 * host organizes it (status for the caller: 1 invited, 2 host, 3 answered), consultationgroup for a
 * team's and consultation once the list is confirmed (going on: 2 and 1); a patient's open request
 * keeps its own service, status 1. Its discussion is the IM group "consultation" + its id, whose
 * members (the host and the doctors who accepted) the IM server asks for (TeamActions' im/groupmembers).
 * dconclusionone gives the consultation, dconsultationmember its members (the patient, the host and
 * the doctors who accepted); every consultation message row carries it as "consultationitem".
 */
class ConsultationFlowActions {

    static void register(BackendServer server) {
        server.on("v1/consultation", "dconclusionone", call -> item(find(server, call), call.account()));
        server.on("v1/consultation", "dconsultationmember", call -> members(find(server, call)));
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    private static JsonObject entry(JsonObject consultation, Account doctor) {
        for (JsonElement entry : consultation.getAsJsonArray("doctors")) {
            if (text(entry.getAsJsonObject(), "doctorid").equals(doctor.userid)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    /** A consultation the caller takes part in. */
    private static JsonObject find(BackendServer server, Call call) {
        Account me = call.account();
        for (JsonObject consultation : ConsultationActions.OF.get(server).consultations) {
            if (text(consultation, "servicedetailid").equals(call.str("servicedetailid")) && entry(consultation, me) != null) {
                return consultation;
            }
        }
        throw new Fail("2201", "会诊不存在");
    }

    static JsonObject item(JsonObject consultation, Account me) {
        String id = text(consultation, "servicedetailid");
        String service;
        int status;
        if (consultation.has("request")) {
            service = text(consultation, "servicename");
            status = 1;
        } else if (consultation.get("confirmed").getAsBoolean()) {
            service = consultation.has("teamid") ? "consultationgroup" : "consultation";
            status = consultation.has("teamid") ? 2 : 1;
        } else {
            JsonObject entry = entry(consultation, me);
            service = "consultationentrust";
            status = me.userid.equals(text(consultation, "hostuserid")) ? 2
                    : entry != null && entry.get("status").getAsInt() == 0 ? 1 : 3;
        }
        JsonObject item = new JsonObject();
        item.addProperty("servicedetailid", Integer.parseInt(id));
        item.add("patientname", consultation.get("patientname"));
        item.addProperty("groupid", "consultation" + id);
        item.addProperty("hostuserid", text(consultation, "hostuserid"));
        item.addProperty("servicename", service);
        item.addProperty("status", status);
        item.addProperty("chattitle", text(consultation, "patientname") + "的会诊");
        return item;
    }

    /** The members of the consultation's discussion (an IM group): the host and the doctors who accepted. */
    static List<String> discussionMembers(BackendServer server, String servicedetailid) {
        List<String> members = new ArrayList<>();
        for (JsonObject consultation : ConsultationActions.OF.get(server).consultations) {
            if (text(consultation, "servicedetailid").equals(servicedetailid)) {
                for (JsonElement element : consultation.getAsJsonArray("doctors")) {
                    JsonObject entry = element.getAsJsonObject();
                    if ("1".equals(text(entry, "ishost")) || entry.get("status").getAsInt() == 1) {
                        members.add(text(entry, "doctorid"));
                    }
                }
            }
        }
        return members;
    }

    /** ConsultationMember: the patient, then the host and the doctors who accepted. */
    private static JsonObject members(JsonObject consultation) {
        JsonObject patient = new JsonObject();
        patient.add("patientname", consultation.get("patientname"));
        JsonArray doctors = new JsonArray();
        for (JsonElement element : consultation.getAsJsonArray("doctors")) {
            JsonObject entry = element.getAsJsonObject();
            boolean host = "1".equals(text(entry, "ishost"));
            if (host || entry.get("status").getAsInt() == 1) {
                JsonObject doctor = new JsonObject();
                doctor.add("doctorid", entry.get("doctorid"));
                doctor.addProperty("doctorname", text(entry, "name"));
                doctor.addProperty("headphoto", text(entry, "headphoto"));
                doctor.addProperty("hospname", text(entry, "hospname"));
                doctor.addProperty("titlename", text(entry, "title"));
                doctor.addProperty("subdeptname", text(entry, "deptname"));
                doctor.addProperty("ishost", host ? 1 : 0);
                doctors.add(doctor);
            }
        }
        JsonObject members = new JsonObject();
        members.add("patient", patient);
        members.add("doctors", doctors);
        return members;
    }
}
