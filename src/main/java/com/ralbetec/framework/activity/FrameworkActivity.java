/*
 * Builds a letterboxed game screen. init picks a design resolution: 640x960 in portrait, 960x640
 * in landscape, or 960x540 in landscape on a TV box. It scales that resolution evenly to fit the
 * display and centres it. The fitted size and margins go into fields and into Const. It then
 * builds a LinearLayout holding a filler board, a FrameLayout with three stacked layers (bottom
 * video, the cocos2dx GL surface, top video), and a second board. Subclasses choose each board's
 * content with the setXxxFrame methods, which must run before init because the board builders read
 * the stored type and resource.
 */
package com.ralbetec.framework.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnoren.bbmodule.utils.BBResources;
import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;
import com.ralbetec.framework.constant.Const;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * @ClassName: FrameworkActivity
 * @Description: activity的基类，包含游戏界面的定义
 */
public class FrameworkActivity extends Cocos2dxActivity {

    /**
     * Design resolution set by init and copied into Const as ints; each scale ratio is screen
     * pixels divided by these.
     */
    public static float BASE_WIDTH;         //基准宽度
    public static float BASE_HEIGHT;        //基准高度

    /**
     * Fitted game area in screen pixels, written by init before any board is built, because the
     * board builders size themselves from glvWidth and glvHeight.
     */
    private float glvTop = 0;               //游戏view距离顶部距离
    private float glvLeft = 0;              //游戏view距离左边距离
    private float glvWidth = 0;             //游戏view宽度
    private float glvHeight = 0;            //游戏view高度
    private boolean activityIsTVUsed;       //是否使用电视盒，遥控器模式
    /**
     * Board kind for each side; the EMPTY default gives a black board.
     */
    private FrameType leftFrameType = FrameType.EMPTY;      //底框类型
    private FrameType rightFrameType = FrameType.EMPTY;     //底框类型
    private FrameType topFrameType = FrameType.EMPTY;       //底框类型
    private FrameType bottomFrameType = FrameType.EMPTY;    //底框类型
    /**
     * Content matching each board type: a String asset path for ASSERT or an Integer resource id
     * for DRAWABLE; any other object makes the cast in the board builder throw ClassCastException.
     */
    private Object lfr;         //底框资源
    private Object rfr;         //底框资源
    private Object tfr;         //底框资源
    private Object bfr;         //底框资源

    @Override
    public void init() {

        activityIsTVUsed = ReflectFrameworkConstUtil.getStaticPropertyB_S("TV"); //判断是否是电视盒
        if (Const.SCREEN_PROTRAIT) { //横竖屏判断
            BASE_WIDTH = 640;
            BASE_HEIGHT = 960;
        } else {
            BASE_WIDTH = 960;
            if (activityIsTVUsed) {     //判断是否是电视盒
                BASE_HEIGHT = 540;
            } else {
                BASE_HEIGHT = 640;
            }
        }


        // 获取分辨率
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager w = getWindowManager();
        w.getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        //如果是MBX盒子并且为检测到高度
        if (Build.BRAND.equals("MBX") && screenHeight < 720) {
            screenHeight = 720;
        }

        //渲染尺寸
        int glvWidth;
        int glvHeight;
        int glvXML;     //方向

        // The smaller ratio wins so the whole design area fits. Example: a 1920x1080 landscape
        // screen against 960x640 gives wRatio 2.0 and hRatio 1.6875, so the height is 1080, the
        // width is (int)(960*1.6875)=1620, and the left margin is (1920-1620)/2=150.
        float wRatio = (float) screenWidth / BASE_WIDTH;
        float hRatio = (float) screenHeight / BASE_HEIGHT;
        if (wRatio > hRatio) {  //宽度失调左右补位
            glvXML = LinearLayout.HORIZONTAL;
            glvHeight = screenHeight;
            this.glvHeight = glvHeight;
            glvWidth = (int) (BASE_WIDTH * hRatio);
            this.glvWidth = glvWidth;
            this.glvTop = 0;
            this.glvLeft = (screenWidth - glvWidth) / 2;
        } else if (wRatio < hRatio) {  //高度失调上下补位
            glvXML = LinearLayout.VERTICAL;
            glvWidth = screenWidth;
            this.glvWidth = glvWidth;
            glvHeight = (int) (BASE_HEIGHT * wRatio);
            this.glvHeight = glvHeight;
            this.glvTop = (screenHeight - glvHeight) / 2;
            this.glvLeft = 0;
        } else {
            // Exact aspect match: -1 equals neither orientation constant, so no boards are added
            // and the game view fills the screen.
            glvXML = -1;
            glvHeight = screenHeight;
            this.glvHeight = glvHeight;
            glvWidth = screenWidth;
            this.glvWidth = glvWidth;
        }

        // Publishes the design size, screen size and fitted game area for code that reads Const.
        Const.BASE_WIDTH = (int) BASE_WIDTH;
        Const.BASE_HEIGHT = (int) BASE_HEIGHT;
        Const.SCREEN_WIDTH = screenWidth;
        Const.SCREEN_HEIGHT = screenHeight;
        Const.GAMEVIEW_LEFT_MARGIN = (int) glvLeft;
        Const.GAMEVIEW_TOP_MARGIN = (int) glvTop;
        Const.GAMEVIEW_WIDTH = glvWidth;
        Const.GAMEVIEW_HEIGHT = glvHeight;

        // 布局
        ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout rootView = new LinearLayout(this);
        rootView.setOrientation(glvXML);
        rootView.setLayoutParams(framelayout_params);
        final int rootId = BBResources.getIdentifier(this, "jalnoren_root_view", "id");
        rootView.setId(rootId);

        // LinearLayout order puts the left or top board before the game view and the right or
        // bottom board after it.
        if (glvXML == LinearLayout.HORIZONTAL) {
            addLeftBord(rootView);
        } else if (glvXML == LinearLayout.VERTICAL) {
            addTopBord(rootView);
        }

        FrameLayout framelayout = new FrameLayout(this);

        FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams(
                glvWidth, glvHeight);
        fl_params.topMargin = (int) this.glvTop;
        fl_params.leftMargin = (int) this.glvLeft;
        framelayout.setLayoutParams(fl_params);

        // Layers added later draw above earlier ones in a FrameLayout, so the top video layer
        // covers the GL surface and the bottom video layer sits beneath it.
        rootView.addView(framelayout);
        addBottomVideoLayout(framelayout);
        addSurfaceViewLayout(framelayout);
        addTopVideoLayout(framelayout);


        if (glvXML == LinearLayout.HORIZONTAL) {
            addRightBord(rootView);
        } else if (glvXML == LinearLayout.VERTICAL) {
            addBottomBord(rootView);
        }

        setContentView(rootView);
    }

    //底层视频
    private void addBottomVideoLayout(FrameLayout vLayout) {
        LayoutParams videolayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout videolayout = new FrameLayout(this);
        // The id is looked up by name under the layout type, so other code can find this
        // container.
        videolayout.setId(BBResources.getIdentifier(this, "jalnoren_bottom_view", "layout"));
        videolayout.setLayoutParams(videolayoutParams);
        vLayout.addView(videolayout);
    }

    //Java和Native交互层
    private void addSurfaceViewLayout(FrameLayout vLayout) {
        LayoutParams surfaceviewlayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        FrameLayout surfaceviewlayout = new FrameLayout(this);
        surfaceviewlayout.setLayoutParams(surfaceviewlayoutParams);
        vLayout.addView(surfaceviewlayout);

        // ... add cocos2dx layer
        mGLSurfaceView = onCreateView();
        // onCreateView supplies the cocos2dx surface view, kept in the inherited mGLSurfaceView
        // field.
        surfaceviewlayout.addView(mGLSurfaceView);

        // cocos2dx init
        mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        // set cocos2dx renderer
        Cocos2dxRenderer itsRenderer = new Cocos2dxRenderer();
        // EGL config: 5, 6 and 5 red, green and blue bits, no alpha, 16-bit depth and 8-bit
        // stencil.
        mGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        mGLSurfaceView.setCocos2dxRenderer(itsRenderer);
    }

    //顶部视频层
    public void addTopVideoLayout(FrameLayout vLayout) {
        LayoutParams videolayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout videolayout = new FrameLayout(this);
        videolayout.setId(BBResources.getIdentifier(this, "jalnoren_top_view", "layout"));
        videolayout.setLayoutParams(videolayoutParams);
        vLayout.addView(videolayout);

    }

    //设置底框
    protected void setLeftFrame(Object res, FrameType type) {
        // Only records the choice; it takes effect when init builds the boards, so it must be
        // called beforehand.
        leftFrameType = type;
        lfr = res;
    }

    //设置底框
    protected void setRightFrame(Object res, FrameType type) {
        rightFrameType = type;
        rfr = res;
    }

    //设置底框
    protected void setTopFrame(Object res, FrameType type) {
        topFrameType = type;
        tfr = res;
    }

    //设置底框
    protected void setBottomFrame(Object res, FrameType type) {
        bottomFrameType = type;
        bfr = res;
    }

    //左边框
    private void addLeftBord(LinearLayout rootview) {
        // 获取分辨率
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager w = getWindowManager();
        w.getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        // The board is half the horizontal slack wide, e.g. (1920-1620)/2=150 in the landscape
        // example; both orientation branches build the same board.
        if (Const.SCREEN_PROTRAIT) {    //竖屏
            // A bare null can only bind to the String overload, so EMPTY yields a black board.
            if (FrameType.EMPTY == leftFrameType) {
                rootview.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, null));
            } else if (FrameType.ASSERT == leftFrameType) {
                rootview.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (String) lfr));
            } else if (FrameType.DRAWABLE == leftFrameType) {
                // Unboxes the stored Integer resource id.
                rootview.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (int) lfr));
            }
        } else {    //横屏
            if (FrameType.EMPTY == leftFrameType) {
                rootview.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, null));
            } else if (FrameType.ASSERT == leftFrameType) {
                rootview.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (String) lfr));
            } else if (FrameType.DRAWABLE == leftFrameType) {
                rootview.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (int) lfr));
            }
        }

    }

    //右边框
    private void addRightBord(LinearLayout rootview) {
        // 获取分辨率
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager w = getWindowManager();
        w.getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        // Mirrors the left board, using rightFrameType and rfr with the same width.
        if (Const.SCREEN_PROTRAIT) {    //竖屏
            if (FrameType.EMPTY == rightFrameType) {
                rootview.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, null));
            } else if (FrameType.ASSERT == rightFrameType) {
                rootview.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (String) rfr));
            } else if (FrameType.DRAWABLE == rightFrameType) {
                rootview.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (int) rfr));
            }
        } else {    //横屏
            if (FrameType.EMPTY == rightFrameType) {
                rootview.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, null));
            } else if (FrameType.ASSERT == rightFrameType) {
                rootview.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (String) rfr));
            } else if (FrameType.DRAWABLE == rightFrameType) {
                rootview.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (int) rfr));
            }
        }

    }

    //顶部边框
    private void addTopBord(LinearLayout rootview) {
        // 获取分辨率
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager w = getWindowManager();
        w.getDefaultDisplay().getMetrics(dm);

        int screenHeight = dm.heightPixels;
        // The board is half the vertical slack high, e.g. (1280-1080)/2=100 in the portrait
        // example.
        if (Const.SCREEN_PROTRAIT) {    //竖屏
            if (FrameType.EMPTY == topFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == topFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (String) tfr));
            } else if (FrameType.DRAWABLE == topFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (int) tfr));
            }
        } else {    //横屏
            if (FrameType.EMPTY == topFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == topFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (String) tfr));
            } else if (FrameType.DRAWABLE == topFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (int) tfr));
            }
        }

    }

    //底部边框
    private void addBottomBord(LinearLayout rootview) {
        // 获取分辨率
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager w = getWindowManager();
        w.getDefaultDisplay().getMetrics(dm);

        int screenHeight = dm.heightPixels;
        // Mirrors the top board, using bottomFrameType and bfr with the same height.
        if (Const.SCREEN_PROTRAIT) {    //竖屏
            if (FrameType.EMPTY == bottomFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == bottomFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (String) bfr));
            } else if (FrameType.DRAWABLE == bottomFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (int) bfr));
            }
        } else {    //横屏
            if (FrameType.EMPTY == bottomFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == bottomFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (String) bfr));
            } else if (FrameType.DRAWABLE == bottomFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (int) bfr));
            }
        }

    }

    //创建边框
    private ImageView createBoard(float top, float left, float width, float height, int resid) {
        // All callers pass 0 for top and left; the resource is set as the background, so it
        // stretches to the board size.
        LayoutParams params = new LayoutParams((int) width, (int) height);
        params.topMargin = (int) top;
        params.leftMargin = (int) left;
        ImageView image = new ImageView(this);
        image.setLayoutParams(params);
        image.setBackgroundResource(resid);
        return image;
    }

    //创建边框
    private ImageView createBoard(float top, float left, float width, float height, String assetpath) {
        LayoutParams params = new LayoutParams((int) width, (int) height);
        params.topMargin = (int) top;
        params.leftMargin = (int) left;

        ImageView image = new ImageView(this);

        // FIT_XY stretches the decoded bitmap to fill the board without keeping its aspect.
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        image.setLayoutParams(params);

        // A null or empty path gives a plain black board.
        if (assetpath == null || "".equals(assetpath)) {
            image.setBackgroundColor(Color.BLACK);
        } else {
            InputStream is = null;
            // If opening fails, the stack trace is printed and the stream is still null when
            // decoding runs; closeQuietly accepts null.
            try {
                is = getAssets().open(assetpath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            image.setImageBitmap(BitmapFactory.decodeStream(is));
            IOUtils.closeQuietly(is);
        }
        return image;
    }

    //边框类型
    public enum FrameType {
        /**
         * ASSERT takes an asset path, DRAWABLE a resource id, and EMPTY gives a black board.
         */
        DRAWABLE, ASSERT, EMPTY
    }
}
