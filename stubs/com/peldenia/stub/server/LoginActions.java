package com.peldenia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldenia.stub.server.BackendServer.Account;
import com.peldenia.stub.server.BackendServer.Call;
import com.peldenia.stub.server.BackendServer.Fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer): changing the password, which phone numbers of
 * the address book are registered (the count of new patient requests: PatientActions).
 */
class LoginActions {

    static void register(BackendServer server) {
        server.on("v1/puser", "modifypwd", LoginActions::modifyPassword);
        server.on("v1/tool", "checkphoneisregistered", call -> registered(server, call));
    }

    /** The old password must match; the new one is stored as sent (MD5). */
    private static Object modifyPassword(Call call) {
        Account account = call.account();
        String old = call.str("oldpwd");
        String pwd = call.str("newpwd");
        if (pwd == null) {
            throw new Fail("1005", "密码不能为空");
        }
        if (!pwd.equalsIgnoreCase(String.valueOf(call.str("sureppwd")))) {
            throw new Fail("1011", "两次输入密码不一致");
        }
        if (!account.pwd.equalsIgnoreCase(String.valueOf(old))) {
            throw new Fail("1012", "原密码不正确");
        }
        account.pwd = pwd;
        return null;
    }

    /** The registered ones among the phone numbers sent (the request's list), with their profile. */
    private static Object registered(BackendServer server, Call call) {
        Account caller = call.account();
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, JsonElement> field : call.params.entrySet()) {
            if (!field.getValue().isJsonArray()) {
                continue;
            }
            for (JsonElement phone : field.getValue().getAsJsonArray()) {
                Account account = server.accounts.get(phone.getAsString());
                if (account == null) {
                    continue;
                }
                JsonObject contact = new JsonObject();
                contact.addProperty("uid", account.phone);
                contact.add("name", account.profile.get("name"));
                contact.add("headname", account.profile.get("headphoto"));
                contact.add("sex", account.profile.get("sex"));
                contact.add("age", account.profile.get("age"));
                contact.addProperty("usertype", "1");
                contact.addProperty("isattention", isFriend(caller, account) ? "1" : "0");
                found.add(contact);
            }
        }
        return found;
    }

    private static boolean isFriend(Account caller, Account other) {
        for (JsonObject friend : caller.list("doctorfriends")) {
            for (String key : new String[]{"userid", "doctoruserid", "uid"}) {
                JsonElement value = friend.get(key);
                if (value != null && (value.getAsString().equals(other.userid) || value.getAsString().equals(other.phone))) {
                    return true;
                }
            }
        }
        return false;
    }
}
