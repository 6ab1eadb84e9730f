/*
 * Tests PluginVideoView, which puts a BBVideoView and an optional back button into Main's
 * top-layer frame. Lua would drive it by name, and these tests drive it the same way through the
 * base class's call helper. Each test starts Main and plays an asset through play() or startMovie.
 * It then checks the top layer's children, the shadow video state, the static BBVideoView.isAlive
 * flag, the sound players in MediaPlayerUtil.playerHashMap and the strings recorded by
 * Cocos2dxLuaJavaBridge. Other cases cover seeking and its bounds, replacing and removing the
 * video, and Main's lifecycle reaching the video, including a restart after destruction that
 * resumes at the saved position.
 */
package com.jalnoren.bbmodule.plugin.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jalnoren.bbmodule.plugin.videoview.widget.MediaPlayerUtil;
import com.jalnoren.bbmodule.utils.BBResources;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.bbmodule.utils.constant.BBUtilsConst;
import com.jalnoren.common.wiget.BBVideoView;
import com.ralbetec.jalnoren.angie.GameTestBase;

import java.io.File;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** PluginVideoView: the video in Main's top video layer, as the game's Lua code drives it. */
public class VideoTest extends GameTestBase {
    /** Any asset serves as the movie: Robolectric's VideoView decodes nothing. */
    static final String MOVIE = "frame/frame_top.png";
    /**
     * A second asset, used where a new video must be told apart from the first by its path.
     */
    static final String OTHER = "frame/frame_left.png";
    /**
     * Reset in each setup from the card path and registered with ShadowMediaPlayer so it can play.
     */
    static String sound;

    @Before
    public void clearVideoState() {
        BBVideoView.isAlive = false;
        // The static screen state goes back to on here and after each test, since one test sends a
        // screen-off broadcast.
        BBUtilsConst.ACTION_SCREEN_STATE = BBUtilsConst.ACTION_SCREEN_ON;
        sound = SDCardUtil.getSDPATH() + "bg.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void leaveNoVideoAlive() {
        BBVideoView.isAlive = false;
        BBUtilsConst.ACTION_SCREEN_STATE = BBUtilsConst.ACTION_SCREEN_ON;
    }

    private PluginVideoView video() {
        return plugin(PluginVideoView.class);
    }

    private void play(boolean showClose) throws Exception {
        // Callback id 5 with the controller bar off; the id comes back in the "lua 5 " strings.
        call(video(), "playMovie", MOVIE, sound, 5, showClose, false, 0f, 0f, 0f, 0f, "");
    }

    private FrameLayout topLayer() {
        // The top layer's id is looked up at run time by name through BBResources.
        return main.findViewById(BBResources.getIdentifier(main, "jalnoren_top_view", "layout"));
    }

    private BBVideoView view() {
        // In these tests the video is child 0 of the top layer and the back button, when shown, is
        // child 1.
        return (BBVideoView) topLayer().getChildAt(0);
    }

    private int state() {
        return shadowOf(view()).getCurrentVideoState();
    }

    private String cached(String asset) {
        return new File(main.getCacheDir(), asset).getPath();
    }

    private static MediaPlayer soundPlayer() {
        // Sound id 0 is the first sound played, the one playMovie starts.
        return MediaPlayerUtil.playerHashMap.get(0);
    }

    @Test
    public void playMovieShowsTheAssetWithItsSoundAndBackButtonInTheTopLayer() throws Exception {
        startMain();
        play(true);
        // Two children: the video and the back button.
        assertEquals(2, topLayer().getChildCount());
        assertEquals(cached(MOVIE), shadowOf(view()).getVideoPath());
        assertEquals(ShadowVideoView.START, state());
        assertTrue(BBVideoView.isAlive);
        assertTrue(soundPlayer().isPlaying());
        Button back = (Button) topLayer().getChildAt(1);
        assertEquals(R.drawable.btnback, shadowOf(back.getBackground()).getCreatedFromResId());
        // btnback is 120x80: two thirds, times screen height 720 over base width 960.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) back.getLayoutParams();
        // Worked width: 120 × 2/3 × 720/960 = 60.
        assertEquals(Arrays.asList(60, 39, 3, 6), Arrays.asList(params.width, params.height, params.topMargin, params.leftMargin));
    }

    @Test
    public void pauseResumeSeekAndReportTheMovie() throws Exception {
        startMain();
        play(false);
        // The shadow reports no duration unless one is set; 10000 ms gives seeking a range.
        shadowOf(view()).setDuration(10000);
        assertEquals(true, call(video(), "movieIsPlaying"));
        assertEquals(10000, call(video(), "movieDuration"));
        call(video(), "pauseMovie");
        assertEquals(ShadowVideoView.PAUSE, state());
        assertEquals(false, call(video(), "movieIsPlaying"));
        call(video(), "resumeMovie");
        assertEquals(ShadowVideoView.START, state());
        // playToMovie takes seconds, so 7 becomes 7000 ms.
        call(video(), "playToMovie", 7);
        assertEquals(7000, call(video(), "movieCurrentPosition"));
        // playTo moves back by its argument in seconds: 7000 − 2000 = 5000.
        call(video(), "playTo", 2);
        assertEquals(5000, call(video(), "movieCurrentPosition"));
    }

    @Test
    public void playToStaysBetweenZeroAndTheDuration() throws Exception {
        startMain();
        play(false);
        shadowOf(view()).setDuration(10000);
        // Starts from 3000 ms.
        call(video(), "playToMovie", 3);
        // 3000 − 8000 = −5000, which is held at 0.
        call(video(), "playTo", 8);
        assertEquals(0, view().getCurrentPosition());
        // 0 − (−20000) = 20000, which is held at the 10000 ms duration.
        call(video(), "playTo", -20);
        assertEquals(10000, view().getCurrentPosition());
    }

    @Test
    public void startMovieReplacesTheVideoAndStopOrCloseRemoveIt() throws Exception {
        startMain();
        play(true);
        BBVideoView first = view();
        // startMovie stops the old video, and the new one gets no back button, so the layer has
        // one child.
        call(video(), "startMovie", OTHER, 6);
        assertEquals(ShadowVideoView.STOP, shadowOf(first).getCurrentVideoState());
        assertEquals(1, topLayer().getChildCount());
        assertEquals(cached(OTHER), shadowOf(view()).getVideoPath());
        assertEquals(ShadowVideoView.START, state());

        // stopMovie empties the layer, clears isAlive and releases every sound player.
        call(video(), "stopMovie");
        assertEquals(0, topLayer().getChildCount());
        assertFalse(BBVideoView.isAlive);
        assertEquals(false, call(video(), "movieIsPlaying"));
        assertTrue(MediaPlayerUtil.playerHashMap.isEmpty());

        play(false);
        BBVideoView replaced = view();
        // A second play stops the first video and leaves only one in the layer.
        play(false);
        assertEquals(1, topLayer().getChildCount());
        assertEquals(ShadowVideoView.STOP, shadowOf(replaced).getCurrentVideoState());
        BBVideoView again = view();
        call(video(), "closeMovie");
        assertEquals(0, topLayer().getChildCount());
        assertEquals(ShadowVideoView.STOP, shadowOf(again).getCurrentVideoState());
        assertFalse(BBVideoView.isAlive);
    }

    @Test
    public void startMovieNeedsNoEarlierPlayAndCallsItsOwnCallback() throws Exception {
        startMain();
        call(video(), "startMovie", OTHER, 6);
        assertEquals(cached(OTHER), shadowOf(view()).getVideoPath());
        // A startMovie video reports to Lua under its own id 6, followed by an empty field.
        shadowOf(view()).getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(Arrays.asList("lua 6 "), Cocos2dxLuaJavaBridge.received);
    }

    @Test
    public void aMovieCallAfterMainIsDestroyedDoesNotCrash() throws Exception {
        startMain();
        play(false);
        // Main is destroyed outright; clearing controller stops the field from pointing at the
        // destroyed activity.
        controller.pause().stop().destroy();
        controller = null;
        idle();
        // These calls must return without throwing while Main is gone.
        call(video(), "stopMovie");
        call(video(), "closeMovie");
        assertEquals(false, call(video(), "movieIsPlaying"));
    }

    @Test
    public void soundIdsSkipThoseStillPlaying() throws Exception {
        startMain();
        MediaPlayerUtil sounds = MediaPlayerUtil.getInstance();
        for (int i = 0; i < 3; i++) {
            // New ids count up from 0 while the earlier sounds keep playing.
            assertEquals(i, sounds.playSound(sound, false));
        }
        sounds.stopSound(0);
        // After id 0 is stopped, the next id is 3, and sound 2 is still playing.
        assertEquals(3, sounds.playSound(sound, false));
        assertTrue(MediaPlayerUtil.playerHashMap.get(2).isPlaying());
    }

    @Test
    public void mainsPauseAndResumeReachTheVideoAndAResumeAfterDestroyRebuildsIt() throws Exception {
        startMain();
        play(false);
        // Seeks to 4000 ms before Main pauses, so the resume can be checked against that position.
        call(video(), "playToMovie", 4);
        controller.pause();
        idle();
        assertEquals(ShadowVideoView.PAUSE, state());
        assertFalse(soundPlayer().isPlaying());
        controller.resume();
        idle();
        assertEquals(ShadowVideoView.START, state());
        assertEquals(4000, view().getCurrentPosition());
        assertTrue(soundPlayer().isPlaying());

        // The screen goes off, then the system destroys the game; the next start picks up there.
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle() lets the broadcast run before the destroy, keeping this order.
        idle();
        controller.pause().stop().destroy();
        idle();
        // A fresh Main after the destroy; the assertions show the video rebuilt with its path, its
        // 4000 ms position and its playing state.
        startMain();
        idle();
        assertEquals(cached(MOVIE), shadowOf(view()).getVideoPath());
        assertEquals(4000, view().getCurrentPosition());
        assertEquals(ShadowVideoView.START, state());
    }

    @Test
    public void noLifecycleMessageReachesAVideoThatIsNoLongerAlive() throws Exception {
        startMain();
        play(false);
        // Completion clears isAlive, so the pause that follows must leave the video in START.
        shadowOf(view()).getOnCompletionListener().onCompletion(null);
        controller.pause();
        idle();
        assertEquals(ShadowVideoView.START, state());
    }

    @Test
    public void backButtonCallsLuaPostsTheCallbackAndRemovesTheVideoAndSound() throws Exception {
        startMain();
        play(true);
        BBVideoView played = view();
        topLayer().getChildAt(1).performClick();
        idle();
        // Lua hears callback 5 first and then the PLAY_MOVIE_CALLBACK notification, in that order.
        assertEquals(Arrays.asList("lua 5 ", "postNotification PLAY_MOVIE_CALLBACK"), Cocos2dxLuaJavaBridge.received);
        assertEquals(0, topLayer().getChildCount());
        assertEquals(ShadowVideoView.STOP, shadowOf(played).getCurrentVideoState());
        assertFalse(BBVideoView.isAlive);
        assertTrue(MediaPlayerUtil.playerHashMap.isEmpty());
    }

    @Test
    public void aMovieThatPlaysToItsEndCallsLuaAndIsNoLongerAlive() throws Exception {
        startMain();
        play(false);
        // Playing to the end reports to Lua and clears isAlive even without a back button.
        shadowOf(view()).getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(Arrays.asList("lua 5 "), Cocos2dxLuaJavaBridge.received);
        assertFalse(BBVideoView.isAlive);
    }
}
