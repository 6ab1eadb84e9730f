/*
 * VideoView that tracks whether a video is under way in the static isAlive flag and, when a video
 * finishes, calls the Lua function whose id is in fnCompleteHandler. isAlive turns true when an
 * asset is set, and false on completion or on stopPlayback.
 */
package com.jalnoren.common.wiget;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.jalnoren.bbmodule.utils.frameworkutils.ReflectLuaCallerUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 视频控件，可以播放assets中的视频
 */
public class BBVideoView extends VideoView {
	/** 是否有视频正在播放（未停止、未播完） */
	public static boolean isAlive = false;
	/** 视频播完后调用的Lua函数 */
	public static int fnCompleteHandler;

	public BBVideoView(Context context) {
		super(context);
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isAlive = false;
				// The call goes through ReflectLuaCallerUtil, which logs a failure instead of
				// throwing, so fnCompleteHandler must hold a valid id before playback ends.
				ReflectLuaCallerUtil.callLuaFunctionV_I(fnCompleteHandler);
			}
		});
	}

	/**
	 * The player cannot read assets by path, so the asset is copied to the cache directory and
	 * played from there.
	 */
	public void setVideoAssetsPath(String assetsPath) {
		isAlive = true;
		try {
			// The copy keeps the asset's relative path under the cache directory:
			// "video/intro.mp4" becomes cacheDir/video/intro.mp4, and commons-io creates the
			// parent folders and overwrites any earlier copy.
			File file = new File(getContext().getCacheDir(), assetsPath);
			FileUtils.copyInputStreamToFile(getContext().getAssets().open(assetsPath), file);
			setVideoPath(file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopPlayback() {
		isAlive = false;
		super.stopPlayback();
	}
}
