/*
 * Reads and writes whole files as UTF-8 text or Java-serialized objects, and copies streams. copy
 * closes both streams, and readAll and copyFile rely on that. Read failures give "" or null; write
 * failures are printed and otherwise ignored.
 */
package com.obvanex.appcloud.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * 文件读写
 */
public final class FileUtil {

	/**
	 * 描述:读文本文件，不存在时返回""
	 */
	public static String read(String dir, String name) {
		try {
			// A missing file throws FileNotFoundException, an IOException, so it also gives "".
			return new String(readAll(new FileInputStream(new File(dir, name))), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public static void write(String dir, String name, String content) {
		try (OutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 描述:读完并关闭输入流
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	/**
	 * 描述:把输入流写完到输出流，关闭两者
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			// InputStream.read blocks until at least one byte is read or returns -1 at the end, so
			// > 0 copies everything.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static Object readObject(String dir, String name) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, name)))) {
			return in.readObject();
		} catch (Exception e) {
			// Any failure, such as a missing file or an unknown class, returns null, which cannot
			// be told apart from a stored null.
			return null;
		}
	}

	public static void writeObject(Object obj, String dir, String name) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)))) {
			out.writeObject(obj);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void copyFile(File from, File to) throws IOException {
		// 打不开目标文件时也关闭已打开的输入流(copy还会再关一次，无妨)
		try (InputStream in = new FileInputStream(from)) {
			copy(in, new FileOutputStream(to));
		}
	}
}
