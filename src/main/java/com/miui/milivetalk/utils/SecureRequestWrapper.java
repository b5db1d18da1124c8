/*
 * Signs, hashes and AES-encrypts request data for secure calls. encryptParams and decryptResponse
 * delegate to the SDK's SecureRequest with an AESCoder keyed by ssecurity. EncryptionUtils offers
 * the same building blocks directly: an AES/CBC cipher built from a Base64 key, Base64 string
 * encode and decode through that cipher, SHA1 signatures over method, path, sorted params and
 * ssecurity, and MD5 and UUID helpers. Encryption and decryption must use the same ssecurity for a
 * round trip to succeed.
 */
package com.miui.milivetalk.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.accountsdk.a.AESCoder;
import com.xiaomi.accountsdk.utils.TextCipher;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SecureRequest;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureRequestWrapper {
    private static final String TAG = "SecureRequestWrapper";

    public static Map<String, String> encryptParams(
            String method, String url, Map<String, String> params, String ssecurity) {
        // Stays null when encryption throws CipherException, so callers get null instead of an
        // exception and must check for it.
        Map<String, String> encryptedParams = null;
        try {
            encryptedParams = SecureRequest.encryptParams(method, url, params, ssecurity, getCryptCoder(ssecurity));
        } catch (CipherException e) {
            Logger.e(TAG, e, "encryptParams exception: ");
            Logger.v(TAG, "encryptParams failed: %s %s.", method, url);
        }
        return encryptedParams;
    }

    public static String decryptResponse(String ssecurity, String toProcess)
            throws InvalidResponseException {
        TextCipher textCipher = getCryptCoder(ssecurity);
        String decryptResult = null;
        try {
            decryptResult = textCipher.decrypt(toProcess);
        } catch (CipherException e) {
            // Wraps cipher failures so callers handle a single response error type.
            throw new InvalidResponseException("failed to decrypt response", e);
        }
        return decryptResult;
    }

    /**
     * Builds a new coder on every call; nothing is cached between requests.
     */
    private static TextCipher getCryptCoder(String ssecurity) {
        return new AESCoder(ssecurity);
    }

    public static class EncryptionUtils {
        private static final String UTF_8 = "UTF-8";

        public static Cipher newAESCipher(String ssecurity, int mode) {
            // ssecurity is the Base64 form of the raw AES key. Its decoded length must be a valid
            // AES key size, or init throws InvalidKeyException below.
            byte[] secretKey = Base64.decode(ssecurity, Base64.NO_WRAP);
            SecretKeySpec skSpec = new SecretKeySpec(secretKey, "AES");

            try {
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Encrypt and decrypt ciphers must use the same IV for a round trip to succeed.
                c.init(mode, skSpec, new IvParameterSpec("0102030405060708".getBytes()));
                return c;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            // Reached only after one of the caught init errors; null tells the caller that no
            // cipher could be built.
            return null;
        }

        public static String generateSignatureCountEmptyValue(String method, String url, Map<String, String> params,
                                                              String ssecurity) {
            // Same as generateSignature, except that a _nonce parameter is left out; empty values
            // still count.
            return generateSignatureImpl(method, url, params, ssecurity, true);
        }

        private static String generateSignatureImpl(String method, String url, Map<String, String> params, String ssecurity,
                                                    boolean countEmptyValue) {
            // Fails fast because ssecurity is the secret that is always appended last.
            if (TextUtils.isEmpty(ssecurity)) {
                throw new InvalidParameterException("security is not nullable");
            }

            List<String> elements = new ArrayList<String>();
            if (method != null) {
                elements.add(method.toUpperCase());
            }
            if (url != null) {
                elements.add(Uri.parse(url).getEncodedPath());
            }
            if (params != null && !params.isEmpty()) {
                // TreeMap sorts by key, so the string is built in the same order whatever order
                // the caller's map iterates in.
                TreeMap<String, String> sortedParams = new TreeMap<String, String>(params);
                Iterator<Map.Entry<String, String>> iter = sortedParams.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> param = iter.next();
                    String key = param.getKey();
                    if ("_nonce".equals(key)) {
                        // nonce 不参与签名
                        continue;
                    }
                    // 值为空的参数仅在 countEmptyValue 为 true 时参与签名
                    if (countEmptyValue || !TextUtils.isEmpty(param.getValue())) {
                        // With countEmptyValue true, a null value is formatted as "key=null".
                        elements.add(String.format("%s=%s", key, param.getValue()));
                    }
                }
            }
            elements.add(ssecurity);

            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String elem : elements) {
                if (first) {
                    first = false;
                } else {
                    sb.append('&');
                }
                sb.append(elem);
            }
            return hash4SHA1(sb.toString());
        }

        public static String hash4SHA1(String data) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                // Hashes the UTF-8 bytes. The 20-byte SHA1 digest comes back as a 28-character
                // Base64 string with no line breaks.
                byte[] sha1hash = md.digest(data.getBytes(UTF_8));

                return Base64.encodeToString(sha1hash, Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Reached only if SHA1 or UTF-8 is unavailable, since the signature cannot be built
            // without them.
            throw new IllegalStateException("failed to SHA1");
        }

        public static String decodeString(String ssecurity, String secureString, String charset)
                throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
            // Builds a fresh decrypt cipher on every call.
            return decodeString(newAESCipher(ssecurity, Cipher.DECRYPT_MODE), secureString, charset);
        }

        public static String decodeString(Cipher cipher, String secureString, String charset)
                throws IllegalBlockSizeException,
                BadPaddingException, UnsupportedEncodingException {
            if (charset == null) {
                charset = UTF_8;
            }
            // secureString is Base64 text. Its bytes are taken in the given charset before
            // decoding, and the decrypted bytes are turned back into text with the same charset,
            // which defaults to UTF-8 when null.
            byte[] decoded = Base64
                    .decode(secureString.getBytes(charset), Base64.NO_WRAP);
            return new String(cipher.doFinal(decoded), charset);
        }

        public static String encodeString(String ssecurity, String s, String charset)
                throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
            return encodeString(newAESCipher(ssecurity, Cipher.ENCRYPT_MODE), s, charset);
        }

        public static String encodeString(Cipher cipher, String s, String charset)
                throws IllegalBlockSizeException,
                BadPaddingException, UnsupportedEncodingException {
            if (charset == null) {
                charset = UTF_8;
            }
            // Mirror of decodeString: charset bytes are encrypted and then Base64-encoded without
            // line wrap. decodeString with the same key and charset therefore returns s.
            return Base64.encodeToString(cipher.doFinal(s.getBytes(charset)), Base64.NO_WRAP);
        }

        /**
         * Generate signature over method, path, all params and ssecurity.
         */
        public static String generateSignature(String method, String url, Map<String, String> params,
                                               String ssecurity) {
            if (TextUtils.isEmpty(ssecurity)) {
                throw new InvalidParameterException("security is not nullable");
            }

            List<String> elements = new ArrayList<String>();
            if (method != null) {
                elements.add(method.toUpperCase());
            }
            if (url != null) {
                elements.add(Uri.parse(url).getEncodedPath());
            }
            if (params != null && !params.isEmpty()) {
                // Unlike generateSignatureImpl, every entry is signed, including _nonce and empty
                // values. A null value appears as "key=null" through String.format.
                TreeMap<String, String> sortedParams = new TreeMap<String, String>(params);
                Iterator<Map.Entry<String, String>> iter = sortedParams.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> p = iter.next();
                    elements.add(String.format("%s=%s", p.getKey(), p.getValue()));
                }
            }
            elements.add(ssecurity);

            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String elem : elements) {
                if (first) {
                    first = false;
                } else {
                    sb.append('&');
                }
                sb.append(elem);
            }
            return hash4SHA1(sb.toString());
        }

        public static String getUUID() {
            return UUID.randomUUID().toString();
        }

        public static String getMd5(String data) {
            String md5Str = null;
            if (data != null) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    // Hashes the bytes of data in the platform default charset.
                    byte[] bytes = digest.digest(data.getBytes());
                    StringBuilder sb = new StringBuilder(40);
                    for (byte b : bytes) {
                        // Pads bytes below 0x10 to two hex digits, so 0x0a gives "0a" instead of
                        // "a". The result is always 32 lowercase hex characters.
                        if (((b & 0xFF) >> 4) == 0) {
                            sb.append("0").append(Integer.toHexString(b & 0xFF));
                        } else {
                            sb.append(Integer.toHexString(b & 0xFF));
                        }
                    }
                    md5Str = sb.toString();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            // Null when data is null or MD5 is unavailable.
            return md5Str;
        }
    }
}
