/*
 * Plugin that keeps a string keychain file on external storage through BBKeyChainUtil's static
 * state. load makes sure the folder exists and opens or creates the file b.b inside it. pauseLogic
 * saves the keychain unless this is the first run, and unload saves it once more. Failures in
 * these steps and in setKeyChain are printed and swallowed, so the activity carries on. The other
 * accessors forward directly and only see data after load has run.
 */
package com.jalnoren.bbmodule.plugin.box;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.plugin.box.util.BBKeyChainUtil;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.bbmodule.utils.constant.BBUtilsConst;

public class PluginBox extends Plugin {

	/**
	 * Public and static because BBKeyChainUtil also builds its temp folder under this relative
	 * path.
	 */
	public static String JALNOREN_PATH = "com.ralbetec.jalnoren/";
	
	private String KEYCHAIN_FILE_NAME = "b.b";
	
	
	public PluginBox() {
		super();
	}
	
	public PluginBox(FragmentActivity activity) {
		super(activity);
	}
	
	@Override
	public void load() {
		// The folder is created first because init may write the keychain file into it.
		String jalnorenPath = SDCardUtil.getSDPATH() + JALNOREN_PATH;
		if(!SDCardUtil.checkDirExist(jalnorenPath)) {
			SDCardUtil.createDir2SDCard(jalnorenPath);
		}
		
		try {
			BBKeyChainUtil.init(jalnorenPath,KEYCHAIN_FILE_NAME);
		} catch (Exception e) {
			System.out.println("-----------------------------------------");
			System.out.println("keychain 初始化问题");
			System.out.println("-----------------------------------------");
			e.printStackTrace();
		}
	}
	
	@Override
	public void unload() {
		try {
			BBKeyChainUtil.destory();
		} catch (Exception e) {
			System.out.println("-----------------------------------------");
			System.out.println("keychain destory() 问题！");
			System.out.println("-----------------------------------------");
			e.printStackTrace();
		}
	}
	
	@Override
	public void resumeLogic() {
		super.resumeLogic();
	}
	
	@Override
	public void pauseLogic() {
		// While BBUtilsConst.isFirstRun is set, the keychain is not written on pause; the base
		// pauseLogic still runs after this.
		if(!BBUtilsConst.isFirstRun) {
			try {
				System.out.println("--PluginBox pauseLogic");
				BBKeyChainUtil.pause();
			} catch (Exception e) {
				System.out.println("-----------------------------------------");
				System.out.println("keychain pause() 问题！");
				System.out.println("-----------------------------------------");
				e.printStackTrace();
			}
		}
		
		super.pauseLogic();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	public void setKeyChain(String key,String value) {
		try {
			BBKeyChainUtil.setKeyChain(key,value);
		} catch (Exception e) {
			System.out.println("-----------------------------------------");
			System.out.println("keychain pause() 问题！");
			System.out.println("-----------------------------------------");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns "" if the keychain is not loaded or the key is null or empty, and null if the key is
	 * absent.
	 */
	public String getKeyChain(String key) {
		return BBKeyChainUtil.getKeyChain(key);
	}
	
	public boolean deleteKeyChain(String key) {
		return BBKeyChainUtil.deleteKeyChain(key);
	}
	
	public boolean containsKeyChain(String key) {
		return BBKeyChainUtil.containsKeyChain(key);
	}
	
	/**
	 * Copies the file whose path is stored under key to desPath, returning false on any I/O
	 * failure.
	 */
	public boolean loadKeychainStream(String key, String desPath) {
		return BBKeyChainUtil.loadKeychainStream(key, desPath);
	}

	/**
	 * Copies srcPath into the temp folder and stores that copy's path under key.
	 */
	public boolean saveKeychainStream(String key, String srcPath) {
		return BBKeyChainUtil.saveKeychainStream(key, srcPath);
	}
}
