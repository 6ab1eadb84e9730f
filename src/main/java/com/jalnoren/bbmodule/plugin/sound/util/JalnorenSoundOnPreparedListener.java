/*
 * Logs when a player finishes preparing; playSound prepares synchronously, so this listener only
 * prints.
 */
package com.jalnoren.bbmodule.plugin.sound.util;

import android.media.MediaPlayer;

class JalnorenSoundOnPreparedListener implements MediaPlayer.OnPreparedListener {

	@Override
	public void onPrepared(MediaPlayer mp) {
		System.out.println("====================");
		System.out.println("MediaPLayerUtil 声音播放准备监听");
		System.out.println("====================");
	}

}
