/*
 * File helpers rooted at the external storage directory: GameEnvironment path constants are
 * appended to it to read, write and test for the device, info and install files. saveFile
 * overwrites the file and creates missing parent folders first; failures are logged, not thrown.
 * The class also unpacks gzip files, deletes folder trees and makes ids, Base64 strings and dip
 * values.
 */
package com.selvavik.magicandkingship.game;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Files on the SD card (device, client id and low-res install marks), gunzip and small helpers.
 */
public class ToolUtils {

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	public static void saveDeviceFile(byte[] data) {
		saveFile(GameEnvironment.DEVICEINFODAT, data);
	}

	/**
	 * The client id kept in info.dat, or "" when there is none yet.
	 */
	public static String readInfoFile() {
		// The path is built by string concatenation, so the constant must start with a separator.
		File file = new File(getExternalStorageDirectory() + GameEnvironment.BASEINFODATFILE);
		if (!file.exists()) {
			return "";
		}
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// Reads the whole file in one go, with its length cast to int.
			byte[] data = new byte[(int) file.length()];
			in.readFully(data);
			return new String(data, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void saveInfoFile(byte[] data) {
		saveFile(GameEnvironment.BASEINFODATFILE, data);
	}

	public static boolean isInstallFileExist() {
		return new File(getExternalStorageDirectory() + GameEnvironment.INSTALLFILE).exists();
	}

	public static void saveInstallFile(byte[] data) {
		saveFile(GameEnvironment.INSTALLFILE, data);
	}

	private static void saveFile(String name, byte[] data) {
		File file = new File(getExternalStorageDirectory() + name);
		// Creates missing folders so the first save on an empty card works.
		file.getParentFile().mkdirs();
		// false overwrites any earlier content instead of appending.
		try (FileOutputStream out = new FileOutputStream(file, false)) {
			out.write(data);
		} catch (IOException e) {
			Log.i("gamelog", "saveFile " + name + " e = " + e);
		}
	}

	public static String getGenerateClientId() {
		// 32 hex characters: a random UUID with its four hyphens removed.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static int px2dip(Context context, int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest value: 301 px at density 2.0 gives
		// 150.5 + 0.5, so 151, while 300 px gives 150.
		return (int) (px / scale + 0.5f);
	}

	public static String getBase64(String str) {
		try {
			// NO_WRAP keeps the output on one line, with no line breaks.
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (IOException e) {
			return "";
		}
	}

	public static void RecursionDeleteFile(File file) {
		// Null for a plain file or a folder that can't be listed. Children are deleted first,
		// because a folder must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				RecursionDeleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * Unpacks the gzip file gz into out; false when gz can't be read or unpacked.
	 */
	public static boolean doUncompressFile(String gz, String out) {
		try (InputStream in = new GZIPInputStream(new FileInputStream(gz));
			 OutputStream os = new FileOutputStream(out, false)) {
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at the end of the data, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			Log.i("gamelog", "doUncompressFile " + gz + " e = " + e);
			// After a failure, out may be left partly written or empty.
			return false;
		}
	}
}
