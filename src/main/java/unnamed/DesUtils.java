/*
 * Symmetric DES in CBC mode with PKCS5 padding, using the UTF-8 bytes of one fixed key string both
 * as the DES key and as the IV. encrypt Base64-encodes the ciphertext and decrypt reverses that,
 * so decrypt only recovers text produced with the same key and IV.
 */
package unnamed;

import android.util.Base64;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils {
    /**
     * 密钥
     */
    private static final String key = "FamDoc18";


    /**
     * 解密
     */
    public static String decrypt(String message) {
        String res = "";
        try {
            // Any failure from here on, such as bad Base64, wrong padding or a bad length, is
            // caught, and the method returns an empty string.
            byte[] message1 = Base64.decode(message.getBytes(), Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            IvParameterSpec ivParameterSpec = new IvParameterSpec(key.getBytes("UTF-8"));
            AlgorithmParameterSpec paramSpec = ivParameterSpec;

            cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
            byte[] hasil = cipher.doFinal(message1);
            // The bytes become text in the platform default charset, which matches the
            // message.getBytes() call in encrypt.
            res = new String(hasil);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * 加密
     */
    public static String encrypt(String url) throws Exception {

        String message = url;
        String res = "";
        // Unlike decrypt, this method lets failures propagate to the caller as exceptions.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

        IvParameterSpec ivParameterSpec = new IvParameterSpec(key.getBytes("UTF-8"));
        AlgorithmParameterSpec paramSpec = ivParameterSpec;

        cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
        byte[] hasil = cipher.doFinal(message.getBytes());

        // Base64.DEFAULT wraps lines and appends a newline, so the returned string may contain
        // line breaks.
        res = new String(Base64.encode(hasil, Base64.DEFAULT));
        return res;

    }


}
