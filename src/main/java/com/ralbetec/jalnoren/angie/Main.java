/*
 * Hosts the game as an Android activity: it loads the native "game" library, sets frame images
 * from assets around the game view, and drives plugins built by reflection from
 * Const.PLUGIN_NAMES. onCreate splits setup around the parent's onCreate, with frames, the launch
 * flag and broadcast registration first, then native and Lua injection, plugin loading, window
 * flags, plugin configuration and the volume stream. Lifecycle callbacks pass to each registered
 * plugin through getPlugins(), catching each plugin's exception so the rest still run. Static lock
 * flags make pauseLogic and resumeLogic alternate, while the GAME_IS_ON_PAUSE preference and
 * BBUtilsConst fields carry pause, screen and call state.
 */
package com.ralbetec.jalnoren.angie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.system.jni.CallNative;
import com.jalnoren.bbmodule.system.jni.LuaCaller;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.utils.BBLog;
import com.jalnoren.bbmodule.utils.ReflectUtil;
import com.jalnoren.bbmodule.utils.SharedPreUtil;
import com.jalnoren.bbmodule.utils.constant.BBUtilsConst;
import com.jalnoren.common.wiget.BBApplication;
import com.ralbetec.framework.activity.FrameworkActivity;
import com.ralbetec.framework.activity.PluginFrameworkActivity;
import com.ralbetec.framework.constant.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

public class Main extends PluginFrameworkActivity {

	/**
	 * Copies one asset file to outputPath/outputName, creating the directory first; a failed
	 * mkdirs is only logged, so the open of the output file then fails with an IOException that is
	 * printed and swallowed.
	 */
	public static void copyAssets(String filename, String outputPath,
                                  String outputName) {
		try {
			File mWorkingPath = new File(outputPath);
			// if this directory does not exists, make one.
			if (!mWorkingPath.exists()) {
				if (!mWorkingPath.mkdirs()) {
					Log.e("--CopyAssets--", "cannot create directory.");
				}
			}
			InputStream in = null;
			OutputStream out = null;
			try {
				in = getContext().getResources().getAssets().open(filename);
				File outFile = new File(mWorkingPath, outputName);
				out = new FileOutputStream(outFile
				);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream, so the > 0 test ends the loop; each pass
				// writes only the len bytes actually read, e.g. 1024, 1024 and then 300 for a
				// 2348-byte asset.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try so a failing close on the input still lets
				// the output be closed.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Throwable e) {
			throw e;
		}
	}

	private static final String TAG = Main.class.getSimpleName();

	// 当前是否处于暂停状态
	private static boolean isInPauseState = false;
	// resumeLock: 锁定resume，避免重复执行
	// pauseLock: 锁定pauseLock，避免重复执行
	private static boolean resumeLock = false, pauseLock = false;

	static {
		// Runs once when the class is first loaded, so the native library is present before any
		// CallNative or LuaCaller use.
		System.loadLibrary("game");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 初始化工具类
		BBLog.print(TAG + " onCreate");
		// Const.init runs first because the steps below read Const values such as the plugin names
		// and resolutions.
		Const.init(this);
		// 本地需要做的事情
		handleCreateBefore();
		// 调用父类
		super.onCreate(savedInstanceState);
		// 插件初始化
		handleCreateAfter();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onBtnClick(View v) {
	}

	private void handleCreateBefore() {
		// 装载游戏框架
		loadGameFrames();
		// 处理启动Flag
		handleLunchFlag();
		// 将当前Activity加入应用的Activity列表
		BBApplication.getInstance().addActivity(this);
		// 注册屏幕亮灭和电话状态的广播接收
		IntentFilter mScreenOffFilter = new IntentFilter(
				Intent.ACTION_SCREEN_OFF);
		IntentFilter mScreenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		IntentFilter mPhoneFilter = new IntentFilter(
				TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// One receiver object is registered for three actions; onReceive sends every intent to
		// both handlers, and each checks the action itself.
		registerReceiver(receiver, mScreenOffFilter);
		registerReceiver(receiver, mScreenOnFilter);
		registerReceiver(receiver, mPhoneFilter);
	}

	private void handleLunchFlag() {
		// Stored for resumeLogic, where true makes it call CallNative.setGlobalFromOtherApp
		// instead of resuming plugins; a missing extra counts as false.
		Const.LUNCHGLAG = getIntent().getBooleanExtra("launchFlag", false);
	}

	private void handleCreateAfter() {
		// 加载注入项
		loadInjection();
		// 加载插件
		loadPlugins();
		// 配置窗口属性
		configActivityFlags();
		// 配置插件
		configPlugins();
		// 注册声音管理器
		regestManagerStreamVolum();
	}

	// 注册声音管理器
	private void regestManagerStreamVolum() {
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	private AudioManager audioManager;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 接收屏幕亮灭、电话接入挂断的广播
			doReceivePowerBtn(context, intent);
			doReceivePhone(context, intent);
		}

		/**
		 * 接收电源的广播
		 */
		public void doReceivePowerBtn(Context context, Intent intent) {
			String mAction = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(mAction)) {
				// 屏幕由点亮到灭屏
				BBUtilsConst.ACTION_SCREEN_STATE = BBUtilsConst.ACTION_SCREEN_OFF;
			} else if (Intent.ACTION_SCREEN_ON.equals(mAction)) {
				// 屏幕由灭屏变为点亮
				BBUtilsConst.ACTION_SCREEN_STATE = BBUtilsConst.ACTION_SCREEN_ON;
			}
		}

		/**
		 * 接收电话拨入与挂断的广播
		 */
		public void doReceivePhone(Context context, Intent intent) {
			// 接收来电广播
			String strAction = intent.getAction();
			if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(strAction)) {
				TelephonyManager telephonyMgr = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The state is read from TelephonyManager rather than from the intent extras.
				switch (telephonyMgr.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:// 等待接电话
					BBUtilsConst.isReceivePhone = true;
					BBLog.print("telephone state ringing 等待接电话");
					// This resolves to the activity's own onPause, so an incoming ring pauses the
					// game as if the activity had left the foreground.
					onPause();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:// 通话中
					BBUtilsConst.isReceivePhone = false;
					BBLog.print("telephone off hook 通话中");
					break;
				case TelephonyManager.CALL_STATE_IDLE:// 电话挂断
					// Hanging up marks the return from a call and then calls the activity's
					// onResume directly.
					BBUtilsConst.isBackFromPhoneDialog = true;
					BBUtilsConst.isReceivePhone = false;
					BBLog.print("telephone state idle 电话挂断");
					onResume();
					break;
				}
			}
		}
	};

	@Override
	public void finish() {
		// 改变全局变量:告知暂停不处于暂停状态
		SharedPreUtil.setValue(this, Const.GAME_IS_ON_PAUSE, false);
		// 卸载插件
		unloadPlugins();
		// 结束
		super.finish();
	}

	@Override
	protected void onStop() {
		// 停止插件
		stopPlugins();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A single unregister removes this receiver from all three filters registered in
		// handleCreateBefore.
		unregisterReceiver(receiver);
		// 销毁插件
		destoryPlugins();
		// 改变全局变量:告知暂停不处于暂停状态
		SharedPreUtil.setValue(this, Const.GAME_IS_ON_PAUSE, false);
		super.onDestroy();
	}

	@Override
	protected void pauseLogic() {
		// Example: pause, pause, resume runs pausePlugins once, because the second call sees
		// pauseLock still set until resumeLogic clears it.
		if (!pauseLock) {
			BBLog.print(TAG + " pauseLogic");
			pauseLock = true;
			SharedPreUtil.setValue(this, Const.GAME_IS_ON_PAUSE, true);
			// 暂停插件
			pausePlugins();
			isInPauseState = true;
			// 允许下一次resume执行
			resumeLock = false;
		}
	}

	@Override
	protected void resumeLogic() {
		if (!resumeLock) {
			resumeLock = true;
			// 如果是从对话框退出且未处于暂停状态，则不需要执行恢复操作
			if (isInPauseState || (!BBUtilsConst.isBackFromExitDialog)) {
				// 改变全局变量:告知暂停不处于暂停状态
				SharedPreUtil.setValue(this, Const.GAME_IS_ON_PAUSE, false);
				if (Const.LUNCHGLAG) {
					CallNative.setGlobalFromOtherApp();

				} else {
					BBLog.print(TAG + " resumeLogic");
					// 恢复插件
					resumePlugins();
				}
			}
			// These resets run whenever the lock was open, whether or not the restore ran, and
			// clearing pauseLock re-enables the next pauseLogic.
			isInPauseState = false;
			BBUtilsConst.isBackFromExitDialog = false;
			BBUtilsConst.isFirstRun = false;
			pauseLock = false;
		}
	}

	// 接收其他activity的返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to every plugin in registration order; one plugin throwing does not
		// stop the others.
		LinkedHashMap<String, Plugin> plugins = getPlugins();
		if (!plugins.isEmpty()) {
			for (String pluginName : plugins.keySet()) {
				try {
					Plugin plugin = getPlugin(pluginName);
					plugin.onActivityResult(requestCode, resultCode, data);
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println("[Static]Plugin resume fail! Plugin Name is ["
							+ pluginName + "]!");
				}

			}
		}

	}

	// *******************************************************
	// ********************* 以下为插件部分 ********************
	// *******************************************************

	/**
	 * 加载插件
	 */
	private void loadPlugins() {
		String[] pluginNames = Const.PLUGIN_NAMES;// 从<Const.java>中获取插件名称列表<静态模式>
		// isNotEmpty treats both a null and a zero-length array as nothing to load.
		if (ArrayUtils.isNotEmpty(pluginNames)) {
			for (String pluginName : pluginNames) {
				try {
					// 初始化对应插件的实例，并进行必要的属性赋值
					Object object = ReflectUtil.newInstance(pluginName);
					// A null from ReflectUtil means the class could not be built, so that name is
					// skipped; a class that is not a Plugin throws ClassCastException, which is
					// caught and logged.
					if (object != null) {
						Plugin plugin = (Plugin) object;
						plugin.setActivity(this);
						plugin.setPlugins(getPlugins());
						plugin.setBaseResolution(Const.BASE_WIDTH, Const.BASE_HEIGHT);// 需要注意的接口
						plugin.setScreenResolution(Const.SCREEN_WIDTH, Const.SCREEN_HEIGHT);// 需要注意的接口
						plugin.setGameResolution(Const.GAMEVIEW_TOP_MARGIN,
								Const.GAMEVIEW_LEFT_MARGIN, Const.GAMEVIEW_WIDTH,
								Const.GAMEVIEW_HEIGHT);
						// 加载该插件
						plugin.load();
						// 注册到插件列表中
						getPlugins().put(pluginName, plugin);
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println("[Static]Plugin add fail! Plugin Name is ["
							+ pluginName + "]!");
				}
			}
		}
	}

	/**
	 * 卸载插件，用于游戏结束时
	 */
	private void unloadPlugins() {
		Map<String, Plugin> plugins = getPlugins();
		if (!plugins.isEmpty()) {
			for (String pluginName : plugins.keySet()) {
				try {
					Plugin plugin = getPlugin(pluginName);
					plugin.unload();// 卸载插件
					getPlugins().remove(plugin);// 从注册列表中移除对应插件
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println("[Static]Plugin unload fail! Plugin Name is ["
							+ pluginName + "]!");
				}
			}
		}
	}

	/**
	 * 配置插件
	 */
	private void configPlugins() {
		// Runs after configActivityFlags and calls load() a second time on each plugin that
		// loadPlugins registered.
		Map<String, Plugin> plugins = getPlugins();
		if (!plugins.isEmpty()) {
			for (String pluginName : plugins.keySet()) {
				try {
					Plugin plugin = getPlugin(pluginName);
					plugin.load();
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println("[Static]Plugin unload fail! Plugin Name is ["
							+ pluginName + "]!");
				}
			}
		}
	}

	/**
	 * Called only from pauseLogic, so it runs at most once between two resumes.
	 */
	private void pausePlugins() {
		BBLog.print(TAG + " pausePlugins");
		Map<String, Plugin> plugins = getPlugins();
		if (!plugins.isEmpty()) {
			for (String pluginName : plugins.keySet()) {
				try {
					Plugin plugin = getPlugin(pluginName);
					if (plugin != null) {
						plugin.pauseLogic();
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println("[Static]Plugin pause fail! Plugin Name is ["
							+ pluginName + "]!");
				}
			}
		}
	}

	private void resumePlugins() {
		BBLog.print(TAG + " resumePlugins");
		Map<String, Plugin> plugins = getPlugins();
		if (!plugins.isEmpty()) {
			Set<String> pluginSet = plugins.keySet();
			// The key set is copied to an array and walked by index; pluginName sits outside the
			// try so the error message can name the plugin that failed.
			Object[] pluginArray = pluginSet.toArray();
			String pluginName = "";
			for (int i = 0; i < pluginSet.size(); i++) {
				try {
					pluginName = (String) pluginArray[i];
					Plugin plugin = getPlugin(pluginName);
					if (plugin != null) {
						plugin.resumeLogic();
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println("[Static]Plugin resume fail! Plugin Name is ["
							+ pluginName + "]!");
				}

			}
		}
	}

	/**
	 * Called from onStop before the parent's onStop, so plugins stop first.
	 */
	private void stopPlugins() {
		Map<String, Plugin> plugins = getPlugins();
		if (!plugins.isEmpty()) {
			Set<String> pluginSet = plugins.keySet();
			Object[] pluginArray = pluginSet.toArray();
			String pluginName = "";
			for (int i = 0; i < pluginSet.size(); i++) {
				try {
					pluginName = (String) pluginArray[i];
					Plugin plugin = getPlugin(pluginName);
					plugin.stopLogic();
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println("[Static]Plugin resume fail! Plugin Name is ["
							+ pluginName + "]!");
				}
			}
		}
	}

	private void destoryPlugins() {
		Map<String, Plugin> plugins = getPlugins();
		if (!plugins.isEmpty()) {
			Set<String> pluginSet = plugins.keySet();
			Object[] pluginArray = pluginSet.toArray();
			String pluginName = "";
			for (int i = 0; i < pluginSet.size(); i++) {
				try {
					pluginName = (String) pluginArray[i];
					Plugin plugin = getPlugin(pluginName);
					plugin.destoryLogic();
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println("[Static]Plugin resume fail! Plugin Name is ["
							+ pluginName + "]!");
				}
			}
		}
		// Set after the plugins are destroyed; resumeLogic clears it again on the next resume.
		BBUtilsConst.isFirstRun = true;
	}

	// *******************************************************
	// ********************* 以下为其他处理 ********************
	// *******************************************************

	/**
	 * 加载注入项
	 */
	private void loadInjection() {
		// 加载PlatformSystem
		PlatformSystem.init(this);
		// 加载LuaCaller所在Activity
		LuaCaller.activity = this;
	}

	/**
	 * 加载游戏框架
	 */
	private void loadGameFrames() {
		// The four paths are asset paths, which FrameType.ASSERT selects as the source.
		setTopFrame("frame/frame_top.png", FrameworkActivity.FrameType.ASSERT);
		setLeftFrame("frame/frame_left.png", FrameworkActivity.FrameType.ASSERT);
		setRightFrame("frame/frame_right.png", FrameworkActivity.FrameType.ASSERT);
		setBottomFrame("frame/frame_bottom.png", FrameworkActivity.FrameType.ASSERT);
	}

	/**
	 * 配置该Activity的默认属性，比如FLAG_KEEP_SCREEN_ON防止在游戏时锁屏被锁屏的
	 */
	private void configActivityFlags() {
		// 防止在游戏时锁屏被锁
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

}
