package com.peldenia.stub.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldenia.dt.commons.ProtocolConstant;
import com.peldenia.dt.commons.ProtocolConstant.command;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the IM server (a host this project can't have). It listens on 127.0.0.1 and speaks
 * the frames of com.torbevio.im.socket.SocketClientBase (5-byte header: protocol version, client
 * type, command, body length in bytes 3-4; then a UTF-8 JSON body) with the commands of
 * ProtocolConstant:
 * - CONNECT {userid, name, uid, token} is answered by CONNECT_RESP {code, desc}; a second login of
 *   the same user sends KICKOFF to the older connection and closes it. Messages stored for the
 *   user follow, then CUSTOM {type: "poll", count}.
 * - HEART_BEAT is echoed.
 * - COMMON_MSG (1:1, to toId) and CLASS_MSG (group, to the members of group toId) get a server
 *   msgId and pushTime and are relayed; users not connected get them on their next login. A group's
 *   members are the business server's (a team's doctors, a consultation's): as a real IM server
 *   does, it asks the backend for them, GET BACKEND/im/groupmembers?groupid=ID (a JSON array of
 *   user ids), for each group message. The sender gets {ack: its msgId, code, msgId, pushTime}. A withdraw
 *   (msgType xx_99, payLoad withdrawId) is passed on and drops the withdrawn message if it is still
 *   stored.
 * - CUSTOM {type: status_list | status_get | status_set} keeps each user's online status.
 * Run: java -cp target/classes:gson.jar com.peldenia.stub.im.ImServer [port [backend]] (default:
 * system property im_port, else 9966; the backend: system property url_api, else
 * http://127.0.0.1:18080/).
 */
public class ImServer {

    private static final String[][] STATUSES = {
            {"在线", ""},
            {"忙碌", "医生正在忙，稍后回复您"},
            {"离开", "医生暂时离开，回来后回复您"}};
    /** Three missed heartbeats (30 s apart) close a connection. */
    private static final int READ_TIMEOUT = 90 * 1000;

    private final Map<String, Connection> online = new HashMap<>();
    private final Map<String, List<Object[]>> stored = new HashMap<>(); // user -> {command, body}
    private final Map<String, String> statuses = new HashMap<>();
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());
    private ServerSocket serverSocket;
    /** When a frame was last sent (by any server here). */
    private static volatile long sent;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("im_port", ProtocolConstant.MC_SOCKET_PORT);
        ImServer server = new ImServer();
        if (args.length > 1) {
            System.setProperty("url_api", args[1]);
        }
        server.start(port);
        System.out.println("IM server on 127.0.0.1:" + server.getPort());
    }

    public synchronized void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept(serverSocket);
            }
        }, "im-server-accept");
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Whether a frame sent is still on its way into the app (tests wait for it): the app's client reads a frame's
     * header and, after a pause of 200 ms, its body (SocketClientBase.receiveData), so for half a second after a send.
     */
    public static boolean busy() {
        return System.currentTimeMillis() - sent < 500;
    }

    public void stop() throws IOException {
        serverSocket.close();
        synchronized (this) {
            for (Connection connection : new ArrayList<>(online.values())) {
                connection.close();
            }
        }
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Connection connection = new Connection(server.accept());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        connection.serve();
                    }
                }, "im-server-connection").start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private synchronized void login(Connection connection, JsonObject body) {
        String userId = body.has("userid") ? body.get("userid").getAsString() : "";
        String token = body.has("token") ? body.get("token").getAsString() : "";
        if (userId.isEmpty() || token.isEmpty()) {
            connection.send(command.CMD_CONNECT_RESP_MSG, result(1, "userid and token required"));
            return;
        }
        Connection older = online.put(userId, connection);
        if (older != null && older != connection) {
            JsonObject kickOff = new JsonObject();
            kickOff.addProperty("desc", "logged in elsewhere");
            older.send(command.CMD_KICKOFF_MSG, kickOff);
            older.userId = null;
            older.close();
        }
        connection.userId = userId;
        connection.send(command.CMD_CONNECT_RESP_MSG, result(0, "ok"));
        List<Object[]> messages = stored.remove(userId);
        JsonObject poll = new JsonObject();
        poll.addProperty("type", "poll");
        poll.addProperty("count", messages == null ? 0 : messages.size());
        if (messages != null) {
            for (Object[] message : messages) {
                connection.send((Integer) message[0], (JsonObject) message[1]);
            }
        }
        connection.send(command.CMD_CUSTOM_MSG, poll);
    }

    /** The group's members, as the backend has them (none when it can't be reached). */
    private static Set<String> members(String groupId) {
        Set<String> members = new LinkedHashSet<>();
        String backend = System.getProperty("url_api", "http://127.0.0.1:18080/");
        try (Reader reader = new InputStreamReader(new URL(backend.replaceFirst("/*$", "/") + "im/groupmembers?groupid="
                + URLEncoder.encode(groupId, "UTF-8")).openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement member : new JsonParser().parse(reader).getAsJsonArray()) {
                members.add(member.getAsString());
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("IM server: no members of group " + groupId + ": " + e);
        }
        return members;
    }

    private synchronized void relay(Connection sender, int cmd, JsonObject message, Set<String> members) {
        String originalId = message.has("msgId") ? message.get("msgId").getAsString() : "";
        String toId = message.has("toId") ? message.get("toId").getAsString() : "";
        if (toId.isEmpty()) {
            JsonObject ack = result(1, "toId required");
            ack.addProperty("ack", originalId);
            sender.send(cmd, ack);
            return;
        }
        String msgId = String.valueOf(sequence.incrementAndGet());
        long pushTime = System.currentTimeMillis();
        message.addProperty("msgId", msgId);
        message.addProperty("fromId", sender.userId);
        message.addProperty("pushTime", pushTime);
        String msgType = message.has("msgType") ? message.get("msgType").getAsString() : "";
        Set<String> receivers = new LinkedHashSet<>();
        if (cmd == command.CMD_CLASS_MSG) {
            receivers.addAll(members);
            receivers.remove(sender.userId);
        } else {
            receivers.add(toId);
        }
        for (String receiver : receivers) {
            if (msgType.endsWith("_99")) {
                dropStored(receiver, withdrawnId(message));
            }
            Connection connection = online.get(receiver);
            if (connection != null) {
                connection.send(cmd, message);
            } else {
                List<Object[]> list = stored.get(receiver);
                if (list == null) {
                    list = new ArrayList<>();
                    stored.put(receiver, list);
                }
                list.add(new Object[]{cmd, message});
            }
        }
        JsonObject ack = result(0, "ok");
        ack.addProperty("ack", originalId);
        ack.addProperty("msgId", msgId);
        ack.addProperty("pushTime", pushTime);
        sender.send(cmd, ack);
    }

    private static String withdrawnId(JsonObject message) {
        try {
            JsonObject payLoad = new JsonParser().parse(message.get("payLoad").getAsString()).getAsJsonObject();
            return payLoad.get("withdrawId").getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    private void dropStored(String userId, String msgId) {
        List<Object[]> list = stored.get(userId);
        if (list == null || msgId == null) {
            return;
        }
        for (Iterator<Object[]> it = list.iterator(); it.hasNext(); ) {
            JsonObject message = (JsonObject) it.next()[1];
            if (msgId.equals(message.get("msgId").getAsString())) {
                it.remove();
            }
        }
    }

    private synchronized void custom(Connection connection, JsonObject body) {
        String type = body.has("type") ? body.get("type").getAsString() : "";
        String current = statuses.containsKey(connection.userId) ? statuses.get(connection.userId) : STATUSES[0][0];
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "000");
        if ("status_list".equals(type)) {
            JsonArray list = new JsonArray();
            for (String[] status : STATUSES) {
                JsonObject item = new JsonObject();
                item.addProperty("respTitle", status[0]);
                item.addProperty("respContents", status[1]);
                item.addProperty("isChosen", status[0].equals(current) ? "1" : "0");
                list.add(item);
            }
            answer.add("list", list);
        } else if ("status_get".equals(type)) {
            answer.addProperty("respTitle", current);
        } else if ("status_set".equals(type)) {
            String title = body.has("respTitle") ? body.get("respTitle").getAsString() : "";
            boolean known = false;
            for (String[] status : STATUSES) {
                known |= status[0].equals(title);
            }
            if (known) {
                statuses.put(connection.userId, title);
            } else {
                answer.addProperty("code", "001");
            }
        } else {
            return;
        }
        answer.addProperty("type", type);
        connection.send(command.CMD_CUSTOM_MSG, answer);
    }

    private synchronized void closed(Connection connection) {
        if (connection.userId != null && online.get(connection.userId) == connection) {
            online.remove(connection.userId);
        }
    }

    private static JsonObject result(int code, String desc) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("desc", desc);
        return result;
    }

    private class Connection {
        private final Socket socket;
        private volatile String userId;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                socket.setSoTimeout(READ_TIMEOUT);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[5];
                while (true) {
                    in.readFully(header);
                    int cmd = header[2] & 0xFF;
                    byte[] content = new byte[((header[3] & 0xFF) << 8) | (header[4] & 0xFF)];
                    in.readFully(content);
                    String text = new String(content, StandardCharsets.UTF_8);
                    JsonObject body = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
                    if (cmd == command.CMD_CONNECT_MSG) {
                        login(this, body);
                    } else if (cmd == command.CMD_HEART_BEAT) {
                        send(command.CMD_HEART_BEAT, null);
                    } else if (userId == null) {
                        continue; // not logged in
                    } else if (cmd == command.CMD_COMMON_MSG || cmd == command.CMD_CLASS_MSG) {
                        String toId = body.has("toId") ? body.get("toId").getAsString() : "";
                        relay(this, cmd, body, cmd == command.CMD_CLASS_MSG && !toId.isEmpty() ? members(toId) : null);
                    } else if (cmd == command.CMD_CUSTOM_MSG) {
                        custom(this, body);
                    }
                }
            } catch (Exception e) {
                // end of stream, timeout or a bad frame: drop the connection
            } finally {
                closed(this);
                close();
            }
        }

        synchronized void send(int cmd, JsonObject body) {
            byte[] content = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
            byte[] frame = new byte[5 + content.length];
            frame[0] = (byte) ProtocolConstant.PROTOCOL_VERSION;
            frame[1] = (byte) ProtocolConstant.CLIENT_TYPE;
            frame[2] = (byte) cmd;
            frame[3] = (byte) (content.length >> 8);
            frame[4] = (byte) content.length;
            System.arraycopy(content, 0, frame, 5, content.length);
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
                sent = System.currentTimeMillis();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
