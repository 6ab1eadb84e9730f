/*
 * Stand-in for the Cocos2d-x engine's GL view (stubs/, see README): it keeps the renderer it is
 * given and starts no GL thread, so nothing is drawn in the game layer.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private Cocos2dxRenderer mCocos2dxRenderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    /**
     * Only stored; Cocos2d-x also passes it to setRenderer.
     */
    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        mCocos2dxRenderer = renderer;
    }
}
