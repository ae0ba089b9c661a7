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

/**
 * Part of the backend stand-in (see BackendServer): the virus tests that the test devices have
 * uploaded (virus-data.json beside this file), listed by state, opened (which locks a test to its
 * reviewer until unlockItem) and reviewed twice: checkResult stores the first review, then the
 * second.
 */
class VirusActions {
    private static final String DATA_FILE = "stubs/com/peldenia/stub/server/virus-data.json";
    private final JsonArray tests;

    private VirusActions() {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(System.getProperty("stub.virus.data", DATA_FILE))), StandardCharsets.UTF_8)) {
            tests = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("tests");
        } catch (IOException e) {
            throw new IllegalStateException("virus data not found: " + e.getMessage(), e);
        }
    }

    static void register(BackendServer server) {
        VirusActions v = new VirusActions();
        server.on("v1/iot", "getCheckList", v::list);
        server.on("v1/iot", "getDetectionDetailPic", v::open);
        server.on("v1/iot", "unlockItem", call -> {
            JsonObject person = v.test(call).getAsJsonObject("person");
            if (call.account().userid.equals(str(person, "lockedBy"))) {
                person.remove("lockedBy");
            }
            return null;
        });
        server.on("v1/iot", "checkResult", v::review);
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
                for (String key : new String[]{"sessionId", "name", "deviceId", "createTime", "checkResult"}) {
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

    /** The test's person and photos, as a JSON text in the reply's data; the caller holds it until unlockItem. */
    private Object open(Call call) {
        JsonObject test = test(call);
        JsonObject person = test.getAsJsonObject("person");
        String lockedBy = str(person, "lockedBy");
        if (lockedBy != null && !lockedBy.equals(call.account().userid)) {
            throw new Fail("1201", "该结果正在被其他医生审核");
        }
        person.addProperty("lockedBy", call.account().userid);
        return new BackendServer.Data(test.toString());
    }

    /** The first checkResult is the first review; the second, the final one. */
    private Object review(Call call) {
        Account account = call.account();
        String result = call.str("checkResult");
        if (result == null) {
            throw new Fail("1202", "请选择检测结果");
        }
        JsonObject person = test(call).getAsJsonObject("person");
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
