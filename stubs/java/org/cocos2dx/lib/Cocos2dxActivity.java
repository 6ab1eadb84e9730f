/*
 * Stand-in for the Cocos2d-x game engine's activity (stubs/, see README): it builds no GL
 * context and runs no game. It keeps the hooks the framework activities override: onCreate
 * calls init(), onResume and onPause call resumeLogic() and pauseLogic().
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // Base init is empty; Cocos2d-x's init builds and shows the GL view.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeLogic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseLogic();
    }

    /** The framework activity builds its layout here. */
    public void init() {
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    protected void resumeLogic() {
    }

    protected void pauseLogic() {
    }
}
