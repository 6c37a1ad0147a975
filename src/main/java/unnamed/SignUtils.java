package unnamed;

import android.util.Base64;

import java.security.MessageDigest;

/**
 *説明：加密签名类
 *
 */
public class SignUtils{
	private static String signSalt = "SIGN_SALT_PLACEHOLDER";
	private SignUtils() {
	}
	/**
	 * 全局数组
	 */
	private final static char[] strDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * 返回形式为数字跟字符串
	 * 
	 * @param bData 摘要字节
	 * @return 十六进制字符串
	 */
	private final static String bytesToHex(byte[] bData) {
		StringBuilder sb = new StringBuilder(2 * bData.length);
		for (int i = 0; i < bData.length; i++) {
			sb.append(strDigits[bData[i] >>> 4 & 0x0F]);
			sb.append(strDigits[bData[i] & 0x0F]);
		}
		return sb.toString();
	}
	/**
	 * 计算字节数组的摘要并返回十六进制字符串
	 *
	 * @param bData 字节数组
	 * @return 十六进制字符串, 失败时为空字符串
	 */
	public final static String hexDigest(byte[] bData) {
		try {
			MessageDigest md = MessageDigest.getInstance("");
			md.update(bData);
			return bytesToHex(md.digest());
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * 返回十六进制字符串
	 * 
	 * @param strObj
	 *            字符串
	 * @return 十六进制字符串, 失败时为空字符串
	 */
	public final static String md5Hex(String strObj) {
		try {
			return hexDigest(strObj.getBytes("UTF-8"));
		} catch (Exception e) {
			return "";
		}
	}
	/***
	 * 结果签名
	 * @param body
	 * 字符串
	 * @return
	 * 返回签名
	 */
	public static String sign(String body){
		String tmp = body + signSalt;
		String md5Sign = md5Hex(tmp);
		AppLog.debug("md5Sign = "+md5Sign);
		return Base64.encodeToString(md5Sign.getBytes(), Base64.DEFAULT);
	}
}
