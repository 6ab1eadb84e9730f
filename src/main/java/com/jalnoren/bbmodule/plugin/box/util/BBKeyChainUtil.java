/*
 * Keeps one keychain, a string map inside BBKeyChainPo, in static fields shared by the whole
 * process, and persists it to a single file through PullBBUserDefaultService. init must run first:
 * it records the folder and file name, then either writes a new seeded file or reads the existing
 * one. pause and destory rewrite the file from the current map, but only if the file exists. The
 * map accessors ignore null or empty keys and do nothing while no keychain is loaded. The stream
 * methods copy files in and out, storing a copy's path as the value.
 */
package com.jalnoren.bbmodule.plugin.box.util;

import com.jalnoren.bbmodule.plugin.box.PluginBox;
import com.jalnoren.bbmodule.plugin.box.po.BBKeyChainPo;
import com.jalnoren.bbmodule.plugin.box.service.PullBBUserDefaultService;
import com.jalnoren.bbmodule.utils.SDCardUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class BBKeyChainUtil {
	
	private static String rootNode = "keychain";
	
	public static BBKeyChainPo keyChainPo;
	
	private static String dir;
	private static String fileName;
	
	public static void init(String dir,String fileName) throws Exception {
		BBKeyChainUtil.dir = dir;
		BBKeyChainUtil.fileName = fileName;
		
		// The seed entry is written at once, so the existence checks in pause and destory pass
		// afterward.
		if(!SDCardUtil.checkFileExist(dir, fileName)) {
			keyChainPo = new BBKeyChainPo();
			HashMap<String, String> infos = new HashMap<String,String>();
			infos.put("bband_init", "0");
			keyChainPo.setInfos(infos);
			
			// Plain concatenation, so dir needs a trailing separator, as the path PluginBox passes
			// has; the read branch uses File(dir, fileName) instead.
			FileOutputStream outputStream = new FileOutputStream(new File(dir + fileName));
			PullBBUserDefaultService.saveKeyChain(keyChainPo, outputStream);
		} else {
			FileInputStream inputStream = new FileInputStream(new File(dir,fileName));
			keyChainPo = PullBBUserDefaultService.getKeyChain(inputStream);
		}
	}
	
	public static void resume() {
		
	}
	
	public static void pause() throws Exception {
		// If the file was removed since init, changes made in memory are not written.
		if(SDCardUtil.checkFileExist(dir, fileName)) {
			FileOutputStream outputStream = new FileOutputStream(new File(dir + fileName));
			PullBBUserDefaultService.saveKeyChain(keyChainPo, outputStream);
		}
	}
	
	public static void destory() throws Exception {
		if(SDCardUtil.checkFileExist(dir, fileName)) {
			FileOutputStream outputStream = new FileOutputStream(new File(dir + fileName));
			PullBBUserDefaultService.saveKeyChain(keyChainPo, outputStream);
		}
	}
	
	public static void setKeyChain(String key,String value) {
		if(keyChainPo!=null) {
			if(key!=null&&!"".equals(key)) {
				Map<String, String> infos = keyChainPo.getInfos();
				infos.put(key, value);
			}
		}
	}
	
	public static String getKeyChain(String key) {
		// Callers can get "" when nothing is loaded or the key is empty, but null when the key is
		// missing from the map.
		String valueStr = "";
		if(keyChainPo!=null) {
			if(key!=null&&!"".equals(key)) {
				Map<String, String> infos = keyChainPo.getInfos();
				valueStr = infos.get(key);
			}
		}
		
		return valueStr;
	}
	
	public static boolean deleteKeyChain(String key) {
		if(keyChainPo!=null) {
			if(key!=null&&!"".equals(key)) {
				Map<String, String> infos = keyChainPo.getInfos();
				infos.remove(key);
				// Reports true even when the key was not present.
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean containsKeyChain(String key) {
		if(keyChainPo!=null) {
			if(key!=null&&!"".equals(key)) {
				return keyChainPo.getInfos().containsKey(key);
			}
		}
		
		return false;
	}
	
	public static boolean loadKeychainStream(String key, String desPath) {
		// An empty key yields "", which passes the null check; FileInputStream then throws
		// FileNotFoundException and the method returns false.
		String srcPathKey = getKeyChain(key);
		if(srcPathKey!=null) {
			FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(srcPathKey);
				FileOutputStream outputStream = new FileOutputStream(desPath);
				try {
					IOUtils.copy(inputStream, outputStream);
				} finally {
					IOUtils.closeQuietly(inputStream);
					// An IOException from closing the output is caught below, so the method
					// returns false even after a full copy.
					outputStream.close();
				}
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	public static boolean saveKeychainStream(String key, String srcPath) {
		// Rejected before any folder is created or file opened.
		if(srcPath==null||"".equals(srcPath)) {
			return false;
		}
		
		FileInputStream inputStream;
		try {
			inputStream = new FileInputStream(srcPath);
			
			String jalnorenTempDir = SDCardUtil.getSDPATH() + PluginBox.JALNOREN_PATH + "bbtemp/";
			if(!SDCardUtil.checkDirExist(jalnorenTempDir)) {
				SDCardUtil.createDir2SDCard(jalnorenTempDir);
			}
			
			// copy into the temp dir under a timestamp name, keeping the source extension
			String tempPathStr = srcPath;
			// Example: "/sdcard/a/photo.jpg" splits on dots into "/sdcard/a/photo" and "jpg",
			// giving "<temp dir><millis>.jpg".
			String[] tempPathSplits = tempPathStr.split("\\.");
			String tempFileSuffixStr = tempPathSplits[tempPathSplits.length - 1];
			tempPathStr = jalnorenTempDir + String.valueOf(System.currentTimeMillis()) + "." + tempFileSuffixStr;
			FileOutputStream outputStream = new FileOutputStream(tempPathStr);
			try {
				IOUtils.copy(inputStream, outputStream);
			} finally {
				IOUtils.closeQuietly(inputStream);
				outputStream.close();
			}
			
			// The stored value is the temp copy's path, not srcPath, so a later loadKeychainStream
			// reads from the copy. The map change is written to disk only on the next pause or
			// destory.
			setKeyChain(key, tempPathStr);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
