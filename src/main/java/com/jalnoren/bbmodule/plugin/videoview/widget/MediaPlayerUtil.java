package com.jalnoren.bbmodule.plugin.videoview.widget;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.jalnoren.bbmodule.utils.PathUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps every playing sound in a static map keyed by player id; onInit must run first or playSound
 * and getSoundDuration fail.
 */
public class MediaPlayerUtil {

	public static HashMap<Integer, JalnorenMediaPlayer> playerHashMap;

	private static Activity activity;

	private MediaPlayerUtil() {
	}

	/**
	 * 获取MediaPlayerUtil的单例
	 * 
	 * @return MediaPlayerUtil
	 */
	public static synchronized MediaPlayerUtil getInstance() {
		return MediaPlayerUtilHolder.INSTANCE;
	}

	private static class MediaPlayerUtilHolder {
		private static final MediaPlayerUtil INSTANCE = new MediaPlayerUtil();
	}

	public void onInit(Activity act) {
		// Calling onInit again replaces the map without releasing the players already in it.
		playerHashMap = new HashMap<Integer, JalnorenMediaPlayer>();
		activity = act;
	}

	/**
	 * 游戏界面显示时调用 onResume()
	 */
	public void onResume() {
		if (playerHashMap != null && playerHashMap.size() > 0) {
			// Restarts only players not paused by the user, so a user pause survives the activity
			// going to the background and back.
			Iterator<Map.Entry<Integer, JalnorenMediaPlayer>> iter = playerHashMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, JalnorenMediaPlayer> entry = iter.next();
				JalnorenMediaPlayer value = entry.getValue();
				// 只有用户没点击暂停的情况下才播放
				if (value != null && !value.isPeoplePause()) {
					value.start();
				}
			}
		}
	}

	/**
	 * 游戏界面暂停时调用 onPause()
	 */
	public void onPause() {
		if (playerHashMap != null && playerHashMap.size() > 0) {
			Iterator<Map.Entry<Integer, JalnorenMediaPlayer>> iter = playerHashMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, JalnorenMediaPlayer> entry = iter.next();
				JalnorenMediaPlayer value = entry.getValue();
				// 只要不是人为的 pause
				if (value != null && !value.isPeoplePause()) {
					value.pause();
				}
			}
		}
	}

	/**
	 * 游戏界面销毁时调用 onDestory()
	 */
	public void onDestory() {
		// Stops and releases every player, then empties the map.
		if (playerHashMap != null && playerHashMap.size() > 0) {
			Iterator<Map.Entry<Integer, JalnorenMediaPlayer>> iter = playerHashMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, JalnorenMediaPlayer> entry = iter.next();
				JalnorenMediaPlayer value = entry.getValue();
				if (value != null) {
					value.stop();
					value.release();
					// Removing through the iterator avoids a ConcurrentModificationException while
					// walking the map.
					iter.remove();
				}
			}
			// Also drops entries whose value was null, which the loop skips.
			playerHashMap.clear();
		}
	}

	/**
	 * 播放音效
	 * 
	 * @param soundName
	 * @param isLoop
	 * @return int
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IllegalStateException
	 * @throws IOException
	 */

	public int playSound(String soundName, boolean isLoop)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {

		// The new id starts at the current map size and steps past ids still in use: with ids 1
		// and 2 left after id 0 is removed, the size is 2 and the new id is 3.
		int playerId = 0;
		if (playerHashMap != null) {
			playerId = playerHashMap.size();
			while (playerHashMap.containsKey(playerId)) {
				playerId++;
			}
		}
		System.out.println("playerId" + playerId);
		JalnorenMediaPlayer mp = new JalnorenMediaPlayer();
		mp.setPLayerId(playerId);
		mp.setSoundName(soundName);
		mp.setOnPreparedListener(new JalnorenSoundOnPreparedListener());
		mp.setOnCompletionListener(new JalnoRenSoundOnCompletionListener());
		// The player is stored before its data source is set; if setDataSource or prepare throws,
		// it is removed and released again.
		playerHashMap.put(playerId, mp);
		try {
			mp.reset();
			int pathType = PathUtil.checkPath(soundName);

			// SD card and absolute paths go straight to setDataSource; an asset path is opened from
			// the activity's assets; any other value sets no data source, so prepare() throws.
			switch (pathType) {

			case PathUtil.PATH_IS_FROM_SDCARD:
				System.out.println("PATH_IS_FROM_ASSETS");
				mp.setDataSource(soundName);
				break;
			case PathUtil.PATH_IS_FROM_ABSOLUTE:
				System.out.println("PATH_IS_FROM_ASSETS");
				mp.setDataSource(soundName);
				break;

			case PathUtil.PATH_IS_FROM_ASSETS:
				System.out.println("PATH_IS_FROM_ASSETS");
				AssetManager assetManager = activity.getAssets();
				AssetFileDescriptor fileDescriptor = assetManager.openFd(soundName);
				mp.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				fileDescriptor.close();
				break;

			default:
				break;

			}

			// Synchronous prepare blocks the calling thread until the file is ready.
			mp.prepare();
		} catch (IOException | RuntimeException e) {
			playerHashMap.remove(playerId);
			mp.release();
			throw e;
		}
		mp.setLooping(isLoop);
		mp.start();
		// Callers pass this id to pauseSound, resumeSound, stopSound and changeAudioVolume.
		return mp.getPlayerId();
	}

	/**
	 * 获取音频的时长
	 * 
	 * @param soundName
	 * @return long
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public long getSoundDuration(String soundName)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		// A throwaway player used only to read the duration in milliseconds; it is not put in the
		// map and is released before returning.
		MediaPlayer mp = new MediaPlayer();
		try {
			int pathType = PathUtil.checkPath(soundName);

			switch (pathType) {

			case PathUtil.PATH_IS_FROM_SDCARD:
				mp.setDataSource(soundName);
				break;
			case PathUtil.PATH_IS_FROM_ABSOLUTE:
				mp.setDataSource(soundName);
				break;

			case PathUtil.PATH_IS_FROM_ASSETS:
				AssetManager assetManager = activity.getAssets();
				AssetFileDescriptor fileDescriptor = assetManager.openFd(soundName);
				mp.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				fileDescriptor.close();
				break;

			default:
				break;

			}

			mp.prepare();
			return mp.getDuration();
		} finally {
			mp.release();
		}
	}

	/**
	 * 继续播放音频
	 * 
	 * @param soundId
	 */
	public void resumeSound(int soundId) {
		if (playerHashMap != null && playerHashMap.size() > 0) {
			Integer key = Integer.valueOf(soundId);
			JalnorenMediaPlayer value = playerHashMap.get(key);
			if (value != null) {
				// Clearing the flag lets onPause and onResume manage this player again.
				value.start();
				value.setPeoplePause(false);
			}
		}
	}

	/**
	 * 暂停播放某一个音频
	 * 
	 * @param soundId
	 */

	public void pauseSound(int soundId) {
		if (playerHashMap != null && playerHashMap.size() > 0) {
			Integer key = Integer.valueOf(soundId);
			JalnorenMediaPlayer value = playerHashMap.get(key);
			if (value != null) {
				// Setting the flag keeps onResume from restarting this sound.
				value.pause();
				value.setPeoplePause(true);
			}
		}
	}

	/**
	 * 停止播放某一个音频
	 * 
	 * @param soundId
	 */
	public void stopSound(int soundId) {
		if (playerHashMap != null && playerHashMap.size() > 0) {
			Integer key = Integer.valueOf(soundId);
			JalnorenMediaPlayer value = playerHashMap.get(key);
			if (value != null) {
				value.stop();
				value.release();
				playerHashMap.remove(key);
			}
		}
	}

	/**
	 * 调节音量
	 * 
	 * @param soundId
	 * @param volume
	 */
	public void changeAudioVolume(int soundId, float volume) {
		if (playerHashMap != null && playerHashMap.size() > 0) {
			Integer key = Integer.valueOf(soundId);
			JalnorenMediaPlayer value = playerHashMap.get(key);
			if (value != null) {
				// The same volume is applied to both channels; MediaPlayer expects values from 0.0
				// to 1.0.
				value.setVolume(volume, volume);
			}
		}
	}

}
