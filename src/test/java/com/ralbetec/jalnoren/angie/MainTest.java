/*
 * Drives Main through GameTestBase's controller and checks what it leaves behind: plugin
 * registration, the game view and its strips on three screen shapes, pause and resume bookkeeping,
 * teardown, screen and phone broadcasts, asset copying and the quit dialog. Pause state is read
 * from the default shared preferences, and analytics and engine calls from the stub agents'
 * `received` lists, which the base class clears before each test.
 */
package com.ralbetec.jalnoren.angie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.bbmodule.plugin.box.PluginBox;
import com.jalnoren.bbmodule.plugin.webview.PluginWebView;
import com.jalnoren.bbmodule.plugin.webview.activity.WebActivity;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.utils.BBResources;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.bbmodule.utils.constant.BBUtilsConst;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.ralbetec.framework.constant.Const;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTest extends GameTestBase {

    /**
     * Defaults to false, so a run that never paused or had the key removed reads as not paused.
     */
    private boolean pausedFlag() {
        return PreferenceManager.getDefaultSharedPreferences(main).getBoolean(Const.GAME_IS_ON_PAUSE, false);
    }

    private View strip(int index) {
        // The root is looked up by resource name at run time; the tests read its child 1 as the
        // game view and children 0 and 2 as the strips around it.
        ViewGroup root = main.findViewById(BBResources.getIdentifier(main, "jalnoren_root_view", "id"));
        return root.getChildAt(index);
    }

    private void broadcast(Intent intent) {
        // sendBroadcast only queues delivery on the main looper, so the receivers run during
        // idle(), before the caller's assertions.
        main.sendBroadcast(intent);
        idle();
    }

    @Test
    public void startsWithEveryPluginRegisteredUnderItsClassName() {
        startMain();
        // Comparing lists also checks order, so the key order of PlatformSystem.plugins must match
        // Const.PLUGIN_NAMES.
        assertEquals(Arrays.asList(Const.PLUGIN_NAMES), Arrays.asList(PlatformSystem.plugins.keySet().toArray()));
        for (String name : Const.PLUGIN_NAMES) {
            assertEquals(name, PlatformSystem.plugins.get(name).getClass().getName());
        }
        // 1280x720 on the 960x640 base: the game keeps its ratio between two 100 px strips.
        assertEquals(1080, Const.GAMEVIEW_WIDTH);
        assertEquals(720, Const.GAMEVIEW_HEIGHT);
        assertEquals(100, Const.GAMEVIEW_LEFT_MARGIN);
        // The widths sum to the screen: 100 + 1080 + 100 = 1280.
        assertEquals(100, strip(0).getWidth());
        assertEquals(1080, strip(1).getWidth());
        assertEquals(100, strip(2).getWidth());
        assertEquals(720, strip(2).getHeight());
    }

    @Test
    public void portraitScreenGetsTopAndBottomStrips() {
        // Set before startMain so Main is created under the portrait configuration.
        RuntimeEnvironment.setQualifiers("w720dp-h1280dp-port-mdpi");
        startMain();
        assertTrue(Const.SCREEN_PROTRAIT);
        // Portrait mirrors landscape on the other axis: 100 + 1080 + 100 = 1280 tall.
        assertEquals(1080, Const.GAMEVIEW_HEIGHT);
        assertEquals(100, Const.GAMEVIEW_TOP_MARGIN);
        assertEquals(720, strip(0).getWidth());
        assertEquals(100, strip(0).getHeight());
        assertEquals(100, strip(2).getHeight());
    }

    @Test
    public void portraitGameOnAWiderScreenGetsSideStrips() {
        RuntimeEnvironment.setQualifiers("w768dp-h1024dp-port-mdpi");
        startMain();
        // The full 1024 height at the 640:960 ratio gives 1024 * 640 / 960 = 682.67, asserted as
        // 682; the remaining 768 - 682 = 86 px splits into two 43 px strips.
        assertEquals(682, Const.GAMEVIEW_WIDTH);
        assertEquals(43, strip(0).getWidth());
        assertEquals(1024, strip(0).getHeight());
        assertEquals(682, strip(1).getWidth());
        assertEquals(43, strip(2).getWidth());
        assertEquals(1024, strip(2).getHeight());
    }

    @Test
    public void resumeAndPauseReachEveryPluginAndKeepThePausedFlag() {
        startMain();
        // TCAgent must hold exactly one entry, while MobclickAgent is checked with contains, so
        // other entries in its list do not fail the test.
        assertEquals(Collections.singletonList("session start"), TCAgent.received);
        assertTrue(MobclickAgent.received.contains("session start"));
        assertFalse(pausedFlag());

        controller.pause();
        assertTrue(pausedFlag());
        assertEquals(Arrays.asList("session start", "session end"), TCAgent.received);

        controller.resume();
        assertFalse(pausedFlag());
        assertEquals(Arrays.asList("session start", "session end", "session start"), TCAgent.received);
    }

    @Test
    public void aSecondPauseOrResumeWithoutTheOtherDoesNothing() {
        startMain();
        controller.pause();
        // Calling onPause directly after controller.pause is a second pause; the unchanged TCAgent
        // list shows it is ignored, and the same holds for the second resume below.
        main.onPause();
        assertEquals(Arrays.asList("session start", "session end"), TCAgent.received);
        controller.resume();
        main.onResume();
        assertEquals(Arrays.asList("session start", "session end", "session start"), TCAgent.received);
    }

    @Test
    public void launchFlagHandsResumeToTheEngineInsteadOfThePlugins() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("launchFlag", true);
        // Built by hand because startMain takes no intent.
        controller = Robolectric.buildActivity(Main.class, intent).setup();
        main = controller.get();
        // With launchFlag set, the engine receives setGlobalFromOtherApp and TCAgent gets no
        // session start.
        assertEquals(Collections.singletonList("setGlobalFromOtherApp"), Cocos2dxLuaJavaBridge.received);
        assertTrue(TCAgent.received.isEmpty());
    }

    @Test
    public void finishAndDestroyUnloadThePluginsAndClearThePausedFlag() throws Exception {
        startMain();
        // Stores a key first so the keychain file read below has something to contain.
        call(plugin(PluginBox.class), "setKeyChain", "level", "3");
        controller.pause();
        assertTrue(pausedFlag());
        main.finish();
        // finish alone already clears the flag, before stop and destroy run.
        assertFalse(pausedFlag());
        // PluginBox's unload writes the keychain out.
        String keychain = FileUtils.readFileToString(new File(SDCardUtil.getSDPATH() + PluginBox.JALNOREN_PATH + "b.b"), "UTF-8");
        assertTrue(keychain, keychain.contains("level"));
        controller.stop().destroy();
        // Cleared so GameTestBase.closeMain does not pause, stop and destroy an activity that is
        // already destroyed.
        controller = null;
        assertTrue(BBUtilsConst.isFirstRun);
        assertFalse(pausedFlag());
    }

    @Test
    public void screenAndPhoneBroadcastsReachTheGame() {
        startMain();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(BBUtilsConst.ACTION_SCREEN_OFF, BBUtilsConst.ACTION_SCREEN_STATE);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(BBUtilsConst.ACTION_SCREEN_ON, BBUtilsConst.ACTION_SCREEN_STATE);

        // Reset so the later assertion shows that the idle-state broadcast set it.
        BBUtilsConst.isBackFromPhoneDialog = false;
        shadowOf(main.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertTrue(pausedFlag());
        assertTrue(BBUtilsConst.isReceivePhone);

        shadowOf(main.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertFalse(pausedFlag());
        assertTrue(BBUtilsConst.isBackFromPhoneDialog);
        // The ringing call ends the session and returning to idle starts one, each reaching
        // TCAgent exactly once.
        assertEquals(Arrays.asList("session start", "session end", "session start"), TCAgent.received);
    }

    @Test
    public void copyAssetsCopiesIntoANewDirectory() throws Exception {
        startMain();
        File dir = new File(main.getFilesDir(), "copied/frames");
        // The target directory does not exist yet, so copyAssets must create it; the copy is then
        // compared byte for byte with the asset.
        Main.copyAssets("frame/frame_top.png", dir.getPath(), "top.png");
        byte[] asset = IOUtils.toByteArray(main.getAssets().open("frame/frame_top.png"));
        assertArrayEquals(asset, FileUtils.readFileToByteArray(new File(dir, "top.png")));
    }

    @Test
    public void quitDialogYesFinishesEveryActivity() throws Exception {
        startMain();
        call(plugin(PluginWebView.class), "openLink", "http://example.com/", false);
        // Robolectric only records the started intent, so the WebActivity is built from it by
        // hand.
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        web.get().onBackPressed();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.quitOrReturn), shadowOf(dialog).getMessage().toString());
        assertEquals(main.getString(R.string.no), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button must finish both the web screen and Main.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(web.get().isFinishing());
        assertTrue(main.isFinishing());
        // Torn down here because GameTestBase tears down only Main's controller.
        web.pause().stop().destroy();
    }
}
