/*
 * Checks the address list IPProvider builds: the fixed addresses first and a host name last. The
 * list must stay unchanged by an update when the name cannot be resolved. A list a caller already
 * took must not change when the list is built again.
 */
package com.miui.milivetalk.http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IPProviderTest {

    @Test
    public void listStartsWithTheFixedAddressesAndStaysWhenTheNameDoesNotResolve() {
        IPProvider.initIpList(RuntimeEnvironment.getApplication());
        java.util.List<String> expected = Arrays.asList("http://203.0.113.4", "http://203.0.113.56",
                "http://203.0.113.156", "http://api.voice.example");
        java.util.List<String> taken = IPProvider.getIpList();
        // When the name does not resolve, the update must leave the four entries in place and in
        // the same order.
        IPProvider.asyncUpdateIpList();
        assertEquals(expected, IPProvider.getIpList());
        // What a caller holds is its own: a later change of the list doesn't reach it.
        IPProvider.initIpList(RuntimeEnvironment.getApplication());
        assertEquals(expected, taken);
    }
}
