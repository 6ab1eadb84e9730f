package com.ralbetec.jalnoren.angie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalnoren.bbmodule.system.jni.PlatformSystem;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts Main in Robolectric, its host, on a landscape screen: prints the plugins that loaded and
 * writes Main's screen to target/main-screen.png. Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // visible() attaches and lays out the decor view; at size 0 createBitmap would throw.
        Main main = Robolectric.buildActivity(Main.class).create().start().resume().visible().get();
        for (String name : PlatformSystem.plugins.keySet()) {
            System.out.println("plugin loaded: " + name);
        }
        // Drawing gives real pixels only because the class runs in NATIVE graphics mode.
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; fails if target does not exist.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written: target/main-screen.png");
    }
}
