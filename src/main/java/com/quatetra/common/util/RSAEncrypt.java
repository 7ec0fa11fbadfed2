/*
 * Encrypts text with an RSA public key given as Base64. The key is decoded into an RSAPublicKey,
 * the text's bytes are split into pieces that fit one PKCS#1 block each, and the cipher blocks are
 * joined and Base64-encoded. Any failure along the way is logged and turned into null.
 */
package com.quatetra.common.util;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAEncrypt {
    private static final String TAG = "RSAEncrypt";

    /** PKCS#1 v1.5 padding takes 11 bytes of every block. */
    private static final int PADDING_OVERHEAD = 11;

    /**
     * Encrypts data with an RSA public key (RSA/ECB/PKCS1Padding). Data longer than one block is
     * cut into pieces of (key bytes - 11) bytes, each piece is encrypted alone, and the cipher
     * blocks are concatenated. The result is Base64 without line breaks.
     *
     * @param data text to encrypt
     * @param publicKey Base64 of the X.509 (SubjectPublicKeyInfo) encoded public key
     * @param charset charset of the data bytes, e.g. "UTF-8"
     * @return the Base64 cipher text, or null when encryption fails
     */
    public static String encryptPublicKey(String data, String publicKey, String charset) {
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // This is the key size in bytes, rounded up, minus the padding; a 2048-bit modulus
            // gives 256 - 11 = 245 plain bytes per piece.
            int blockSize = (key.getModulus().bitLength() + 7) / 8 - PADDING_OVERHEAD;
            byte[] plain = data.getBytes(charset);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // For example, 600 plain bytes make pieces of 245, 245 and 110 bytes; each produces a
            // full 256-byte block, so 768 bytes are encoded.
            for (int offset = 0; offset < plain.length; offset += blockSize) {
                int length = Math.min(blockSize, plain.length - offset);
                // doFinal returns the cipher to its initialised state, so the same instance can
                // encrypt the next piece.
                out.write(cipher.doFinal(plain, offset, length));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encryptPublicKey failed", e);
            return null;
        }
    }
}
