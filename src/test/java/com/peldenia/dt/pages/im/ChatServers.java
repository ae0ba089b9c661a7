package com.peldenia.dt.pages.im;

import com.google.gson.JsonObject;
import android.content.Context;

import com.peldenia.dt.BackendRule;
import com.peldenia.dt.Screens;
import com.peldenia.dt.api.ApiProvides;
import com.peldenia.dt.api.LoginDao;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.commons.ProtocolConstant.command;
import com.peldenia.dt.utils.ACache;
import com.peldenia.dt.utils.MD5Util;
import com.peldenia.stub.im.ImServer;
import com.peldenia.stub.server.BackendServer;
import com.torbevio.im.IMChatManager;
import com.torbevio.im.network.IMCallBack;
import com.torbevio.im.protocol.Packet;
import com.torbevio.im.provider.SessionProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import dt.peldenia.com.basemodule.base.BaseApplication;
import dt.peldenia.com.basemodule.util.PrefUtils;

/**
 * The stand-in backend and IM servers for the chat and answer tests (a JUnit rule, or started by hand), a doctor logged in to both
 * as LoginActivity does, and the patient's app as a raw IM connection.
 */
public class ChatServers extends ExternalResource {
    public final BackendServer backend = new BackendServer();
    public final ImServer im = new ImServer();
    public BackendServer.Account doctor;

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        BackendRule.settle(backend);
        try {
            stop();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public ChatServers start() throws Exception {
        System.setProperty("url_api", "http://127.0.0.1:" + backend.start(0) + "/");
        System.setProperty("url_oss", System.getProperty("url_api") + "files/");
        ApiProvides.reNorriviaApi();
        im.start(0);
        System.setProperty("im_port", String.valueOf(im.getPort()));
        Robolectric.setupContentProvider(SessionProvider.class, SessionProvider.AUTHORITY);
        return this;
    }

    public void stop() throws Exception {
        IMChatManager.getInstance().logout();
        im.stop();
        backend.stop();
        System.clearProperty("im_port");
        System.clearProperty("url_api");
        System.clearProperty("url_oss");
    }

    /** Registers a doctor on the stand-in and logs him in to the backend and the IM server. */
    public BackendServer.Account logIn(String phone, String name) {
        BackendServer.Account account = backend.newAccount(phone, MD5Util.MD5("secret"));
        for (String[] field : new String[][]{{"uid", phone}, {"userid", account.userid}, {"doctornum", "D" + account.userid},
                {"status", "1"}, {"isregister", "1"}, {"name", name}}) {
            account.profile.addProperty(field[0], field[1]);
        }
        BackendRule.await(LoginDao.login(BaseApplication.getInstance(), phone, MD5Util.MD5("secret")));
        imLogIn(account);
        doctor = account;
        return account;
    }

    /** Connects the doctor to the IM server (again), as LoginActivity does. */
    public void imLogIn(BackendServer.Account account) {
        final boolean[] done = new boolean[2];
        IMChatManager.getInstance().login(account.userid, account.profile.get("name").getAsString(), account.phone, "token", new IMCallBack() {
            @Override
            public void onSuccess() {
                done[1] = true;
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailed(int errorCode, String desc) {
                throw new AssertionError("IM log in failed: " + desc);
            }
        });
        waitFor(done, 1);
    }

    /** A service of the doctor's with a patient, as taking a quick-ask order starts one. */
    public JsonObject service(String patientUserId, String servicedetailid) {
        JsonObject service = new JsonObject();
        service.addProperty("servicedetailid", servicedetailid);
        service.addProperty("orderid", "o" + servicedetailid);
        service.addProperty("catalogcode", "specialty");
        service.addProperty("code", "specialty");
        service.addProperty("agentid", patientUserId);
        service.addProperty("patientid", patientUserId);
        service.addProperty("patientname", "张三");
        service.addProperty("patientsex", "男");
        service.addProperty("price", "30");
        service.addProperty("status", "1");
        doctor.list("services").add(service);
        return service;
    }

    /** A text message to the doctor, as the other side's app sends it (serviceId null between doctors). */
    public JsonObject text(String fromId, String serviceId, String text) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msgId", fromId + "-" + System.nanoTime());
        msg.addProperty("sessionType", "40");
        msg.addProperty("msgType", "40_01");
        msg.addProperty("msgDisplayType", 32);
        msg.addProperty("fromId", fromId);
        msg.addProperty("toId", doctor.userid);
        msg.addProperty("serviceId", serviceId);
        msg.addProperty("messageContent", text);
        msg.addProperty("time", System.currentTimeMillis());
        return msg;
    }

    /** Starts the app from its launcher, past the first run's pages, for the logged-in doctor. */
    public static Screens launchApp() {
        return launchApp(null);
    }

    /** The same, with screens that wait for this backend's answers */
    public static Screens launchApp(BackendServer backend) {
        Context app = RuntimeEnvironment.getApplication();
        ACache.get(app).put("privacy_status", "1");
        PrefUtils.putBoolean(app, Constants.ISFIRSTRUN_WELCOME, false);
        PrefUtils.putBoolean(app, Constants.ISFIRSTRUN_GUIDE, false);
        Screens screens = new Screens(backend);
        screens.launch();
        return screens;
    }

    public interface Check {
        boolean done();
    }

    /** Runs the main looper until flag[i] is set. */
    public static void waitFor(final boolean[] flag, final int i) {
        waitFor(() -> flag[i]);
    }

    /** Runs the main looper (where the app's answers arrive) until the check holds. */
    public static void waitFor(Check check) {
        BackendRule.waitUntil(check::done);
    }

    /** The patient's app: a raw IM connection speaking the frames. */
    public static class Peer {
        private final Socket socket;
        private final DataInputStream in;

        public Peer(int port, String userId) throws IOException {
            socket = new Socket("127.0.0.1", port);
            socket.setSoTimeout(5000);
            in = new DataInputStream(socket.getInputStream());
            send(command.CMD_CONNECT_MSG, "{\"userid\":\"" + userId + "\",\"token\":\"t\"}");
        }

        public void send(int cmd, String body) throws IOException {
            socket.getOutputStream().write(new Packet(cmd, body).encode());
        }

        /** The next packet with this command, skipping others. */
        public Packet read(int cmd) throws IOException {
            while (true) {
                byte[] header = new byte[5];
                in.readFully(header);
                byte[] data = new byte[5 + (((header[3] & 0xFF) << 8) | (header[4] & 0xFF))];
                System.arraycopy(header, 0, data, 0, 5);
                in.readFully(data, 5, data.length - 5);
                Packet packet = Packet.decode(data);
                if (packet.getCommand() == cmd) {
                    return packet;
                }
            }
        }

        public void close() throws IOException {
            socket.close();
        }
    }
}
