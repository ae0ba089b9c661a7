/*
 * Checks how Config.getServerUrlPrefix builds the server prefix from the url_api system property.
 */
package com.peldenia.dt.commons;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @After
    public void tearDown() {
        // System properties are process-wide; clearing it lets other tests see the default prefix.
        System.clearProperty("url_api");
    }

    @Test
    public void serverUrlPrefixEndsInExactlyOneSlash() {
        assertEquals("http://127.0.0.1:18080/", Config.getServerUrlPrefix());
        // A value without a trailing slash gets one added, while an empty value stays empty.
        System.setProperty("url_api", "http://127.0.0.1:9/api");
        assertEquals("http://127.0.0.1:9/api/", Config.getServerUrlPrefix());
        System.setProperty("url_api", "");
        assertEquals("", Config.getServerUrlPrefix());
    }
}
