package com.peldenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldenia.stub.server.BackendServer.Account;
import com.peldenia.stub.server.BackendServer.Call;
import com.peldenia.stub.server.BackendServer.Fail;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer): log in, register with an SMS code, forgotten
 * password, profile and certification, and the hospital, department and title pickers.
 * The SMS gateway is stood in for by printing each code to System.out.
 */
class AccountActions {
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    private static final String[] OWN_FIELDS = {"METHOD", "RECDATA", "TOKEN", "PHONE", "uid", "userid", "token", "doctornumber", "doctornum", "status", "isregister"};

    private final BackendServer server;
    /** Codes sent, by phone + "/" + type: {code, time sent}. */
    private final Map<String, String[]> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final JsonArray hospitals;

    private AccountActions(BackendServer server) {
        this.server = server;
        this.hospitals = server.reference.getAsJsonArray("hospitals").deepCopy();
    }

    static void register(BackendServer server) {
        final AccountActions a = new AccountActions(server);
        server.on("sms", "smsvalidator", a::sendCode);
        server.on("sms", "smsvcodevalidate", call -> result("validateresult", a.checkCode(call.str("uid", "phone"), call.str("type"), call.str("vcode", "code"))));
        server.on("v1/user", "cellphoneisavailable", call -> result("isavailable", server.accounts.containsKey(call.str("uid", "phone")) ? 0 : 1));
        server.on("v1/duser", "dregisterpwd", a::registerAccount);
        server.on("v1/duser", "dlogin", a::login);
        server.on("v1/duser", "dfindpwdnew", a::resetPassword);
        server.on("v1/duser", "dmaininfo", call -> a.profile(call.account()));
        server.on("v1/duser", "ddatauditinglist", call -> a.profile(call.account()));
        server.on("v1/duser", "ddatauditinglistsucceed", call -> a.profile(call.account()));
        server.on("v1/duser", "ddatauditing", a::saveProfile);
        server.on("v1/tool", "dhospitallist", a::hospitalsOfCity);
        server.on("v3/duser", "searchhospital", a::searchHospital);
        server.on("v3/duser", "addhospital", a::addHospital);
        server.on("v1/tool", "dhospitaldepartmentlist", call -> {
            a.hospital(call.str("hospid", "hospitalid", "rid"));
            return server.reference.get("departments");
        });
        server.on("v1/tool", "dtitlelist", call -> {
            JsonObject titles = new JsonObject();
            titles.add("titlelist", server.reference.get("titles"));
            titles.add("teachingtitlelist", server.reference.get("teachingtitles"));
            return titles;
        });
        // what the app syncs after logging in: service hints (friends: DoctorActions, patients: PatientActions)
        server.on("v1/word", "orderserviceword", call -> server.reference.get("words"));
    }

    private static JsonObject result(String name, int value) {
        JsonObject result = new JsonObject();
        result.addProperty(name, value);
        return result;
    }

    private Object sendCode(Call call) {
        String phone = call.str("uid", "phone", "cellphone");
        String type = call.str("type");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail("1001", "请输入正确的11位手机号码");
        }
        boolean registered = server.accounts.containsKey(phone);
        if ("register".equals(type) && registered) {
            throw new Fail("1002", "该手机号已经注册过了");
        }
        if (!"register".equals(type) && !registered) {
            throw new Fail("1004", "该手机号尚未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "/" + type, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[sms] " + phone + " " + type + " code: " + code);
        return null;
    }

    /** 1 right, 0 wrong, 2 expired. */
    private int checkCode(String phone, String type, String code) {
        String[] sent = codes.get(phone + "/" + type);
        if (sent == null || !sent[0].equals(code)) {
            return 0;
        }
        return System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFETIME_MS ? 2 : 1;
    }

    private void useCode(String phone, String type, String code) {
        int result = checkCode(phone, type, code);
        if (result == 0) {
            throw new Fail("1003", "验证码不正确");
        }
        if (result == 2) {
            throw new Fail("1006", "验证码已失效，请重新获取");
        }
        codes.remove(phone + "/" + type);
    }

    private Object registerAccount(Call call) {
        String phone = call.str("uid", "phone");
        String pwd = call.str("pwd", "password");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail("1001", "请输入正确的11位手机号码");
        }
        if (server.accounts.containsKey(phone)) {
            throw new Fail("1002", "该手机号已经注册过了");
        }
        if (pwd == null) {
            throw new Fail("1005", "密码不能为空");
        }
        useCode(phone, "register", call.str("vcode", "code"));
        Account account = server.newAccount(phone, pwd);
        JsonObject profile = account.profile;
        profile.addProperty("uid", phone);
        profile.addProperty("userid", account.userid);
        profile.addProperty("doctornumber", String.format("D%08d", Integer.parseInt(account.userid)));
        profile.addProperty("doctornum", profile.get("doctornumber").getAsString());
        profile.addProperty("status", "0");
        profile.addProperty("isregister", "0");
        return tokenReply(account);
    }

    private JsonObject tokenReply(Account account) {
        JsonObject reply = new JsonObject();
        reply.addProperty("token", server.login(account));
        reply.addProperty("uid", account.phone);
        reply.addProperty("userid", account.userid);
        reply.addProperty("status", account.profile.get("status").getAsString());
        reply.addProperty("doctornum", account.profile.get("doctornum").getAsString());
        reply.addProperty("logintime", String.valueOf(System.currentTimeMillis()));
        return reply;
    }

    private Object login(Call call) {
        Account account = server.accounts.get(call.str("uid", "phone"));
        if (account == null) {
            throw new Fail("1004", "该手机号尚未注册");
        }
        if (!account.pwd.equalsIgnoreCase(String.valueOf(call.str("pwd", "password")))) {
            throw new Fail("1007", "手机号或密码错误");
        }
        return tokenReply(account);
    }

    private Object resetPassword(Call call) {
        String phone = call.str("uid", "phone");
        Account account = server.accounts.get(phone);
        if (account == null) {
            throw new Fail("1004", "该手机号尚未注册");
        }
        String pwd = call.str("pwd", "newpwd", "password");
        if (pwd == null) {
            throw new Fail("1005", "密码不能为空");
        }
        useCode(phone, "returnpwd", call.str("vcode", "code"));
        account.pwd = pwd;
        return null;
    }

    /** The profile, with the level-one department (type) of the doctor's department: the template library files diseases by it. */
    private JsonObject profile(Account account) {
        JsonObject profile = account.profile;
        String departid = profile.has("departid") ? profile.get("departid").getAsString() : "";
        for (JsonElement element : server.reference.getAsJsonArray("departments")) {
            JsonObject type = element.getAsJsonObject();
            boolean within = type.get("rid").getAsString().equals(departid);
            for (JsonElement child : type.getAsJsonArray("children")) {
                within |= child.getAsJsonObject().get("rid").getAsString().equals(departid);
            }
            if (within) {
                profile.add("depttypeid", type.get("rid"));
                profile.add("deptname", type.get("name"));
            }
        }
        VisitActions.diseaseStatus(account);
        return profile;
    }

    /** Stores what is sent; names come from the ids picked; complete once name, hospital, department and title are set. */
    private Object saveProfile(Call call) {
        JsonObject profile = call.account().profile;
        for (Map.Entry<String, JsonElement> field : call.params.entrySet()) {
            if (!isOwnField(field.getKey())) {
                profile.add(field.getKey(), field.getValue());
            }
        }
        // submitted for review: the one status the client asks for (the others are the server's)
        if ("1".equals(call.str("status"))) {
            profile.addProperty("status", "1");
        }
        if (call.str("hospid") != null) {
            profile.addProperty("hospname", hospital(call.str("hospid")).get("name").getAsString());
        }
        if (call.str("departid") != null) {
            profile.addProperty("departname", department(call.str("departid")).get("name").getAsString());
        }
        if (call.str("titleid") != null) {
            profile.addProperty("titlename", named(server.reference.getAsJsonArray("titles"), call.str("titleid"), "职称").get("name").getAsString());
        }
        if (call.str("teachingtitleid") != null) {
            profile.addProperty("teachingtitlename", named(server.reference.getAsJsonArray("teachingtitles"), call.str("teachingtitleid"), "职称").get("name").getAsString());
        }
        boolean complete = true;
        for (String required : new String[]{"name", "hospid", "departid", "titleid"}) {
            complete &= profile.has(required) && !profile.get(required).getAsString().isEmpty();
        }
        profile.addProperty("isregister", complete ? "1" : "0");
        return profile;
    }

    private static boolean isOwnField(String name) {
        for (String own : OWN_FIELDS) {
            if (own.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private Object hospitalsOfCity(Call call) {
        String province = call.str("pid", "provinceid");
        String city = call.str("cid", "cityid");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : hospitals) {
            JsonObject hospital = element.getAsJsonObject();
            if ((province == null || province.equals(hospital.get("provinceid").getAsString()))
                    && (city == null || city.equals(hospital.get("cityid").getAsString()))) {
                found.add(brief(hospital));
            }
        }
        return found;
    }

    private Object searchHospital(Call call) {
        String name = String.valueOf(call.str("hospitalname"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : hospitals) {
            if (element.getAsJsonObject().get("name").getAsString().contains(name)) {
                found.add(brief(element.getAsJsonObject()));
            }
        }
        return found;
    }

    private Object addHospital(Call call) {
        String name = call.str("hospitalname");
        if (name == null) {
            throw new Fail("1008", "请输入医院名称");
        }
        for (JsonElement element : hospitals) {
            if (element.getAsJsonObject().get("name").getAsString().equals(name)) {
                return brief(element.getAsJsonObject());
            }
        }
        JsonObject hospital = new JsonObject();
        hospital.addProperty("rid", server.nextId("h"));
        hospital.addProperty("name", name);
        hospital.addProperty("areaname", String.valueOf(call.str("areaname")));
        hospital.addProperty("provinceid", "");
        hospital.addProperty("cityid", "");
        hospitals.add(hospital);
        return brief(hospital);
    }

    private static JsonObject brief(JsonObject hospital) {
        JsonObject brief = new JsonObject();
        brief.add("rid", hospital.get("rid"));
        brief.add("name", hospital.get("name"));
        return brief;
    }

    private JsonObject hospital(String rid) {
        return named(hospitals, rid, "医院");
    }

    private JsonObject department(String rid) {
        for (JsonElement element : server.reference.getAsJsonArray("departments")) {
            JsonObject department = element.getAsJsonObject();
            if (department.get("rid").getAsString().equals(rid)) {
                return department;
            }
            for (JsonElement child : department.getAsJsonArray("children")) {
                if (child.getAsJsonObject().get("rid").getAsString().equals(rid)) {
                    return child.getAsJsonObject();
                }
            }
        }
        throw new Fail("1009", "科室不存在");
    }

    private static JsonObject named(JsonArray items, String rid, String what) {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().get("rid").getAsString().equals(rid)) {
                return element.getAsJsonObject();
            }
        }
        throw new Fail("1009", what + "不存在");
    }
}
