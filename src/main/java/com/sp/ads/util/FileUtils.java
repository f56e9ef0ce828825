/*
 * Reads and writes files as text, raw bytes or serialized objects, and counts the bytes in a
 * stream. Each method opens, uses and closes its own reader or stream. An IOException is printed
 * and turned into a fallback result (an empty string, null or 0), or is simply swallowed by the
 * writers. The only shared state is a static table of lengths keyed by url, which getFileLength
 * fills and then consults.
 */
package com.sp.ads.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

/**
 * 文件存储工具类
 * 
 */
public class FileUtils {

	/**
	 * Maps each url to its byte count; values go in as Long and are parsed back through toString,
	 * and nothing here ever removes an entry.
	 */
	private static Properties fileLengthCache = new Properties();

	public static String readTextFile(File file) {
		try {
			FileReader reader = new FileReader(file);
			BufferedReader br = new BufferedReader(reader);
			StringBuilder sb = new StringBuilder();
			while (br.ready()) {
				String lineData = br.readLine();
				// Line terminators are dropped, so a file holding "ab", a newline, then "cd"
				// yields "abcd".
				sb.append(lineData);
			}
			br.close();
			reader.close();
			return sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static byte[] readByteFile(File file) {
		byte[] bytes = null;
		byte[] merged = null;
		try {
			FileReader reader = new FileReader(file);
			BufferedReader br = new BufferedReader(reader);
			while (br.ready()) {
				String lineData = br.readLine();
				// Each line is encoded with the platform default charset and appended without its
				// terminator; an empty file leaves merged null, so the result is null both for an
				// empty file and for a read error.
				byte[] lineBytes = lineData.getBytes();
				merged = array_merge(merged, lineBytes);
			}
			br.close();
			reader.close();
			return merged;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Builds a new array holding bt_1 followed by bt_2, treating a null bt_1 as empty; e.g. 3
	 * bytes plus 2 bytes give a 5-byte array. bt_2 must not be null.
	 */
	private static byte[] array_merge(byte[] bt_1, byte[] bt_2) {
		if (bt_1 == null) {
			bt_1 = new byte[0];
		}
		byte[] bt_3 = new byte[bt_1.length + bt_2.length];
		int i;
		for (i = 0; i < bt_1.length; i++) {
			bt_3[i] = bt_1[i];
		}
		for (i = 0; i < bt_2.length; i++) {
			bt_3[bt_1.length + i] = bt_2[i];
		}
		return bt_3;
	}

	public static void writeByteFile(File file, byte[] content) {
		try {
			FileOutputStream wr = new FileOutputStream(file);
			wr.write(content);
			wr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void writeTextFile(File file, String Content) {
		try {
			// FileWriter truncates the file and encodes with the platform default charset.
			FileWriter wr = new FileWriter(file);
			wr.write(Content);
			wr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stream's bytes as they are; closes the stream. Returns null on a read error.
	 */
	public static byte[] readByteFile(InputStream input) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			while (true) {
				int ch = input.read();
				if (ch == -1) {
					break;
				} else {
					bos.write(ch);
				}
			}
			input.close();
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The stream's size in bytes, remembered per url; closes the stream. A failed read returns 0
	 * and caches nothing.
	 */
	public static long getFileLength(String url, InputStream openStream) {
		long length;
		// A cached url skips reading entirely, but the stream is still closed so the caller never
		// has to.
		if (fileLengthCache.containsKey(url)) {
			length = Long.valueOf(fileLengthCache.get(url).toString());
			try {
				openStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			long count = 0;
			try {
				while (true) {
					int ch = openStream.read();
					if (ch == -1) {
						break;
					} else {
						// Counting one read() at a time, a 1,024-byte stream yields 1024, which is
						// then cached under url.
						count++;
					}
				}
				openStream.close();
				length = count;
				fileLengthCache.put(url, length);
			} catch (IOException e) {
				e.printStackTrace();
				return 0;
			}
		}
		return length;
	}

	/**
	 * 把一个图片的信息(AdImage)写入本地
	 */
	public static void writeObjectFile(File file, Object adImageInfo) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(file));
			// adImageInfo must be Serializable; otherwise writeObject throws, and the error is
			// only printed.
			oos.writeObject(adImageInfo);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到一个图片的信息(AdImage)从本地
	 */
	public static Object readObjectFile(String filename) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
					filename));
			// Null comes back for a missing or unreadable file or an unknown class; callers cast
			// the result themselves.
			Object o = ois.readObject();
			ois.close();
			return o;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;

	}
}
