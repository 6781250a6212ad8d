/*
 * Works on the local log directory given by DirUtils.LOG_DATA_PATH: it can delete the files there,
 * total their sizes, and format a byte count as a short string with a unit.
 */
package com.elbelix.smartbra.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UartLogUtil {

	/**
	 * Copied from DirUtils when the class loads; the listing and size methods below all read this
	 * one directory.
	 */
	private static final String LOG_PATH = DirUtils.LOG_DATA_PATH;

	/**
	 * log写入（当前为空实现）
	 */
	public static synchronized void recordWrite(String action, byte[] value) {
	}

	/**
	 * log写入（当前为空实现）
	 */
	public static synchronized void recordWrite(String action, String value) {
	}

	/**
	 * 写入到本地
	 *
	 * @param action
	 * @param value
	 */
	private static void writeLogFile(String action, String value) {

		String time = new SimpleDateFormat("HH:mm:ss|SSS", Locale.CHINESE).format(new Date());

		String s = time + action + " -> " + value + "\r\n";
		File path = new File(LOG_PATH);
		if (!path.exists()) {
			path.mkdirs();
		}
		deleteOldFile();//删除旧文件
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
		String date = sdf.format(new Date());
		File file = new File(LOG_PATH + "/" + "dataLog_" + date + ".txt");
		FileWriter fw = null;
		try {
			fw = new FileWriter(file, true);
			fw.append(s);
			fw.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {

			if (null != fw) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除旧文件
	 */
	private static void deleteOldFile() {
		Date date = new Date();
		date.setTime(date.getTime() - 3 * 24 * 60 * 60 * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
		String today = sdf.format(date);
		File file = new File(LOG_PATH + "/" + "dataLog_" + today + ".txt");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 删除扫描到本地缓存的log数据
	 */
	public static void deleteCacheLogFiles() {
		// listFiles gives null when the directory is missing or unreadable, and the call then ends
		// with nothing deleted. Each entry is deleted directly; a subdirectory that still holds
		// files stays, since File.delete removes only empty directories.
		File path = new File(LOG_PATH);
		File[] files = path.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 获取扫描到本地缓存的log数据 文件大小
	 */
	public static String getFormatCacheLogsLength() {
		// Combines the two methods below; for example, 1536 bytes in total shows as 1.50KB.
		return formatFileLength(getCacheLogsLength());
	}

	/**
	 * 获取扫描到本地缓存的log数据 文件大小
	 */
	public static long getCacheLogsLength() {
		// Sums the lengths of the entries directly inside the directory without recursing, and a
		// missing directory counts as 0.
		File path = new File(LOG_PATH);
		File[] files = path.listFiles();
		if (files == null) {
			return 0;
		}
		long filseLength = 0;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.exists()) {
				filseLength += file.length();
			}
		}
		return filseLength;
	}

	/**
	 * 格式化单位
	 * 文件大小
	 */
	public static String formatFileLength(long size) {
		// The #.00 pattern always prints two decimals, so 512 bytes shows as 512.00B, while 0 is
		// special-cased to 0B. Each unit starts at 1024 of the one below, and a value just under a
		// boundary can round up: 1048575 bytes gives 1024.00KB.
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (size == 0) {
			fileSizeString = "0B";
		} else if (size < 1024) {
			fileSizeString = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			fileSizeString = df.format((double) size / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) size / 1073741824) + "GB";
		}
		return fileSizeString;
	}
}
