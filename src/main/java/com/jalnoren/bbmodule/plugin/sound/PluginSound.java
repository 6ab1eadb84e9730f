/*
 * Exposes long-running sound playback as plugin calls by forwarding them to the shared
 * MediaPlayerUtil singleton. load must run first, because it hands the activity to MediaPlayerUtil
 * and creates its player map. unload releases every player, and the pause and resume hooks pause
 * or restart the players that the user has not paused. Each sound call catches any exception,
 * prints it, and reports the method name and its arguments through MessageUtil.error, so failures
 * never reach the caller.
 */
package com.jalnoren.bbmodule.plugin.sound;

import android.support.v4.app.FragmentActivity;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.plugin.sound.util.MediaPlayerUtil;
import com.jalnoren.bbmodule.utils.MessageUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName PluginSound
 */
public class PluginSound extends Plugin {
    public PluginSound() {
    }

    public PluginSound(FragmentActivity act) {
        super(act);
    }

    @Override
    public void load() {
        // Only logs on failure, so a failed init leaves the plugin loaded without a player map.
        try {
            // 初始化长声音播放类
            MediaPlayerUtil.getInstance().onInit(activity);
        } catch (Exception e) {
            System.err.println("[MediaPlayerUtil]load(..) fail!");
            e.printStackTrace();
        }
    }

    @Override
    public void unload() {
        MediaPlayerUtil.getInstance().onDestory(); // 释放MediaPlayer资源
    }

    @Override
    public void pauseLogic() {
        MediaPlayerUtil.getInstance().onPause();
        super.pauseLogic();
    }

    @Override
    public void resumeLogic() {
        MediaPlayerUtil.getInstance().onResume();
        super.resumeLogic();
    }

    /**
     * Returns the player id from MediaPlayerUtil, or -1 if playback could not start; callers pass
     * this id to the pause, resume, stop and volume methods.
     */
    public int playSound(String soundPath, Boolean loop) {
        int soundId = -1;
        try {
            soundId = MediaPlayerUtil.getInstance().playSound(soundPath, loop);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> map = new HashMap<String, String>();
            map.put("soundName", soundPath);
            map.put("isLoop", String.valueOf(loop));
            MessageUtil.error(getClass().getSimpleName(), "playSound", map);
        }
        return soundId;
    }

    /**
     * Returns the length reported by a temporary player, or 0 if the file could not be opened or
     * prepared.
     */
    public Long getSoundDuration(String soundPath) {
        long duration = 0;
        try {
            duration = MediaPlayerUtil.getInstance().getSoundDuration(soundPath);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> map = new HashMap<String, String>();
            map.put("soundName", soundPath);
            MessageUtil.error(getClass().getSimpleName(), "getSoundDuration", map);
        }
        return duration;
    }

    public void pauseSound(Integer soundId) {// 暂停长声音
        try {

            // Negative ids are skipped, so a -1 returned by a failed playSound is ignored without
            // an error report.
            if (soundId > -1) {
                MediaPlayerUtil.getInstance().pauseSound(soundId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> map = new HashMap<String, String>();
            // A null id throws while it is unboxed above; it is caught, and the report then
            // records the text "null".
            map.put("soundId", soundId + "");
            MessageUtil.error(getClass().getSimpleName(), "pauseSound", map);
        }
    }

    public void resumeSound(Integer soundId) {// 恢复长声音
        try {

            if (soundId > -1) {
                MediaPlayerUtil.getInstance().resumeSound(soundId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> map = new HashMap<String, String>();
            map.put("soundId", soundId + "");
            MessageUtil.error(getClass().getSimpleName(), "resumeSound", map);
        }
    }

    public void stopSound(Integer soundId) {// 停止长声音
        try {

            if (soundId > -1) {
                MediaPlayerUtil.getInstance().stopSound(soundId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> map = new HashMap<String, String>();
            map.put("soundId", soundId + "");
            MessageUtil.error(getClass().getSimpleName(), "stopSound", map);
        }
    }

    public void changeAudioVolume(Integer soundId, Float volume) {// 调整长声音音量
        try {

            if (soundId > -1) {
                MediaPlayerUtil.getInstance().changeAudioVolume(soundId, volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> map = new HashMap<String, String>();
            map.put("soundId", soundId + "");
            map.put("volume", volume + "");
            MessageUtil.error(getClass().getSimpleName(), "changeAudioVolume", map);
        }
    }
}
