/*
 * Checks how request parameters are signed. formUrlEncode joins the non-null pairs in key order,
 * urlEncode escapes that form, and RSAEncrypt encrypts it with a public key in whole 64-byte
 * blocks. The test decrypts those blocks one by one with the matching private key and gets the
 * encoded form back. A second test checks the MD5 value sign and that addCommonParams adds a
 * ten-digit request time and a block-aligned sign.
 */
package com.quatetra.sdk.self.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetra.common.util.EncodeUtils;
import com.quatetra.common.util.RSAEncrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class ParamsUtilsTest {

    @Test
    public void signDecryptsBackToTheSortedEncodedParams() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 512-bit key gives 64-byte cipher blocks, and PKCS#1 v1.5 padding leaves room for at
        // most 64 − 11 = 53 bytes of plain text in each block.
        generator.initialize(512);
        KeyPair pair = generator.generateKeyPair();
        Map<String, String> params = new HashMap<>();
        params.put("phone", "13800000000");
        params.put("app_id", "10001");
        params.put("ext_info", "{\"app_id\":\"10001\",\"network\":\"NETWORK_WIFI\",\"phone_model\":\"x_y\"}");
        params.put("empty", null);

        // Sorted by key, nulls left out, then URL-encoded: longer than one 53-byte RSA block.
        String form = ParamsUtils.formUrlEncode(new TreeMap<>(params));
        // The JSON in ext_info appears unescaped here; escaping only comes from the urlEncode step
        // that follows.
        assertEquals("app_id=10001&ext_info=" + params.get("ext_info") + "&phone=13800000000", form);
        String encoded = EncodeUtils.urlEncode(form);
        assertEquals(URLEncoder.encode(form, "UTF-8"), encoded);

        String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        byte[] sign = Base64.getDecoder().decode(RSAEncrypt.encryptPublicKey(encoded, publicKey, "UTF-8"));
        // More than one 64-byte block shows the long text was split across blocks rather than cut
        // down to fit one.
        assertTrue(sign.length > 64);
        assertEquals(0, sign.length % 64);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Each block was padded and encrypted on its own, so each one is decrypted separately and
        // the pieces are joined in order.
        for (int i = 0; i < sign.length; i += 64) {
            plain.write(cipher.doFinal(sign, i, 64));
        }
        assertEquals(encoded, plain.toString("UTF-8"));

        // A bad key gives no sign rather than an exception.
        assertEquals(null, RSAEncrypt.encryptPublicKey(encoded, "bm90IGEga2V5", "UTF-8"));
    }

    @Test
    public void commonParamsAndQyhjSign() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        // The values in key order, then the server key, as lower-case hex MD5.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("12key".getBytes(StandardCharsets.UTF_8));
        // With a=1 and b=2 the digest input is "1" + "2" + "key". The %032x format keeps leading
        // zeros, so the hex is always 32 characters long.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), ParamsUtils.genQyhjSignByValues(params, "key"));

        ParamsUtils.addCommonParams(params);
        // Ten digits matches seconds since the epoch; milliseconds would give thirteen.
        assertTrue(params.get("request_time").matches("\\d{10}"));
        // The real 512-bit key signs whole 64-byte blocks.
        assertEquals(0, Base64.getDecoder().decode(params.get("sign")).length % 64);
    }
}
