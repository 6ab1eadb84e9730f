/*
 * Plays several sounds at once, each on its own JalnorenMediaPlayer, and tracks them in a static
 * map keyed by an int id. onInit must run before playSound, because it creates the map and stores
 * the activity used to open asset files. playSound registers a player and returns its id. The
 * pause, resume, stop and volume calls look a player up by that id, and the completion listener or
 * stopSound removes it. The player keeps a peoplePause flag: onPause and onResume act only on
 * players the user has not paused, so a user pause survives the activity lifecycle.
 */
package com.jalnoren.bbmodule.plugin.sound.util;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.jalnoren.bbmodule.plugin.videoview.widget.JalnorenMediaPlayer;
import com.jalnoren.bbmodule.utils.PathUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @ClassName MediaPlayerUtil
 * @description 媒体播放类，这里需要在activity的生命周期的前面、后面带上该类的方法
 */
public class MediaPlayerUtil {

	/**
	 * Shared with the completion listener, which removes finished players; null until onInit runs.
	 */
	public static HashMap<Integer, JalnorenMediaPlayer> playerHashMap;
	/**
	 * Used only for getAssets when a path refers to an asset.
	 */
	private static Activity activity;

	/** 静态内部类实现单例模式 */
	private static class MediaPlayerUtilHolder {
		private static final MediaPlayerUtil INSTANCE = new MediaPlayerUtil();
	}

	private MediaPlayerUtil() {
	}

	public static synchronized MediaPlayerUtil getInstance() {
		return MediaPlayerUtilHolder.INSTANCE;
	}

	/**
	 * Each call replaces the map with a new empty one.
	 */
	public void onInit(Activity act) {
		playerHashMap = new HashMap<Integer, JalnorenMediaPlayer>();
		activity = act;
	}

	public void onResume() {
		if (playerHashMap != null && playerHashMap.size() > 0) {
			Iterator<Map.Entry<Integer, JalnorenMediaPlayer>> iter = playerHashMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, JalnorenMediaPlayer> entry = iter.next();
				JalnorenMediaPlayer value = entry.getValue();
				if (value != null) {
					// Players the user paused through pauseSound stay paused after the activity
					// resumes.
					if (!value.isPeoplePause()) {
						value.start();
					}
				}
			}
		}
	}

	public void onPause() {
		if (playerHashMap != null && playerHashMap.size() > 0) {
			Iterator<Map.Entry<Integer, JalnorenMediaPlayer>> iter = playerHashMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, JalnorenMediaPlayer> entry = iter.next();
				JalnorenMediaPlayer value = entry.getValue();
				if (value != null) {
					if (!value.isPeoplePause()) {
						value.pause();
					}
				}
			}
		}
	}

	public void onDestory() {
		if (playerHashMap != null && playerHashMap.size() > 0) {
			Iterator<Map.Entry<Integer, JalnorenMediaPlayer>> iter = playerHashMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, JalnorenMediaPlayer> entry = iter.next();
				JalnorenMediaPlayer value = entry.getValue();
				if (value != null) {
					value.stop();
					value.release();
					// Entries are removed through the iterator so the map can change while it is
					// being walked; the clear below also drops null entries.
					iter.remove();
				}
			}
			playerHashMap.clear();
		}
	}

	public int playSound(String soundName, boolean isLoop) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {

		JalnorenMediaPlayer mp = null;
		int playerId = 0;
		try {
			if (playerHashMap != null) {
				// The search starts at the map size and steps up to the first free id. Example:
				// ids 1 and 2 are live, so the size is 2, 2 is taken, and the new id is 3; with
				// ids 0 and 1 live, the new id is 2.
				playerId = playerHashMap.size();
				// skip ids still held by players that have not finished
				while (playerHashMap.containsKey(playerId)) {
					playerId++;
				}
			}
			mp = new JalnorenMediaPlayer();
			mp.setPLayerId(playerId);
			mp.setSoundName(soundName);
			mp.setOnPreparedListener(new JalnorenSoundOnPreparedListener());
			mp.setOnCompletionListener(new JalnoRenSoundOnCompletionListener());
			// The player is registered before prepare; if setup throws, it is dropped again below.
			playerHashMap.put(playerId, mp);

			int pathType;
			System.out.println("================");
			System.out.println("播放长声音 id:" + playerId);
			System.out.println("================");
			pathType = PathUtil.checkPath(soundName);
			AssetManager assetManager;
			AssetFileDescriptor fileDescriptor;
			switch (pathType) {
			// SD card and other absolute paths pass straight to the player. An asset path is opened
			// through the asset manager.
			case PathUtil.PATH_IS_FROM_SDCARD:
				mp.setDataSource(soundName);
				break;
			case PathUtil.PATH_IS_FROM_ABSOLUTE:
				mp.setDataSource(soundName);
				break;
			case PathUtil.PATH_IS_FROM_ASSETS:
				assetManager = activity.getAssets();
				fileDescriptor = assetManager.openFd(soundName);
				// The player keeps its own handle once setDataSource returns, so the asset
				// descriptor can be closed on the next line.
				mp.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
				fileDescriptor.close();
				break;
			default:
				break;
			}
			// prepare blocks until the player is ready; setLooping and start are valid only after
			// that.
			mp.prepare();
			mp.setLooping(isLoop);
			mp.start();
		} catch (Exception e) {
			System.out.println("===================");
			System.out.println("长声音播放异常！");
			System.out.println("===================");
			e.printStackTrace();
			// A sound that cannot play is released and its id freed, and the caller is told.
			playerHashMap.remove(playerId);
			mp.release();
			throw e;
		}
		// Looping players never reach completion, so they stay in the map until stopSound or
		// onDestory.
		return mp.getPlayerId();
	}

	public long getSoundDuration(String soundName) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		// A throwaway player that is never registered in the map; finally releases it on success
		// and on failure.
		MediaPlayer mp = new MediaPlayer();
		try {
			int pathType;
			pathType = PathUtil.checkPath(soundName);
			AssetManager assetManager;
			AssetFileDescriptor fileDescriptor;
			switch (pathType) {
			case PathUtil.PATH_IS_FROM_SDCARD:
				mp.setDataSource(soundName);
				break;
			case PathUtil.PATH_IS_FROM_ABSOLUTE:
				mp.setDataSource(soundName);
				break;
			case PathUtil.PATH_IS_FROM_ASSETS:
				assetManager = activity.getAssets();
				fileDescriptor = assetManager.openFd(soundName);
				mp.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
				fileDescriptor.close();
				break;
			default:
				break;
			}
			mp.prepare();
			// MediaPlayer reports the duration in milliseconds.
			return mp.getDuration();
		} finally {
			mp.release();
		}
	}

	public void resumeSound(int soundId) {
		if (playerHashMap != null && playerHashMap.size() > 0) {
			Integer key = soundId;
			JalnorenMediaPlayer value = playerHashMap.get(key);
			if (value != null) {
				value.start();
				// Clearing the flag lets onPause and onResume handle this player again.
				value.setPeoplePause(false);
			}
		}
	}

	public void pauseSound(int soundId) {
		if (playerHashMap != null && playerHashMap.size() > 0) {
			Integer key = soundId;
			JalnorenMediaPlayer value = playerHashMap.get(key);
			if (value != null) {
				value.pause();
				// Setting the flag keeps onResume from restarting this player.
				value.setPeoplePause(true);
			}
		}
	}

	public void stopSound(int soundId) {
		if (playerHashMap != null && playerHashMap.size() > 0) {
			Integer key = soundId;
			System.out.println("================");
			System.out.println("停止长声音:" + key);
			System.out.println("================");
			JalnorenMediaPlayer value = playerHashMap.get(key);
			if (value != null) {
				value.stop();
				value.release();
				// Removing the entry frees the id for the next playSound.
				playerHashMap.remove(key);
			}
		}
	}

	public void changeAudioVolume(int soundId, float volume) {
		if (playerHashMap != null && playerHashMap.size() > 0) {
			Integer key = soundId;
			JalnorenMediaPlayer value = playerHashMap.get(key);
			if (value != null) {
				// The same factor goes to both the left and right channels; MediaPlayer expects
				// values from 0.0 to 1.0.
				value.setVolume(volume, volume);
			}
		}
	}

}
