package com.ralbetec.jalnoren.angie;

import static org.junit.Assert.assertEquals;

import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.ralbetec.framework.constant.Const;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainStartTest {
    @Test
    public void startsWithEveryPluginAndLetterboxesTheGame() {
        Robolectric.buildActivity(Main.class).setup();
        assertEquals(Arrays.asList(Const.PLUGIN_NAMES), new ArrayList<>(PlatformSystem.plugins.keySet()));
        assertEquals(1080, Const.GAMEVIEW_WIDTH);
        assertEquals(720, Const.GAMEVIEW_HEIGHT);
        assertEquals(100, Const.GAMEVIEW_LEFT_MARGIN);
    }
}
