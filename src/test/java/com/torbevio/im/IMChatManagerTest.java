/*
 * Runs the IM library against a fresh ImServer for each test, with a Peer raw socket playing the
 * other user by writing and reading encoded Packets. setUp starts the server on a free port,
 * publishes the port in the im_port system property, and then creates SessionProvider. tearDown
 * logs out and clears the shared singletons before stopping the server. Library callbacks are
 * posted to the main looper, so await and the kick-off loop run that looper while they wait.
 */
package com.torbevio.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.peldenia.dt.commons.ProtocolConstant.command;
import com.peldenia.stub.im.ImServer;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.network.IMCallBack;
import com.torbevio.im.protocol.Packet;
import com.torbevio.im.provider.SessionProvider;
import com.torbevio.im.utils.GsonUtil;
import com.torbevio.im.utils.IMMessageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The IM library as LoginActivity, the chat pages and KickOffDialogActivity use it, against the
 * stand-in IM server; the other user is a raw client speaking the frames.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatManagerTest {

    /**
     * A new server per test, so offline messages and connected users from one test do not reach
     * the next.
     */
    private ImServer server;

    @Before
    public void setUp() throws Exception {
        server = new ImServer();
        // Port 0 lets the system pick a free port; getPort gives the port actually bound.
        server.start(0);
        // Set before the provider is created, so the port is in place when the library starts.
        System.setProperty("im_port", String.valueOf(server.getPort()));
        // the manifest's provider: creating it initialises the library
        Robolectric.setupContentProvider(SessionProvider.class, SessionProvider.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        // The managers are getInstance() singletons. Logging out and clearing the handler and
        // unread store keeps one test's login and messages out of the next.
        IMChatManager.getInstance().logout();
        IMMessageManager.getInstance().setOnMessageHandlerCallback(null);
        IMUnreadMessageManager.getInstance().clearMessage();
        // The server is stopped only after logout, and the property is cleared last.
        server.stop();
        System.clearProperty("im_port");
    }

    @Test
    public void loginGetsStoredMessagesAndChatRelaysBothWays() throws Exception {
        // The peer connects as 2002 before 1001 has logged in, so the message below is sent to a
        // user who is not connected.
        Peer peer = new Peer(server.getPort(), "2002");
        peer.send(command.CMD_COMMON_MSG, textFrom("2002", "1001", "while you were away"));
        // The server answers the sender on the same command; code 0 is checked as acceptance
        // before the recipient logs in.
        assertEquals(0, GsonUtil.parse(peer.read(command.CMD_COMMON_MSG).getBody()).get("code").getAsInt());

        final CountDownLatch polled = new CountDownLatch(1);
        final CountDownLatch received = new CountDownLatch(1);
        final String[] receivedSession = new String[1];
        // Registered before login, so the poll of stored messages that follows login is not
        // missed.
        IMMessageManager.getInstance().registerNotify(new IMMessageManager.OnIMMessageListener() {
            @Override
            public void onNotify(String msgId, String id, String type) {
            }

            @Override
            public void onReceiveMessage(String sessionId, IMMessageManager.MessageType type) {
                receivedSession[0] = sessionId + ":" + type;
                received.countDown();
            }

            @Override
            public void onPollMessage(boolean hasOfflineMessage) {
                // Only a poll that found stored messages releases the latch; an empty poll leaves
                // the test waiting.
                if (hasOfflineMessage) {
                    polled.countDown();
                }
            }
        });
        assertEquals("ok", login("1001", "token-a"));
        await(polled);
        // The session id is the sender id followed by "&"; the one stored message counts as one
        // unread.
        assertEquals(1, IMMessageManager.getInstance().obtainSessionMessage("2002&").getUnreadMessageCount());
        // The later pop at 251 sees the reply at index 0. That is only possible if this pop left
        // no earlier message for "2002&".
        List<MessageEntity> stored = IMUnreadMessageManager.getInstance().pop("2002&");
        assertEquals(1, stored.size());
        assertEquals("while you were away", stored.get(0).getMsgContent());

        final CountDownLatch sent = new CountDownLatch(1);
        final String[] originalId = new String[1];
        IMMessageManager.getInstance().setOnMessageHandlerCallback(new SendCallback() {
            @Override
            public void onSendSuccess(String id, MessageEntity msg) {
                originalId[0] = id;
                sent.countDown();
            }
        });
        // The message gets a local msgId here, recorded before sending because the success path
        // replaces it.
        MessageEntity msg = IMMessageUtil.obtainTextMessage(RuntimeEnvironment.getApplication(), "2002", "", "hello B");
        String localId = msg.getMsgId();
        IMMessageManager.getInstance().sendText(msg);
        // Blocks until the peer receives the relay, or throws after the 5-second socket timeout.
        JsonObject relayed = GsonUtil.parse(peer.read(command.CMD_COMMON_MSG).getBody());
        assertEquals("1001", relayed.get("fromId").getAsString());
        assertEquals("hello B", relayed.get("messageContent").getAsString());
        await(sent);
        // onSendSuccess reports the local id that was sent, while msg itself now carries the msgId
        // the peer received.
        assertEquals(localId, originalId[0]);
        assertEquals(relayed.get("msgId").getAsString(), msg.getMsgId());
        assertEquals(18, msg.getMsgSendStatus());

        // 1001 is now connected, so this reply is delivered live and reaches onReceiveMessage
        // rather than the offline poll.
        peer.send(command.CMD_COMMON_MSG, textFrom("2002", "1001", "got it"));
        await(received);
        // Formed at 210 as session id, colon, type: a type 40 session from 2002 gives
        // "2002&:DOCTOR".
        assertEquals("2002&:DOCTOR", receivedSession[0]);
        assertEquals("got it", IMUnreadMessageManager.getInstance().pop("2002&").get(0).getMsgContent());
        peer.close();
    }

    @Test
    public void secondLoginKicksTheFirstOff() throws Exception {
        assertEquals("ok", login("1001", "token-a"));
        // A second raw connection with the same user id; the server accepts it with code 0, which
        // should push the library's connection off.
        Peer elsewhere = new Peer(server.getPort(), "1001");
        assertEquals(0, GsonUtil.parse(elsewhere.read(command.CMD_CONNECT_RESP_MSG).getBody()).get("code").getAsInt());

        long end = System.currentTimeMillis() + 5000;
        Intent started;
        // The kick-off screen is started from a main-looper task, so the loop idles the looper
        // every 10 ms. It fails after 5 seconds.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
            assertTrue("no kick-off screen", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("com.peldenia.dt.pages.im.KickOffDialogActivity", started.getComponent().getClassName());

        // the kicked-off client stays off: a send fails at once instead of logging in again
        final Throwable[] failure = new Throwable[1];
        IMMessageManager.getInstance().setOnMessageHandlerCallback(new SendCallback() {
            @Override
            public void onSendFailed(MessageEntity msg, Throwable throwable) {
                failure[0] = throwable;
            }
        });
        IMMessageManager.getInstance().sendText(IMMessageUtil.obtainTextMessage(RuntimeEnvironment.getApplication(), "2002", "", "x"));
        // Checked right after sendText with no waiting, so the failure callback must run before
        // sendText returns.
        assertNotNull(failure[0]);
        elsewhere.close();
    }

    private static String textFrom(String from, String to, String text) {
        JsonObject msg = new JsonObject();
        // The sender id plus System.nanoTime() gives each built message its own msgId, such as
        // "2002-" followed by the nanos.
        msg.addProperty("msgId", from + "-" + System.nanoTime());
        // Session type 40 with message type 40_01 is the doctor text form that PushReceiverTest
        // also routes to the doctor chat.
        msg.addProperty("sessionType", "40");
        msg.addProperty("msgType", "40_01");
        msg.addProperty("msgDisplayType", 32);
        msg.addProperty("fromId", from);
        msg.addProperty("toId", to);
        msg.addProperty("messageContent", text);
        msg.addProperty("time", System.currentTimeMillis());
        return msg.toString();
    }

    /**
     * Blocks until one of the callbacks fires and returns "ok" or "code:desc", so a failed login
     * shows its reason in the assertion message.
     */
    private static String login(String userId, String token) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final String[] result = new String[1];
        // Name and phone are derived from the id: "1001" gives "Dr 1001" and "1381001".
        IMChatManager.getInstance().login(userId, "Dr " + userId, "138" + userId, token, new IMCallBack() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
                done.countDown();
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailed(int errorCode, String desc) {
                result[0] = errorCode + ":" + desc;
                done.countDown();
            }
        });
        await(done);
        return result[0];
    }

    /** Waits on a latch, running the main looper where the library posts its callbacks. */
    private static void await(CountDownLatch latch) throws InterruptedException {
        // Waits in 10 ms slices, running queued main-looper tasks between them, because the latch
        // is often counted down by such a task.
        long end = System.currentTimeMillis() + 5000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static class SendCallback implements IMMessageManager.OnMessageHandlerCallback {
        @Override
        public void onSendSuccess(String originalId, MessageEntity msg) {
        }

        @Override
        public void onSendFailed(MessageEntity msg, Throwable throwable) {
        }

        @Override
        public void onSendTimeout(MessageEntity msg) {
        }
    }

    /** Another user's app on a raw connection. */
    private static class Peer {
        private final Socket socket;
        private final DataInputStream in;

        Peer(int port, String userId) throws IOException {
            socket = new Socket("127.0.0.1", port);
            // A 5-second read timeout makes read throw instead of hanging when an expected packet
            // never comes.
            socket.setSoTimeout(5000);
            in = new DataInputStream(socket.getInputStream());
            // Connecting sends the login frame at once, with token "t", so every Peer is logged in
            // from construction.
            send(command.CMD_CONNECT_MSG, "{\"userid\":\"" + userId + "\",\"token\":\"t\"}");
        }

        void send(int cmd, String body) throws IOException {
            socket.getOutputStream().write(new Packet(cmd, body).encode());
        }

        /** The next packet with this command, skipping others. */
        Packet read(int cmd) throws IOException {
            while (true) {
                // A frame has a 5-byte header, and bytes 3 and 4 hold the body length big-endian.
                // For example 0x01 and 0x02 give 258 body bytes, so 263 in all.
                byte[] header = new byte[5];
                in.readFully(header);
                byte[] data = new byte[5 + (((header[3] & 0xFF) << 8) | (header[4] & 0xFF))];
                System.arraycopy(header, 0, data, 0, 5);
                // The whole frame, header included, is handed to Packet.decode.
                in.readFully(data, 5, data.length - 5);
                Packet packet = Packet.decode(data);
                // Packets with other commands are dropped; for example, the connect response is
                // skipped while waiting for a chat message.
                if (packet.getCommand() == cmd) {
                    return packet;
                }
            }
        }

        void close() throws IOException {
            socket.close();
        }
    }
}
