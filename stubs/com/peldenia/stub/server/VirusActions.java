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
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Part of the backend stand-in (see BackendServer): the virus tests that the test devices have
 * uploaded (virus-data.json beside this file), listed by state, opened (which locks a test to its
 * reviewer until unlockItem, or for the 120 s the app gives a reviewer) and reviewed twice:
 * checkResult stores the first review, then the second. A test device is bound to a patient card
 * (bindDevice starts the test) and its photo of the strip goes to the upload address that
 * getUploadUrl gives for the device's latest test.
 */
class VirusActions {
    private static final String DATA_FILE = "stubs/com/peldenia/stub/server/virus-data.json";
    private static final long LOCK_MS = 120 * 1000;
    private final JsonArray tests;
    /** The seeded tests' photos: one plain picture of a strip (virus-photo.jpg beside the data). */
    private final byte[] photo;

    private VirusActions() {
        Path file = Paths.get(System.getProperty("stub.virus.data", DATA_FILE));
        try (Reader reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
            tests = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("tests");
            photo = Files.readAllBytes(file.resolveSibling("virus-photo.jpg"));
        } catch (IOException e) {
            throw new IllegalStateException("virus data not found: " + e.getMessage(), e);
        }
    }

    static void register(BackendServer server) {
        VirusActions v = new VirusActions();
        for (JsonElement test : v.tests) {
            for (JsonElement image : test.getAsJsonObject().getAsJsonArray("images")) {
                server.files.put(str(image.getAsJsonObject(), "storageId"), v.photo);
            }
        }
        server.on("v1/iot", "getCheckList", v::list);
        server.on("v1/iot", "getDetectionDetailPic", call -> v.open(call, server.address() + "/files/"));
        server.on("v1/iot", "unlockItem", call -> {
            JsonObject person = v.test(call).getAsJsonObject("person");
            if (call.account().userid.equals(str(person, "lockedBy"))) {
                person.remove("lockedBy");
            }
            return null;
        });
        server.on("v1/iot", "checkResult", v::review);
        server.on("v1/iot", "bindDevice", v::bind);
        server.on("v1/iot", "getUploadUrl", call -> {
            call.account();
            JsonObject person = v.latest(call.str("deviceId"));
            JsonObject reply = new JsonObject();
            reply.addProperty("uploadUrl", server.address() + "/app/v1/iot?METHOD=uploadPic");
            reply.addProperty("sessionId", Integer.parseInt(str(person, "sessionId")));
            return reply;
        });
        // the multipart upload: description is the sessionId, file the stored photo
        server.on("v1/iot", "uploadPic", call -> {
            call.params.addProperty("sessionId", call.str("description"));
            JsonObject test = v.test(call);
            if (call.str("file") == null) {
                throw new Fail("1207", "没有检测照片");
            }
            JsonObject image = new JsonObject();
            image.addProperty("storageId", call.str("file"));
            test.getAsJsonArray("images").add(image);
            test.getAsJsonObject("person").addProperty("detectionTime", System.currentTimeMillis());
            return null;
        });
    }

    /** A new test of the patient card on the device, in the caller's hospital. */
    private Object bind(Call call) {
        call.account();
        if (call.str("deviceId") == null || call.str("patientNo") == null) {
            throw new Fail("1205", "设备或就诊卡号为空");
        }
        JsonObject person = new JsonObject();
        person.addProperty("sessionId", String.valueOf(101 + tests.size()));
        for (String key : new String[]{"hospitalId", "patientNo", "deviceId"}) {
            person.addProperty(key, call.str(key));
        }
        person.addProperty("createTime", System.currentTimeMillis());
        JsonObject test = new JsonObject();
        test.add("person", person);
        test.add("images", new JsonArray());
        tests.add(test);
        return null;
    }

    /** The device's latest test. */
    private JsonObject latest(String deviceId) {
        for (int i = tests.size() - 1; i >= 0; i--) {
            JsonObject person = tests.get(i).getAsJsonObject().getAsJsonObject("person");
            if (String.valueOf(deviceId).equals(str(person, "deviceId"))) {
                return person;
            }
        }
        throw new Fail("1206", "设备未绑定");
    }

    /** type 0: all of a hospital's tests (newest first), 1: awaiting review, 2: fully reviewed. */
    private Object list(Call call) {
        String type = call.str("type");
        String hospitalId = call.str("hospitalId");
        int size = Integer.parseInt(call.str("pageSize") == null ? "10" : call.str("pageSize"));
        int page = Integer.parseInt(call.str("pageNo") == null ? "0" : call.str("pageNo"));
        call.account();
        JsonArray matching = new JsonArray();
        for (int i = tests.size() - 1; i >= 0; i--) {
            JsonObject person = tests.get(i).getAsJsonObject().getAsJsonObject("person");
            boolean reviewed = str(person, "reCheckResult") != null;
            if ((hospitalId == null || hospitalId.equals(str(person, "hospitalId")))
                    && ("1".equals(type) ? !reviewed : !"2".equals(type) || reviewed)) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"sessionId", "name", "deviceId", "createTime", "checkResult", "reCheckResult"}) {
                    if (person.has(key)) {
                        row.add(key, person.get(key));
                    }
                }
                matching.add(row);
            }
        }
        JsonArray pageRows = new JsonArray();
        for (int i = page * size; i < Math.min(matching.size(), (page + 1) * size); i++) {
            pageRows.add(matching.get(i));
        }
        return pageRows;
    }

    /**
     * The test's person and photos, as a JSON text in the reply's data; the caller holds it until
     * unlockItem or for LOCK_MS. Each photo's storageId is its full address in the file storage
     * (files), and picUrl is empty, so the address is the same whether or not a screen joins the two.
     */
    private Object open(Call call, String files) {
        JsonObject test = test(call);
        JsonObject person = unlocked(call, test.getAsJsonObject("person"));
        person.addProperty("lockedBy", call.account().userid);
        person.addProperty("lockedUntil", System.currentTimeMillis() + LOCK_MS);
        JsonObject reply = test.deepCopy();
        reply.getAsJsonObject("person").addProperty("picUrl", "");
        for (JsonElement image : reply.getAsJsonArray("images")) {
            image.getAsJsonObject().addProperty("storageId", files + str(image.getAsJsonObject(), "storageId"));
        }
        return new BackendServer.Data(reply.toString());
    }

    /** The person, unless another doctor holds the test and his time has not run out. */
    private static JsonObject unlocked(Call call, JsonObject person) {
        String lockedBy = str(person, "lockedBy");
        if (lockedBy != null && !lockedBy.equals(call.account().userid) && person.get("lockedUntil").getAsLong() > System.currentTimeMillis()) {
            throw new Fail("1201", "该结果正在被其他医生审核");
        }
        return person;
    }

    /** The first checkResult is the first review; the second, the final one. */
    private Object review(Call call) {
        Account account = call.account();
        String result = call.str("checkResult");
        if (result == null) {
            throw new Fail("1202", "请选择检测结果");
        }
        JsonObject person = unlocked(call, test(call).getAsJsonObject("person"));
        String name = account.profile.has("name") ? account.profile.get("name").getAsString() : account.phone;
        if (str(person, "checkResult") == null) {
            person.addProperty("checkResult", result);
            person.addProperty("checkUser", name);
        } else if (str(person, "reCheckResult") == null) {
            person.addProperty("reCheckResult", result);
            person.addProperty("reCheckUser", name);
        } else {
            throw new Fail("1203", "该结果已审核");
        }
        person.remove("lockedBy");
        return null;
    }

    private JsonObject test(Call call) {
        String sessionId = call.str("sessionId");
        for (JsonElement test : tests) {
            if (String.valueOf(sessionId).equals(str(test.getAsJsonObject().getAsJsonObject("person"), "sessionId"))) {
                return test.getAsJsonObject();
            }
        }
        throw new Fail("1204", "检测记录不存在");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }
}
