package com.jalnoren.bbmodule.utils;

/**
 * 判断声音或视频路径的来源
 */
public class PathUtil {
	public static final int PATH_IS_FROM_SDCARD = 17;
	public static final int PATH_IS_FROM_ABSOLUTE = 18;
	public static final int PATH_IS_FROM_ASSETS = 19;

	/**
	 * A path on the SD card gives 17, any other absolute path 18, and a relative path is an asset (19).
	 */
	public static int checkPath(String path) {
		// Checked before the "/" test because SD card paths are absolute too. Example:
		// frame/frame_top.png gives 19.
		if (path.startsWith(SDCardUtil.getSDPATH())) {
			return PATH_IS_FROM_SDCARD;
		} else if (path.startsWith("/")) {
			return PATH_IS_FROM_ABSOLUTE;
		}
		return PATH_IS_FROM_ASSETS;
	}
}
