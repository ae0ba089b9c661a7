package com.peldenia.stub.server;

import com.peldenia.stub.server.BackendServer.Account;
import com.peldenia.stub.server.BackendServer.Call;
import com.peldenia.stub.server.BackendServer.Fail;

/**
 * Part of the backend stand-in (see BackendServer): changing the password (the count of new patient
 * requests: PatientActions).
 */
class LoginActions {

    static void register(BackendServer server) {
        server.on("v1/puser", "modifypwd", LoginActions::modifyPassword);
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
}
