/*
 * Hashes a string's UTF-8 bytes with MessageDigest and writes the 16-byte digest as 32 lowercase
 * hex characters.
 */
package com.sp.ads.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名（validate）
 */
public class MD5 {

	/**
	 * 字符串 UTF-8 编码后的 MD5，32 位小写十六进制
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte prints
				// as exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
