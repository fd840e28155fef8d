/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using a fixed key and
 * initialization vector that are both stored as Base64 text and decoded again on every call.
 * Ciphertext travels as single-line Base64. encrypt and decrypt each rebuild the cipher and key
 * from scratch and share no state; any failure is printed and turned into a null result. The MD5
 * helpers hash a string's UTF-8 bytes into 32 hex characters, lowercase from getMD5 and uppercase
 * from getMyMD5.
 */
package com.k12.teacher.utils.PTTools;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PTDESUtils {

    // 密钥和偏移量，均为 Base64 编码
    private static final String KEY = "YOUR_DES_KEY";
    private static final String ivValue = "i79bAqnIk4I=";

    /**
     * Returns null if decoding throws, which makes the DESKeySpec constructor throw and encrypt or
     * decrypt return null; DESKeySpec uses the first 8 bytes and rejects fewer.
     */
    private static byte[] getMyKey() {
        byte[] kbytes = null;
        try {
            kbytes = android.util.Base64.decode(KEY, android.util.Base64.DEFAULT);
        } catch (Exception e) {

        }
        return kbytes;
    }

    /**
     * Same pattern for the IV; for DES in CBC mode the decoded value must be exactly 8 bytes or
     * cipher.init rejects it.
     */
    private static byte[] getIvValue() {
        byte[] kbytes = null;
        try {
            kbytes = android.util.Base64.decode(ivValue, android.util.Base64.DEFAULT);
        } catch (Exception e) {

        }
        return kbytes;
    }


    /**
     * DES算法，加密
     *
     * @param data 待加密字符串
     * @return 加密后的字符串，DES加密，BASE64编码
     */
    public static String encrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            //从原始密匙数据创建一个DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(getMyKey());
            //创建一个密匙工厂，然后用它把DESKeySpec对象转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);
            // 使用CBC,需要一个向量iv，可增加加密算法的强度
            IvParameterSpec iv = new IvParameterSpec(getIvValue());
            cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
            // 现在，获取数据并加密
            // 正式执行加密操作
            byte[] results = cipher.doFinal(data.getBytes());
            // NO_WRAP matches the decode in decrypt. The plaintext bytes above come from the
            // platform default charset, the same charset decrypt uses to rebuild the string.
            return new String(Base64.encode(results, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * DES算法，解密
     *
     * @param data 待解密字符串
     * @return 解密后的字符串
     */
    public static String decrypt(String data) {
        try {

            // Malformed Base64 throws here; a wrong key, IV or truncated ciphertext fails later in
            // doFinal. Both end in the null return.
            byte[] info = Base64.decode(data, Base64.NO_WRAP);


            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            //从原始密匙数据创建一个DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(getMyKey());
            //创建一个密匙工厂，然后用它把DESKeySpec对象转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);
            // 使用CBC,需要一个向量iv，可增加加密算法的强度
            IvParameterSpec iv = new IvParameterSpec(getIvValue());
            cipher.init(Cipher.DECRYPT_MODE, securekey, iv);
            // 正式执行解密操作
            byte[] results = cipher.doFinal(info);

            return new String(results);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * @description  把一个16byte的MD5码转成32byte的String字符串
     */
    public static String getMD5(String str) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {

            return "";
        } catch (UnsupportedEncodingException e) {

            return "";
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        // Each byte is masked to 0..255 and written as two hex digits. toHexString drops the
        // leading zero, so 0x0A gives "a", which is padded to "0a", and -1 gives "ff".
        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString();
    }

    public static String getMyMD5(String str) {
        return exChangeToBigChar(getMD5(str));
    }

    public static String exChangeToBigChar(String str) {
        return str.toUpperCase();
    }

    public static String exChangeToSmall(String str) {
        return str.toLowerCase();
    }
}
