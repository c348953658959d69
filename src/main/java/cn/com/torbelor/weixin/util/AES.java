/*
 * AES encryption of text, and conversion of the resulting bytes to a hex string.
 */
package cn.com.torbelor.weixin.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	/**
	 * AES 加密（UTF-8 内容，128 位密钥取自密码的 MD5），失败返回 null
	 */
	public static byte[] encrypt2(String content, String password) {
		try {
			// MD5 always yields 16 bytes, so any password gives a 128-bit key. A null password or
			// null content throws inside the try, and the method returns null.
			byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(content.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 二进制转大写十六进制
	 */
	public static String parseByte2HexStr(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		for (byte b : buf) {
			// Masks to 0-255, so a byte of -1 prints as FF.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
