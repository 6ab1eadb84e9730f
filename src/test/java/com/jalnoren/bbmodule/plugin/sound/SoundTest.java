/*
 * Drives PluginSound through calls made by method name and inspects the players it keeps in
 * MediaPlayerUtil.playerHashMap, keyed by id. Before each test a 16-byte file is written at the
 * music path so that the path exists. The tests cover looping playback with pause, resume, volume
 * and stop, and how ids are handed out. They also cover how main's pause and resume affect running
 * and paused sounds, how card, absolute and asset paths are told apart, and how a failure is
 * reported.
 */
package com.jalnoren.bbmodule.plugin.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import com.jalnoren.bbmodule.plugin.sound.util.MediaPlayerUtil;
import com.jalnoren.bbmodule.plugin.videoview.widget.JalnorenMediaPlayer;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.ralbetec.jalnoren.angie.GameTestBase;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SoundTest extends GameTestBase {
    private String music;

    @Before
    public void everySourceLastsFiveSeconds() throws Exception {
        // MediaInfo(5000, 0) means a duration of 5000 ms and no preparation delay, so
        // getSoundDuration returns 5000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        music = SDCardUtil.getSDPATH() + "music/theme.mp3";
        FileUtils.writeByteArrayToFile(new File(music), new byte[16]);
    }

    private JalnorenMediaPlayer player(int id) {
        return MediaPlayerUtil.playerHashMap.get(id);
    }

    @Test
    public void playsAndControlsALongSound() throws Exception {
        startMain();
        PluginSound sound = plugin(PluginSound.class);
        // The second argument turns looping on, as isLooping confirms.
        int id = (Integer) call(sound, "playSound", music, true);
        assertTrue(player(id).isPlaying());
        assertTrue(player(id).isLooping());
        assertEquals(5000L, call(sound, "getSoundDuration", music));

        call(sound, "pauseSound", id);
        assertFalse(player(id).isPlaying());
        call(sound, "resumeSound", id);
        assertTrue(player(id).isPlaying());
        call(sound, "changeAudioVolume", id, 0.5f);
        // One volume value sets both the left and the right channel.
        assertEquals(0.5f, shadowOf(player(id)).getLeftVolume(), 0f);
        assertEquals(0.5f, shadowOf(player(id)).getRightVolume(), 0f);
        call(sound, "stopSound", id);
        // Stopping drops the player from the map.
        assertFalse(MediaPlayerUtil.playerHashMap.containsKey(id));
    }

    @Test
    public void newIdsSkipThoseStillPlaying() throws Exception {
        startMain();
        PluginSound sound = plugin(PluginSound.class);
        for (int i = 0; i < 3; i++) {
            // Ids start at 0 and count up, so three sounds get 0, 1 and 2.
            assertEquals(i, call(sound, "playSound", music, false));
        }
        call(sound, "stopSound", 0);
        // After 0 is stopped, the next id is still 3, not the freed 0.
        assertEquals(3, call(sound, "playSound", music, false));
    }

    @Test
    public void mainsPauseAndResumeLeaveSoundsTheCallerPausedAlone() throws Exception {
        startMain();
        PluginSound sound = plugin(PluginSound.class);
        int running = (Integer) call(sound, "playSound", music, true);
        int held = (Integer) call(sound, "playSound", music, true);
        call(sound, "pauseSound", held);

        // Pausing main stops the running sound, and resuming restarts it, while held, which the
        // caller paused earlier, stays paused.
        controller.pause();
        assertFalse(player(running).isPlaying());
        controller.resume();
        assertTrue(player(running).isPlaying());
        assertFalse(player(held).isPlaying());
    }

    @Test
    public void pathsAreToldApartAndAssetsOpenThroughTheAssetManager() throws Exception {
        startMain();
        PluginSound sound = plugin(PluginSound.class);
        // An absolute path outside the card root, for which PathUtil.checkPath gives 18 rather
        // than the 17 given for music.
        String other = main.getFilesDir() + "/effect.ogg";
        int onCard = (Integer) call(sound, "playSound", music, false);
        int absolute = (Integer) call(sound, "playSound", other, false);
        int asset = (Integer) call(sound, "playSound", "frame/frame_top.png", false);
        assertEquals(DataSource.toDataSource(music), shadowOf(player(onCard)).getDataSource());
        assertEquals(DataSource.toDataSource(other), shadowOf(player(absolute)).getDataSource());
        // The asset's data source is not its bare name, so it was opened some other way, yet it
        // still plays.
        assertNotEquals(DataSource.toDataSource("frame/frame_top.png"), shadowOf(player(asset)).getDataSource());
        assertTrue(player(asset).isPlaying());
    }

    @Test
    public void aSoundThatCannotBeReadIsReported() throws Exception {
        String missing = SDCardUtil.getSDPATH() + "music/missing.mp3";
        // Setting this path as a data source now throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
        startMain();
        PluginSound sound = plugin(PluginSound.class);
        // A failed play returns -1 and leaves no player in the map.
        assertEquals(-1, call(sound, "playSound", missing, false));
        assertTrue(MediaPlayerUtil.playerHashMap.isEmpty());
        // An unreadable sound reports a duration of 0.
        assertEquals(0L, call(sound, "getSoundDuration", missing));
        // Both failures are logged at error level under the tag PluginSound, in the form
        // MessageUtil.error writes: playSound first, then getSoundDuration, each followed by its
        // parameter map.
        ShadowLog.LogItem report = ShadowLog.getLogsForTag("PluginSound").get(0);
        assertEquals(Log.ERROR, report.type);
        assertTrue(report.msg, report.msg.startsWith("playSound({"));
        report = ShadowLog.getLogsForTag("PluginSound").get(1);
        assertTrue(report.msg, report.msg.startsWith("getSoundDuration({soundName=" + missing));
    }
}
