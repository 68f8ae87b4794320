/*
 * Converts text to UTF-8 bytes and then to Base64 with no line breaks, and decodes Base64 back to
 * UTF-8 text; Base64 is the only transformation applied.
 */
package util;

import android.util.Base64;

/**
 * 请求与返回的数据以UTF-8文本的base64传输
 */
public class BASE64Util {

	public static String encryptBASE64(String data) throws Exception {
		return encryptBASE64Byte(data.getBytes("UTF-8"));
	}

	public static String encryptBASE64Byte(byte[] data) throws Exception {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decryptBASE64(String data) throws Exception {
		return new String(Base64.decode(data, Base64.DEFAULT), "UTF-8");
	}
}
