/*
 * Exercises PluginBox's keychain through calls made by method name. The tests cover set, get,
 * contains and delete by key, and persistence to a file on the card across a pause and a restart
 * of main. They also check that a file is copied into a temporary directory and back out. A fresh
 * start already holds bband_init with the value "0".
 */
package com.jalnoren.bbmodule.plugin.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.ralbetec.jalnoren.angie.GameTestBase;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class KeychainTest extends GameTestBase {

    private File keychainFile() {
        // The keychain file lives under PluginBox.JALNOREN_PATH on the card root.
        return new File(SDCardUtil.getSDPATH() + PluginBox.JALNOREN_PATH + "b.b");
    }

    @Test
    public void keychainKeepsValuesByKeyAndIgnoresAnEmptyKey() throws Exception {
        startMain();
        PluginBox box = plugin(PluginBox.class);
        assertTrue(keychainFile().isFile());
        assertEquals("0", call(box, "getKeyChain", "bband_init"));

        call(box, "setKeyChain", "coins", "30");
        assertEquals("30", call(box, "getKeyChain", "coins"));
        assertEquals(true, call(box, "containsKeyChain", "coins"));
        assertEquals(true, call(box, "deleteKeyChain", "coins"));
        assertEquals(false, call(box, "containsKeyChain", "coins"));
        // A deleted key reads back as null, not as an empty string.
        assertNull(call(box, "getKeyChain", "coins"));

        // An empty key is not stored: contains and delete both report false for it afterwards.
        call(box, "setKeyChain", "", "lost");
        assertEquals(false, call(box, "containsKeyChain", ""));
        assertEquals(false, call(box, "deleteKeyChain", ""));
    }

    @Test
    public void valuesSurviveAPauseAndComeBackAfterARestartOfMain() throws Exception {
        startMain();
        call(plugin(PluginBox.class), "setKeyChain", "coins", "30");
        controller.pause();
        // After the pause the file already holds the new key, and it is checked before the
        // activity is torn down.
        assertTrue(FileUtils.readFileToString(keychainFile(), "UTF-8").contains("coins"));
        controller.stop().destroy();

        startMain();
        // The second start must read the value back from the file and still hold the initial
        // entry.
        assertEquals("30", call(plugin(PluginBox.class), "getKeyChain", "coins"));
        assertEquals("0", call(plugin(PluginBox.class), "getKeyChain", "bband_init"));
    }

    @Test
    public void streamsAreCopiedIntoTheTempDirectoryAndBackOut() throws Exception {
        startMain();
        PluginBox box = plugin(PluginBox.class);
        File save = new File(SDCardUtil.getSDPATH(), "game/save.dat");
        FileUtils.writeByteArrayToFile(save, new byte[]{1, 2, 3, 4});

        // The file is copied and the copy's path is stored under the key, so getKeyChain returns a
        // path in bbtemp that keeps the .dat extension.
        assertEquals(true, call(box, "saveKeychainStream", "save", save.getPath()));
        File kept = new File((String) call(box, "getKeyChain", "save"));
        assertEquals(new File(SDCardUtil.getSDPATH() + PluginBox.JALNOREN_PATH + "bbtemp"), kept.getParentFile());
        assertTrue(kept.getName().endsWith(".dat"));

        File restored = new File(SDCardUtil.getSDPATH(), "game/restored.dat");
        // The kept copy is written to the target path, and the assertion below checks it byte for
        // byte.
        assertEquals(true, call(box, "loadKeychainStream", "save", restored.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, FileUtils.readFileToByteArray(restored));
    }
}
