/*
 * Thin wrappers over File and Environment for the external storage root: path building, a mount
 * check, existence checks, directory creation, deletion, and opening a file in another app.
 * getSDPATH always ends in "/", so callers can append a relative path directly, and PathUtil
 * compares prefixes against it.
 */
package com.jalnoren.bbmodule.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * SD卡文件工具，目录路径以"/"结尾
 */
public class SDCardUtil {

	public static String getSDPATH() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	public static boolean checkSDCARD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean checkDirExist(String dirPath) {
		// False for a path that exists but is a plain file.
		return new File(dirPath).isDirectory();
	}

	public static boolean checkFileExist(String filePath) {
		// False for directories as well as for missing paths.
		return new File(filePath).isFile();
	}

	public static boolean checkFileExist(String dirPath, String fileName) {
		return new File(dirPath, fileName).isFile();
	}

	public static File createDir2SDCard(String dirPath) {
		File dir = new File(dirPath);
		dir.mkdirs();
		return dir;
	}

	public static boolean deleteFile4SDCard(String dirPath, String fileName) {
		return new File(dirPath, fileName).delete();
	}

	/**
	 * Opens the file with the app that handles its type; an .apk opens the installer.
	 */
	public static void openFile(File file, Context context) {
		// Taken from the file name only, for example "save.dat" gives "dat", and the MIME type is
		// then looked up from that extension.
		String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Required when the context is not an activity, because starting an activity from outside
		// one needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
		context.startActivity(intent);
	}
}
