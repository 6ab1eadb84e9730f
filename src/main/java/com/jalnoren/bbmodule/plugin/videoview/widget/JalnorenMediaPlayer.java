/*
 * A MediaPlayer that also holds an int id, a sound name and a user-pause flag; MediaPlayerUtil
 * keys its player map by the id and skips flagged players when the screen pauses or resumes.
 */
package com.jalnoren.bbmodule.plugin.videoview.widget;

import android.media.MediaPlayer;

public class JalnorenMediaPlayer extends MediaPlayer{

	private int id;				//当前播放器的id
	
	private String sn;			//当前播放器的音乐名称
	
	private boolean isPeoplePause;	//是否是用户暂停了
	
	
	public void setPLayerId(int playerId){
		this.id = playerId;
	}
	
	
	public int getPlayerId(){
		return id;
	}
	
	
	public void setSoundName(String soundName){
		this.sn = soundName;
	}
	
	
	public String getSoundName(){
		return sn;
	}
	
	
	public boolean isPeoplePause() {
		return isPeoplePause;
	}

	public void setPeoplePause(boolean isPeoplePause) {
		this.isPeoplePause = isPeoplePause;
	}
	
	
}
