/*
 * Tests the two full-screen video activities under Robolectric. Each test mounts a fake card
 * holding a 16-byte movie file and a sound registered at 60 s, and resets the static flags
 * PluginVideoView777 reads. It then either starts the activity from the intent the plugin issues,
 * or opens it directly with open(), which writes the static videoPath before building. Helpers
 * find the BBVideoView in the window, the parent frame that holds its overlay buttons, and the
 * "result" extra of the finishing intent. The assertions cover the path handed to the video, its
 * play or pause state, overlay buttons and their sizes, and the results 11, 12 and 13 for
 * completion, back and error.
 */
package com.jalnoren.bbmodule.plugin.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnoren.bbmodule.plugin.videoview.activity.VideoActivity;
import com.jalnoren.bbmodule.plugin.videoview.activity.VideoActivity777;
import com.jalnoren.bbmodule.plugin.videoview.widget.MediaPlayerUtil;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.common.wiget.BBVideoView;
import com.ralbetec.jalnoren.angie.GameTestBase;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** The full-screen players: VideoActivity (PluginVideoView777's) and VideoActivity777. */
public class VideoActivityTest extends GameTestBase {
    /**
     * Sound path on the mounted card; tests that want sound copy it into
     * PluginVideoView777.soundPath.
     */
    private String sound;
    /**
     * A file that really exists on the card, so players that check for the file accept it.
     */
    private String sdMovie;

    /**
     * The card must be mounted before SDCardUtil.getSDPATH() is read, because both paths below are
     * built from the directory set here.
     */
    @Before
    public void mountCardWithMovieAndSound() throws Exception {
        // The card sits at .../sdcard, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("sdcard"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sound = SDCardUtil.getSDPATH() + "bg.mp3";
        sdMovie = SDCardUtil.getSDPATH() + "intro.mp4";
        // Sixteen zero bytes are enough, since the shadowed video view decodes nothing; the file
        // only has to exist, as the none.mp4 case shows.
        FileUtils.writeByteArrayToFile(new File(sdMovie), new byte[16]);
        // ShadowMediaPlayer needs media info for a source before it can play it; here the sound
        // lasts 60000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // These statics survive from one test to the next, so each test starts with no live video,
        // no sound, no close button and no controller bar.
        BBVideoView.isAlive = false;
        PluginVideoView777.soundPath = "";
        PluginVideoView777.showButtonCloseFlag = false;
        PluginVideoView777.showControllerBarFlag = false;
    }

    @After
    public void leaveNoVideoAlive() {
        // Clears the shared liveness flag so a video left running here does not look alive to the
        // next test.
        BBVideoView.isAlive = false;
    }

    /**
     * The path goes into the static field before building, because the intent names only the
     * component; setup() runs create, start and resume.
     */
    private static ActivityController<? extends Activity> open(Class<? extends Activity> player, String path) {
        PluginVideoView777.videoPath = path;
        return Robolectric.buildActivity(player, new Intent(RuntimeEnvironment.getApplication(), player)).setup();
    }

    private static BBVideoView video(Activity activity) {
        return find(activity.getWindow().getDecorView(), BBVideoView.class);
    }

    private static FrameLayout frame(BBVideoView view) {
        // Overlay buttons are added beside the video in this parent, so child 1 is the first
        // overlay.
        return (FrameLayout) view.getParent();
    }

    /**
     * Checks that the player is finishing with RESULT_OK and returns the "result" extra. A missing
     * extra gives -1, which fails the caller's equality check.
     */
    private static int resultOf(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getIntExtra("result", -1);
    }

    @Test
    public void playMovie777PlaysInVideoActivityAndItsResultReachesLuaOnceOnResume() throws Exception {
        startMain();
        // The arguments are the asset movie, the sound path, callback id 7, close button and
        // controller bar both on, four zero floats and an empty string.
        call(plugin(PluginVideoView777.class), "playMovie", VideoTest.MOVIE, sound, 7, true, true, 0f, 0f, 0f, 0f, "");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PluginVideoView777.REQUEST_CODE, started.requestCode);
        // Main pauses as it would under a covering activity, so its later resume is what delivers
        // the result.
        controller.pause();

        Activity player = Robolectric.buildActivity(VideoActivity.class, started.intent).setup().get();
        BBVideoView view = video(player);
        // An asset movie plays from its copy in the player's cache directory.
        assertEquals(new File(player.getCacheDir(), VideoTest.MOVIE).getPath(), shadowOf(view).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertTrue(MediaPlayerUtil.playerHashMap.get(0).isPlaying());
        // The loading dialog shows while the player is built and goes once the video starts.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());

        // Child 1 is the close button added because showClose was true.
        frame(view).getChildAt(1).performClick();
        assertEquals(PluginVideoView777.PLAY_CANCEL, resultOf(player));
        // Closing also releases every sound player.
        assertTrue(MediaPlayerUtil.playerHashMap.isEmpty());

        // Hands the player's result back to main by hand, as the system would.
        shadowOf(main).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        controller.resume();
        idle();
        // 7 is the callback id given to playMovie and 12 is the cancel result; the second pause
        // and resume check that it is sent only once.
        assertEquals(Collections.singletonList("lua 7 12"), Cocos2dxLuaJavaBridge.received);
        controller.pause().resume();
        idle();
        assertEquals(Collections.singletonList("lua 7 12"), Cocos2dxLuaJavaBridge.received);
    }

    @Test
    public void videoActivity777OpenedByIntentPlaysTheCardFileWithSoundAndBackButton() {
        PluginVideoView777.soundPath = sound;
        PluginVideoView777.showButtonCloseFlag = true;
        // Opened directly rather than through the plugin, so it uses the static fields set just
        // above.
        ActivityController<? extends Activity> controller = open(VideoActivity777.class, sdMovie);
        Activity player = controller.get();
        BBVideoView view = video(player);
        assertEquals(sdMovie, shadowOf(view).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertTrue(MediaPlayerUtil.playerHashMap.get(0).isPlaying());
        // Left and back before the movie moved on: the same button, and the sound goes on.
        controller.pause().resume();
        // Two children, the video and one back button: the resume added no second button.
        assertEquals(2, frame(view).getChildCount());
        assertTrue(MediaPlayerUtil.playerHashMap.get(0).isPlaying());
        View back = frame(view).getChildAt(1);
        assertEquals(R.drawable.btnback, shadowOf(back.getBackground()).getCreatedFromResId());
        // Half of the 120x80 art, times the 720 px height over 640.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) back.getLayoutParams();
        // Worked: 120/2 × 720/640 = 67.5 and 80/2 × 1.125 = 45, asserted as 67 and 45.
        assertEquals(Arrays.asList(67, 45), Arrays.asList(params.width, params.height));
        back.performClick();
        assertEquals(PluginVideoView777.PLAY_CANCEL, resultOf(player));
    }

    @Test
    public void portraitPlayerOnAWiderScreenGetsSideStrips() {
        // Portrait 768x1024 dp at mdpi, so pixels equal dp.
        RuntimeEnvironment.setQualifiers("w768dp-h1024dp-port-mdpi");
        startMain();
        Activity player = open(VideoActivity.class, sdMovie).get();
        // The content root holds strip, player and strip as children 0, 1 and 2.
        ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // The numbers fit a 640:960 shape: at 1024 px high it is 682.7 px wide, which leaves (768
        // − 682.7)/2 ≈ 42.7 px on each side, asserted as 42.
        assertEquals(42, root.getChildAt(0).getWidth());
        assertEquals(1024, root.getChildAt(0).getHeight());
        assertEquals(42, root.getChildAt(2).getWidth());
    }

    @Test
    public void everyExitOfBothPlayersFinishesWithItsResultCode() {
        // Each player class is opened three times, once per exit path, because every exit finishes
        // the activity.
        for (Class<? extends Activity> type : Arrays.asList(VideoActivity.class, VideoActivity777.class)) {
            Activity back = open(type, sdMovie).get();
            back.onBackPressed();
            assertEquals(type + " back", 12, resultOf(back));

            Activity error = open(type, sdMovie).get();
            // The shadow's stored listener is fired by hand; a null player with codes 1 and 0 is
            // enough to take the error path.
            shadowOf(video(error)).getOnErrorListener().onError(null, 1, 0);
            assertEquals(type + " error", 13, resultOf(error));

            Activity done = open(type, sdMovie).get();
            shadowOf(video(done)).getOnCompletionListener().onCompletion(null);
            assertEquals(type + " completion", 11, resultOf(done));
        }
    }

    @Test
    public void videoActivityTakesCardFilesOnlyWhenTheyExistAndRawNamesOnlyWhenKnown() {
        // none.mp4 was never written, so no path reaches the video.
        BBVideoView missing = video(open(VideoActivity.class, SDCardUtil.getSDPATH() + "none.mp4").get());
        assertNull(shadowOf(missing).getVideoPath());
        BBVideoView card = video(open(VideoActivity.class, sdMovie).get());
        assertEquals(sdMovie, shadowOf(card).getVideoPath());
        // "intro" is not a known raw name, so no URI is set.
        BBVideoView raw = video(open(VideoActivity.class, "intro").get());
        assertNull(shadowOf(raw).getVideoURIString());
    }

    @Test
    public void okKeyPausesWithThePauseButtonAndAgainResumesWithoutIt() {
        // Turns on the controller bar, which lets the OK key act on playback.
        PluginVideoView777.showControllerBarFlag = true;
        KeyEvent ok = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        for (Class<? extends Activity> type : Arrays.asList(VideoActivity.class, VideoActivity777.class)) {
            Activity player = open(type, sdMovie).get();
            BBVideoView view = video(player);
            // Child count before pausing, whatever overlays the settings added.
            int children = frame(view).getChildCount();
            player.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, ok);
            assertEquals(type + " paused", ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
            // The gray shade and the pause button (btnplay art) sit over the video.
            View pause = frame(view).getChildAt(children + 1);
            assertEquals(type + " button", R.drawable.btnplay, shadowOf(pause.getBackground()).getCreatedFromResId());
            player.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, ok);
            assertEquals(type + " resumed", ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
            // Resuming removes both the shade and the button, so the count is back to what it was.
            assertEquals(type + " removed", children, frame(view).getChildCount());
        }
    }
}
