/*
 * Pins SignatureUtil.sign's string format and sha1's Base64 output. Also checks that
 * ErrorLogger.error writes to logcat at ERROR level, read back through Robolectric's ShadowLog.
 */
package com.xiaomi.accountsdk.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.InvalidParameterException;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilTest {

    @Test
    public void signsMethodPathSortedParamsAndKey() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("b", "2");
        params.put("a", "");
        // Worked case: "post" is upper-cased and only the path /x/y is kept from the URL, dropping
        // host and query. The params are sorted so a= comes before b=2 despite insertion order,
        // and the key comes last: POST&/x/y&a=&b=2&key.
        String sig = SignatureUtil.sign("post", "https://host.example/x/y?q=1", params, "key");
        assertEquals(SignatureUtil.sha1("POST&/x/y&a=&b=2&key"), sig);
        // SHA-1 of "abc", Base64.
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", SignatureUtil.sha1("abc"));
        // sha1 returns null for null input rather than throwing.
        assertNull(SignatureUtil.sha1(null));
        try {
            // An empty key is refused with InvalidParameterException instead of producing a
            // signature.
            SignatureUtil.sign("GET", "/x", params, "");
            fail();
        } catch (InvalidParameterException expected) {
        }
    }

    @Test
    public void errorLoggerWritesToLogcatAtErrorLevel() {
        ErrorLogger.error("SignTest", "bad");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("SignTest").get(0);
        assertEquals(android.util.Log.ERROR, item.type);
        assertEquals("bad", item.msg);
    }
}
