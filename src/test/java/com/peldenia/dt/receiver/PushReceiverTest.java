package com.peldenia.dt.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.pages.im.DoctorChatActivity;
import com.peldenia.dt.pages.im.GroupChatActivity;
import com.peldenia.dt.pages.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** I13: each push payload opens its screen through PushReceiver and NotifyIntent. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachPayloadKindOpensItsScreen() {
        Intent service = open("{\"sessionType\":\"40\",\"msgType\":\"40_01\",\"fromId\":\"p1\",\"serviceId\":\"sd1\"}");
        assertEquals(ChatActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("sd1", service.getStringExtra("SERVICE_ID"));

        Intent doctor = open("{\"sessionType\":\"40\",\"msgType\":\"40_01\",\"fromId\":\"1002\",\"fromName\":\"Dr B\"}");
        assertEquals(DoctorChatActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("1002&", doctor.getStringExtra("arg_session_id"));

        Intent group = open("{\"sessionType\":\"50\",\"msgType\":\"50_01\",\"fromId\":\"1002\",\"toId\":\"t9\"}");
        assertEquals(GroupChatActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("t9", group.getStringExtra("GROUP_ID"));

        assertEquals(SplashActivity.class.getName(), open("not a message").getComponent().getClassName());
    }

    private Intent open(String payload) {
        new PushReceiver().action(app, payload);
        return shadowOf(app).getNextStartedActivity();
    }
}
