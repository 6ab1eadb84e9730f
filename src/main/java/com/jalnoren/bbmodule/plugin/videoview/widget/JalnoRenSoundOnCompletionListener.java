/*
 * Stops and releases a finished player and removes it from MediaPlayerUtil.playerHashMap by its
 * id; the player must be a JalnorenMediaPlayer or the cast throws.
 */
package com.jalnoren.bbmodule.plugin.videoview.widget;

import android.media.MediaPlayer;

class JalnoRenSoundOnCompletionListener implements MediaPlayer.OnCompletionListener {

	@Override
	public void onCompletion(MediaPlayer mp) {
		JalnorenMediaPlayer bmp = ((JalnorenMediaPlayer) mp);
		Integer key = bmp.getPlayerId();
		bmp.stop();
		bmp.release();
		MediaPlayerUtil.playerHashMap.remove(key);
	}

}
