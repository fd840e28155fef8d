package com.k12.teacher.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/** Triple DES (ECB, PKCS5) of passwords, keyed by the request's 24-character tranid. */
public class ThreeDes {
    /** The cipher text in Base64, or null when the key is unusable. */
    public static String encode(String plain, String key) {
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            // DESedeKeySpec needs at least 24 key bytes; a shorter key throws and gives null. ECB
            // has no IV, so the same password and key always give the same text.
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes("UTF-8"))));
            return Base64.encodeToString(c.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
