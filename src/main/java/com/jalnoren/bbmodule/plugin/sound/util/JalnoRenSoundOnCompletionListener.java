/*
 * Releases a sound's player once playback ends and removes it from the shared MediaPlayerUtil map,
 * so its id becomes free again for new sounds.
 */
package com.jalnoren.bbmodule.plugin.sound.util;

import android.media.MediaPlayer;

import com.jalnoren.bbmodule.plugin.videoview.widget.JalnorenMediaPlayer;

class JalnoRenSoundOnCompletionListener implements MediaPlayer.OnCompletionListener {

	@Override
	public void onCompletion(MediaPlayer mp) {
		System.out.println("====================");
		System.out.println("MediaPLayerUtil 声音播放结束");
		System.out.println("====================");
		// The cast relies on MediaPlayerUtil registering this listener only on JalnorenMediaPlayer
		// instances; the id is read before release.
		JalnorenMediaPlayer bmp = (JalnorenMediaPlayer) mp;
		Integer key = bmp.getPlayerId();
		bmp.stop();
		bmp.release();
		MediaPlayerUtil.playerHashMap.remove(key);
	}

}
