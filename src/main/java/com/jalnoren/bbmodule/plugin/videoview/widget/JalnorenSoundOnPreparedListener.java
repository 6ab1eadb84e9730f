/*
 * Prepared callback that does nothing; playback is started by the caller after prepare().
 */
package com.jalnoren.bbmodule.plugin.videoview.widget;

import android.media.MediaPlayer;

class JalnorenSoundOnPreparedListener implements MediaPlayer.OnPreparedListener {

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

}
