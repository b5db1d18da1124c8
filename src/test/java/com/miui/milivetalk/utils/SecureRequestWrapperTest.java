/*
 * Checks SecureRequestWrapper's request protection under Robolectric. encryptParams encrypts each
 * parameter with a Base64 key and adds a "signature" over the URL path and the encrypted values.
 * decryptResponse reverses the encryption only with the same key. The second test pins
 * EncryptionUtils' signature string, its handling of empty values and "_nonce", and getMd5's
 * output.
 */
package com.miui.milivetalk.utils;

import android.util.Base64;

import com.miui.milivetalk.utils.SecureRequestWrapper.EncryptionUtils;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SecureRequestWrapperTest {
    /**
     * Sixteen ASCII bytes give a 128-bit AES key. OTHER_KEY is the same bytes in reverse order, so
     * it is equally valid for AES but a different key.
     */
    private static final String KEY = Base64.encodeToString("0123456789abcdef".getBytes(), Base64.NO_WRAP);
    private static final String OTHER_KEY = Base64.encodeToString("fedcba9876543210".getBytes(), Base64.NO_WRAP);

    @Test
    public void paramsAreEncryptedAndSignedAndDecryptOnlyWithTheirKey() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", "13800000000");
        params.put("lang", "zh_CN");
        Map<String, String> sent = SecureRequestWrapper.encryptParams("POST", "https://s.example/api/dial", params, KEY);
        // The signature is removed before recomputing because it was computed over the other
        // fields only. The expected "/api/dial" shows that only the URL's path is signed, not its
        // scheme or host.
        String signature = sent.remove("signature");
        assertEquals(EncryptionUtils.generateSignature("POST", "/api/dial", sent, KEY), signature);
        // sent.get("phone") holds ciphertext, and decrypting it with KEY gives back the plain
        // number.
        assertEquals("13800000000", SecureRequestWrapper.decryptResponse(KEY, sent.get("phone")));
        try {
            // The same ciphertext under OTHER_KEY must throw InvalidResponseException rather than
            // return wrong text.
            SecureRequestWrapper.decryptResponse(OTHER_KEY, sent.get("phone"));
            fail();
        } catch (InvalidResponseException expected) {
        }
        // A key AES can't take: the cipher fails and no params are returned.
        assertNull(SecureRequestWrapper.encryptParams("POST", "/api/dial", params, "c2hvcnQ="));
    }

    @Test
    public void signatureVariantsAndMd5() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("b", "");
        params.put("a", "1");
        // Worked case: "get" becomes "GET" and the params are sorted to a=1 then b=, keeping the
        // empty value. The key follows, everything is joined by &, and the result is hashed with
        // hash4SHA1.
        String plain = EncryptionUtils.generateSignature("get", "/p", params, KEY);
        assertEquals(EncryptionUtils.hash4SHA1("GET&/p&a=1&b=&" + KEY), plain);
        // Both variants include the empty b= here, so they agree until a _nonce is added.
        assertEquals(plain, EncryptionUtils.generateSignatureCountEmptyValue("GET", "/p", params, KEY));
        // The nonce is signed by generateSignature only.
        params.put("_nonce", "n");
        assertEquals(plain, EncryptionUtils.generateSignatureCountEmptyValue("GET", "/p", params, KEY));
        assertNotEquals(plain, EncryptionUtils.generateSignature("GET", "/p", params, KEY));
        // getMd5 gives the lowercase hex of the digest, and a null input gives null instead of
        // throwing.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptionUtils.getMd5("abc"));
        assertNull(EncryptionUtils.getMd5(null));
    }
}
