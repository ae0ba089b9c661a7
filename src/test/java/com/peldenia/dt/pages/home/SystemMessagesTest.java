/*
 * Tests the IM library's system notices through the home message screens, with an ImServer started
 * before each test. setUp passes the server's port to the library through the im_port system
 * property, registers SessionProvider, sets user 1001 as the app's logged-in user and logs the
 * same id into IMChatManager. tearDown logs out, stops the server and clears the property. The
 * test saves an unread notice straight into IMDBManager, checks the category list's unread label,
 * opens that category's list, and then pauses and resumes the home screen to see the label without
 * its count.
 */
package com.peldenia.dt.pages.home;

import android.content.Intent;
import android.widget.ListView;

import com.peldenia.dt.R;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.stub.im.ImServer;
import com.torbevio.im.IMChatManager;
import com.torbevio.im.common.IMMessageType;
import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.network.IMCallBack;
import com.torbevio.im.provider.SessionProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** System notices kept by the IM library: counted per category, listed and marked read. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessagesTest {
    private ImServer server;

    @Before
    public void setUp() throws Exception {
        server = new ImServer();
        server.start(0);
        // The port the server reports goes to the IM library through this property, which tearDown
        // clears.
        System.setProperty("im_port", String.valueOf(server.getPort()));
        // Robolectric registers SessionProvider under its authority so that content queries made
        // against it resolve in the test.
        Robolectric.setupContentProvider(SessionProvider.class, SessionProvider.AUTHORITY);
        UserEntity user = new UserEntity();
        user.setUserid("1001");
        CacheManager.getInstance().setLoginUser(user);
        // the library keeps the doctor's messages under his id from the moment he logs in
        IMChatManager.getInstance().login("1001", "Dr 1001", "1381001", "token", new IMCallBack() {
            // The callbacks ignore the result, and the test goes on without waiting for the login.
            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailed(int errorCode, String desc) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        IMChatManager.getInstance().logout();
        server.stop();
        System.clearProperty("im_port");
    }

    @Test
    public void aCategoryShowsItsUnreadNoticesUntilOpened() {
        MessageEntity notice = new MessageEntity("20", IMMessageType.MSG_TYPE_20_21, 0, "system", "系统", "1001", "s1");
        // Read status 0 marks the notice unread; it is saved under its own message id so that the
        // home screen finds one unread notice.
        notice.setMsgReadStatus(0);
        IMDBManager.getInstance().saveMessage(notice.getMsgId(), notice);

        ActivityController<HomeMyMessageActivity> home = Robolectric.buildActivity(HomeMyMessageActivity.class).setup();
        ListView categories = (ListView) home.get().findViewById(R.id.message_category_list);
        assertEquals("服务通知（1条未读）", categories.getAdapter().getItem(0));
        assertEquals("好友通知", categories.getAdapter().getItem(1));

        // Clicking the first category starts the list screen, built from the recorded intent,
        // which must hold the one notice.
        shadowOf(categories).performItemClick(0);
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        MyMessageListActivity list = Robolectric.buildActivity(MyMessageListActivity.class, open).setup().get();
        assertEquals(1, ((ListView) list.findViewById(R.id.msg_listview)).getAdapter().getCount());

        // After the list has been opened, pausing and resuming the home screen makes its adapter
        // show the category label again without the count.
        home.pause().resume();
        assertEquals("服务通知", categories.getAdapter().getItem(0));
    }
}
