/*
 * Bridges a script-side call to full-screen video playback. playMovie stores the video path,
 * background-sound path and display flags in static fields, saves the callback handle, and
 * launches VideoActivity for a result. VideoActivity reads those statics when it sets up playback
 * and returns PLAY_SUCCESS, PLAY_CANCEL or PLAY_ERROR under the "result" extra. onActivityResult
 * keeps that code, and the next resumeLogic passes it to the callback and resets it. The statics
 * must be set before the activity starts, because it reads them instead of Intent extras.
 */
package com.jalnoren.bbmodule.plugin.videoview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.plugin.videoview.activity.VideoActivity;
import com.jalnoren.bbmodule.utils.frameworkutils.ReflectLuaCallerUtil;

/**
 * 播放视频
 *
 */
public class PluginVideoView777 extends Plugin {
	private VideoActivity videoActivity;
	/**
	 * -1 means no pending result; any other value is a code from VideoActivity that waits to be
	 * delivered on the next resume.
	 */
	private int result = -1;
	private FrameLayout videoLayout;
	/**
	 * Callback handle from playMovie that receives the result code.
	 */
	private int handlerCallback = 0;
	private int videomsc;
	public static final int REQUEST_CODE = 1;
	public static final int PLAY_SUCCESS = 11;
	public static final int PLAY_CANCEL = 12;
	public static final int PLAY_ERROR = 13;
	/**
	 * Static so VideoActivity can read it directly; each playMovie call overwrites the previous
	 * values.
	 */
	public static String videoPath;
	public static String soundPath;
	public static boolean showControllerBarFlag;
	public static boolean showButtonCloseFlag;

	public PluginVideoView777() {
		super();
	}

	public PluginVideoView777(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public void load() {
	}

	public void init(ViewGroup midLayoutv) {
	}

	@Override
	public void unload() {
	}

	@Override
	public void resumeLogic() {
		if (result != -1) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						// The code is sent as a decimal string, so PLAY_CANCEL becomes "12".
						// Resetting to -1 keeps a later resume from sending it twice.
						ReflectLuaCallerUtil.callLuaFunctionV_IS(handlerCallback, result + "");
						result = -1;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			});
		}

		super.resumeLogic();
	}

	@Override
	public void pauseLogic() {
		super.pauseLogic();
	}

	/**
	 * 
	 * 播放文件
	 * 
	 * @param path 视频路径
	 * @param soundPath 背景声音路径
	 * @param fnCallback
	 */
	public void playMovie(String path, String soundPath, Integer fnCallback, Boolean isShowButtonClose, Boolean isShowControllerBar,
			Float x, Float y, Float w, Float h, String pathClose) {
		// Auto-unboxing means a null fnCallback, isShowButtonClose or isShowControllerBar throws
		// NullPointerException here.
		handlerCallback = fnCallback;
		showButtonCloseFlag = isShowButtonClose;
		showControllerBarFlag = isShowControllerBar;
		videoPath = path;
		PluginVideoView777.soundPath = soundPath;
		activity.startActivityForResult(new Intent(activity, VideoActivity.class), REQUEST_CODE);
	}

	public static void prepareMovie(String path) {
	}

	public static void closeMovie() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from this plugin's own launch are read, and the int is kept for
		// resumeLogic.
		if (requestCode == REQUEST_CODE) {
			Bundle extras = data.getExtras();
			result = extras.getInt("result");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
