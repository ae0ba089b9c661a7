/*
 * Checks that CacheManager keeps the login user and the doctor info through clearCache(false), and
 * drops them on clearCache(true).
 */
package com.peldenia.dt.cache;

import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void loginUserIsKeptAcrossAMemoryClearAndGoneAfterLogOut() {
        DocMainInfoEntity info = new DocMainInfoEntity();
        info.setUserid("u42");
        info.setName("王医生");
        CacheManager.getInstance().setDocMainInfo(info, "token-1");

        // false keeps the login: its id, its token and the doctor's name all still read back.
        CacheManager.getInstance().clearCache(false);
        UserEntity user = CacheManager.getInstance().getLoginUser();
        assertEquals("u42", user.getUserid());
        assertEquals("token-1", user.getToken());
        assertEquals("王医生", CacheManager.getInstance().getDocMainInfo().getName());

        // true logs out: there is no user, and the id reads as "-1".
        CacheManager.getInstance().clearCache(true);
        assertNull(CacheManager.getInstance().getLoginUser());
        assertEquals("-1", CacheManager.getInstance().getLoginUserId());
    }
}
