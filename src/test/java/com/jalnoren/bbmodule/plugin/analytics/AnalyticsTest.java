/*
 * Checks the two analytics plugins by reading what reached MobclickAgent and TCAgent from their
 * received lists, where each call appears as one string. The first test starts the game, checks
 * the channel and app id, drives each plugin method by name, and compares the recorded strings in
 * order. The second turns both switches off and checks that a pause and resume of main record no
 * sessions.
 */
package com.jalnoren.bbmodule.plugin.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;

import com.jalnoren.bbmodule.plugin.talkingdata.PluginTalkingData;
import com.jalnoren.bbmodule.plugin.umeng.PluginUmeng;
import com.ralbetec.framework.constant.Const;
import com.ralbetec.jalnoren.angie.GameTestBase;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AnalyticsTest extends GameTestBase {

    @Test
    public void loadSetsTheChannelAndAppIdAndEventsAndSpansAreSent() throws Exception {
        startMain();
        // Both analytics libraries get the device brand as their channel.
        assertEquals(Build.BRAND, AnalyticsConfig.channel);
        assertEquals(Const.TD_APP_ID, TCAgent.appId);
        assertEquals(Build.BRAND, TCAgent.channelId);
        assertTrue(MobclickAgent.received.contains("updateOnlineConfig"));
        // Cleared after startup so the assertions below see only the calls this test makes.
        MobclickAgent.received.clear();
        TCAgent.received.clear();

        PluginUmeng umeng = plugin(PluginUmeng.class);
        call(umeng, "sendEventUMeng", "level", "");
        // An empty value sends a plain event, while a non-empty one goes as a map: "event level"
        // versus "event level {value=hard}".
        call(umeng, "sendEventUMeng", "level", "hard");
        call(umeng, "trackBeginUMeng", "shop");
        call(umeng, "trackEndUMeng", "shop");
        assertEquals(Arrays.asList("event level", "event level {value=hard}", "begin shop", "end shop"), MobclickAgent.received);

        PluginTalkingData talkingData = plugin(PluginTalkingData.class);
        call(talkingData, "sendEventTD", "buy", "coins");
        call(talkingData, "trackBeginTD", "shop");
        call(talkingData, "trackEndTD", "shop");
        assertEquals(Arrays.asList("event buy coins", "begin shop", "end shop"), TCAgent.received);

        call(umeng, "openFeedBack");
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(feedback.isShowing());
        assertEquals("Feedback", shadowOf(feedback).getTitle().toString());
    }

    @Test
    public void sessionsFollowMainOnlyWhileEnabled() {
        // The switches are static, so the finally block restores them to keep other tests
        // unaffected.
        Const.ENABLE_UMENG = false;
        Const.ENABLE_TALKINGDATA = false;
        try {
            startMain();
            controller.pause();
            controller.resume();
            // For Umeng only the session start and end markers are checked, while for TalkingData
            // nothing at all may be recorded.
            assertFalse(MobclickAgent.received.contains("session start"));
            assertFalse(MobclickAgent.received.contains("session end"));
            assertTrue(TCAgent.received.isEmpty());
        } finally {
            Const.ENABLE_UMENG = true;
            Const.ENABLE_TALKINGDATA = true;
        }
    }
}
