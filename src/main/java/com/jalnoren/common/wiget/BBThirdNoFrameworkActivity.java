/*
 * Builds a letterboxed content area for a game screen of fixed design size, then adds a
 * confirm-before-quit back-button flow. onCreate calls the subclass hook handlerBefore, then init,
 * then handlerAfter, then registers the activity with BBApplication. init picks a base design size
 * from reflected flags, scales it to fit the display while keeping its aspect ratio, and places
 * the subclass's content view between two filler boards along the axis with spare room. The board
 * images come from the setXxxFrame setters, so those setters must run before init, which in
 * practice means inside handlerBefore.
 */
package com.jalnoren.common.wiget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public abstract class BBThirdNoFrameworkActivity extends Activity {
    /**
     * Read by onBackPressed: false makes Back open the quit dialog, true lets the platform handle
     * Back as usual.
     */
    public static boolean jumpEnable;
    /**
     * Design width in pixels, set by init to 640 in portrait and 960 in landscape; shared by every
     * instance because it is static.
     */
    public static float BASE_WIDTH;
    /**
     * Design height in pixels, set by init to 960 in portrait, 540 in landscape on TV, and 640 in
     * landscape otherwise.
     */
    public static float BASE_HEIGHT;
    public static boolean SCREEN_PROTRAIT = false;// 游戏的方向 --true 竖屏；false 横屏

    /**
     * Top-left offset of the fitted content rectangle inside the screen; stays 0 on the axis
     * without spare room.
     */
    private float glvTop = 0;
    private float glvLeft = 0;

    /**
     * Size of the fitted content rectangle in pixels, used for the content view's layout params
     * and for the board lengths along the shared axis.
     */
    private float glvWidth = 0;
    private float glvHeight = 0;

    /**
     * Tells the board builders how to read the matching resource object: DRAWABLE means an Integer
     * resource id, ASSERT means a String path under assets, EMPTY means a plain black board.
     */
    protected enum FrameType {
        DRAWABLE,
        ASSERT,
        EMPTY;
    }

    /**
     * Every side starts as EMPTY, so a board with no configured image is drawn black.
     */
    private FrameType leftFrameType = FrameType.EMPTY;
    private FrameType rightFrameType = FrameType.EMPTY;
    private FrameType topFrameType = FrameType.EMPTY;
    private FrameType bottomFrameType = FrameType.EMPTY;

    /**
     * Overwritten by init from the reflected "TV" flag, so a value set before onCreate does not
     * survive; it chooses the 540 design height in landscape.
     */
    public boolean activityIsTVUsed;

    public boolean isActivityIsTVUsed() {
        return activityIsTVUsed;
    }

    public void setActivityIsTVUsed(boolean activityIsTVUsed) {
        this.activityIsTVUsed = activityIsTVUsed;
    }

    /**
     * Resources for the left, right, top and bottom boards, cast in the add methods to Integer or
     * String according to the side's FrameType.
     */
    private Object lfr;
    private Object rfr;
    private Object tfr;
    private Object bfr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before init so a subclass can register board frames that init will use when it
        // builds the layout.
        handlerBefore();
        init();
        handlerAfter();
        // Registration lets BBApplication.exit, called from the quit dialog, reach this activity.
        BBApplication.getInstance().addActivity(this);
    }

    public abstract void handlerBefore();

    public abstract void handlerAfter();

    public abstract View getContentView(FrameLayout.LayoutParams params);

    /**
     * Example: a 1920x1080 landscape non-TV screen gives base 960x640, widthRatio 2.0 and
     * heightRatio 1.6875. Width has spare room, so the content becomes 1620x1080 with glvLeft 150,
     * and each side board is 150 wide.
     */
    public void init() {
        activityIsTVUsed = ReflectFrameworkConstUtil.getStaticPropertyB_S("TV");

        SCREEN_PROTRAIT = ReflectFrameworkConstUtil.getStaticPropertyB_S("SCREEN_PROTRAIT");

        if (SCREEN_PROTRAIT) {
            BASE_WIDTH = 640;
            BASE_HEIGHT = 960;
        } else {
            BASE_WIDTH = 960;
            if (activityIsTVUsed) {
                BASE_HEIGHT = 540;
            } else {
                BASE_HEIGHT = 640;
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 设备的屏幕尺寸
        int screenWidth = dm.widthPixels;

        // MBX 品牌设备的高度不足 720 时按 720 计算
        int screenHeight;
        // Only the height used for fitting is raised; the board methods read dm.heightPixels again
        // without this adjustment.
        if (android.os.Build.BRAND.equals("MBX") && dm.heightPixels < 720) {
            screenHeight = 720;
        } else {
            screenHeight = dm.heightPixels;
        }

        // LinearLayout整个布局
        LinearLayout root = null;
        // The smaller of the two scales limits the fit.
        float widthRatio = screenWidth / BASE_WIDTH;
        // Floating-point division, since BASE_WIDTH and BASE_HEIGHT are floats, so ratios keep
        // their fractions.
        float heightRatio = screenHeight / BASE_HEIGHT;
        int orientation;
        // 宽度有富余，需要左右有黑边
        if (widthRatio > heightRatio) {
            // The direction along which the side boards sit next to the content.
            orientation = LinearLayout.HORIZONTAL;

            glvHeight = screenHeight;
            glvWidth = heightRatio * BASE_WIDTH;
            glvTop = 0;
            glvLeft = (screenWidth - glvWidth) / 2;
        } else if (widthRatio < heightRatio) {
            // Example: a 1080x1920 portrait screen gives base 640x960, widthRatio 1.6875 and
            // heightRatio 2.0. The content becomes 1080x1620 with glvTop 150, and the top and
            // bottom boards are each 150 high.
            orientation = LinearLayout.VERTICAL;
            // 高度有富余，需要上下有黑边
            glvWidth = screenWidth;
            glvHeight = widthRatio * BASE_HEIGHT;
            glvTop = (screenHeight - glvHeight) / 2;
            glvLeft = 0;
        } else {
            // Equal ratios mean the content fills the screen exactly, so neither board branch
            // below runs. For example, a 1920x1080 TV screen against the 960x540 base gives 2.0 on
            // both axes.
            orientation = -1;
            glvHeight = screenHeight;
            glvWidth = screenWidth;
        }

        // 布局属性声明
        ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // 实例化一个布局
        root = new LinearLayout(this);
        // 设置LinearLayout整个布局的排列方向
        root.setOrientation(orientation);
        // 设置布局为上面创建的布局样式
        root.setLayoutParams(framelayout_params);

        // The boards sit before and after the content, which gets the fitted rectangle.
        if (orientation == LinearLayout.HORIZONTAL) {
            // The first board goes in before the content so that the LinearLayout centres the
            // content between the two boards.
            addLeftBord(root);
        } else if (orientation == LinearLayout.VERTICAL) {
            addTopBord(root);
        }
        // Fractional sizes are truncated, so the content plus two boards can total a pixel short
        // of the screen.
        FrameLayout.LayoutParams content_params = new FrameLayout.LayoutParams((int) glvWidth, (int) glvHeight);

        // The subclass must return a view that uses these params; it fixes the content size within
        // the row or column.
        root.addView(getContentView(content_params));
        if (orientation == LinearLayout.HORIZONTAL) {
            addRightBord(root);
        } else if (orientation == LinearLayout.VERTICAL) {
            addBottomBord(root);
        }

        // 做布局的添加
        setContentView(root);
    }

    /**
     * Must be called before init runs, or the frame is stored but never drawn. For DRAWABLE, res
     * must be an Integer, and for ASSERT a String, or the cast in the add method fails.
     */
    protected void setLeftFrame(Object res, FrameType frameType) {
        this.leftFrameType = frameType;
        this.lfr = res;
    }

    protected void setRightFrame(Object res, FrameType frameType) {
        this.rightFrameType = frameType;
        this.rfr = res;

    }

    protected void setTopFrame(Object res, FrameType frameType) {
        this.topFrameType = frameType;
        this.tfr = res;

    }

    protected void setBottomFrame(Object res, FrameType frameType) {
        this.bottomFrameType = frameType;
        this.bfr = res;
    }

    /**
     * 添加左边的板
     */
    private void addLeftBord(LinearLayout root) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 设备的屏幕尺寸
        int screenWidth = dm.widthPixels;

        if (ReflectFrameworkConstUtil.getStaticPropertyB_S("SCREEN_PROTRAIT")) {
            if (FrameType.EMPTY == leftFrameType) {
                root.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, null));
            } else if (FrameType.ASSERT == leftFrameType) {
                root.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (String) lfr));
            } else if (FrameType.DRAWABLE == leftFrameType) {
                // The cast unboxes lfr, so a null or non-Integer value stored with DRAWABLE throws
                // at this point.
                root.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (int) lfr));
            }
        } else {
            if (FrameType.EMPTY == leftFrameType) {
                root.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, null));
            } else if (FrameType.ASSERT == leftFrameType) {
                root.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (String) lfr));
            } else if (FrameType.DRAWABLE == leftFrameType) {
                root.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (int) lfr));
            }
        }

    }

    /**
     * 添加右边的板
     */
    private void addRightBord(LinearLayout root) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 设备的屏幕尺寸
        int screenWidth = dm.widthPixels;
        if (ReflectFrameworkConstUtil.getStaticPropertyB_S("SCREEN_PROTRAIT")) {
            if (FrameType.EMPTY == rightFrameType) {
                root.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, null));
            } else if (FrameType.ASSERT == rightFrameType) {
                root.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (String) rfr));
            } else if (FrameType.DRAWABLE == rightFrameType) {
                root.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (int) rfr));
            }
        } else {
            if (FrameType.EMPTY == rightFrameType) {
                root.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, null));
            } else if (FrameType.ASSERT == rightFrameType) {
                root.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (String) rfr));
            } else if (FrameType.DRAWABLE == rightFrameType) {
                root.addView(createBoard(0, 0, (screenWidth - glvWidth) / 2, glvHeight, (int) rfr));
            }
        }

    }

    /**
     * 添加上面的板
     */
    private void addTopBord(LinearLayout root) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 设备的屏幕尺寸
        int screenHeight = dm.heightPixels;
        if (ReflectFrameworkConstUtil.getStaticPropertyB_S("SCREEN_PROTRAIT")) {
            if (FrameType.EMPTY == topFrameType) {
                root.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == topFrameType) {
                root.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (String) tfr));
            } else if (FrameType.DRAWABLE == topFrameType) {
                root.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (int) tfr));
            }
        } else {
            if (FrameType.EMPTY == topFrameType) {
                root.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == topFrameType) {
                root.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (String) tfr));
            } else if (FrameType.DRAWABLE == topFrameType) {
                root.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (int) tfr));
            }
        }
    }

    /**
     * 添加下面的板
     */
    private void addBottomBord(LinearLayout root) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 设备的屏幕尺寸
        int screenHeight = dm.heightPixels;
        if (ReflectFrameworkConstUtil.getStaticPropertyB_S("SCREEN_PROTRAIT")) {
            if (FrameType.EMPTY == bottomFrameType) {
                root.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == bottomFrameType) {
                root.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (String) bfr));
            } else if (FrameType.DRAWABLE == bottomFrameType) {
                root.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (int) bfr));
            }
        } else {
            if (FrameType.EMPTY == bottomFrameType) {
                root.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == bottomFrameType) {
                root.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (String) bfr));
            } else if (FrameType.DRAWABLE == bottomFrameType) {
                root.addView(createBoard(0, 0, glvWidth, (screenHeight - glvHeight) / 2, (int) bfr));
            }
        }
    }

    /**
     * 用资源 id 作背景创建板
     */
    private ImageView createBoard(float top, float left, float width, float height, int bgRes) {
        FrameLayout.LayoutParams linear_params = new FrameLayout.LayoutParams((int) width, (int) height);
        linear_params.topMargin = (int) top;
        linear_params.leftMargin = (int) left;
        ImageView image = new ImageView(this);
        image.setLayoutParams(linear_params);
        image.setBackgroundResource(bgRes);
        return image;
    }

    /**
     * 用 assets 图片创建板，路径为空时使用黑色背景
     */
    private ImageView createBoard(float top, float left, float width, float height, String bgRes) {
        FrameLayout.LayoutParams linear_params = new FrameLayout.LayoutParams((int) width, (int) height);
        linear_params.topMargin = (int) top;
        linear_params.leftMargin = (int) left;
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setLayoutParams(linear_params);
        // A null or empty path skips asset loading and gives a black board, which is what EMPTY
        // boards rely on by passing null.
        if(null!=bgRes && !"".equals(bgRes)){
            InputStream is = null;
            try {
                is = getAssets().open(bgRes);
            } catch (IOException e) {
                // On an open failure the stream stays null and the error is only printed, so the
                // activity keeps starting.
                e.printStackTrace();
            }
            image.setImageBitmap(BitmapFactory.decodeStream(is));
            // closeQuietly accepts a null stream and swallows close errors, so this runs whether
            // or not the open succeeded.
            IOUtils.closeQuietly(is);
        }else{
            image.setBackgroundColor(Color.BLACK);
        }


        return image;
    }

    @Override
    public void onBackPressed() {
        // jumpEnable is static, so its value is shared by every activity built on this class.
        if (!jumpEnable) {
            showDialogQuitConfirm();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 退出提示
     */
    private void showDialogQuitConfirm() {
        // Posting to the UI thread lets this be called from other threads, since the dialog must
        // be built and shown there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Strings are looked up by name at runtime, so the app must define quitOrReturn,
                // no and yes string resources; a missing name yields id 0, and getString then
                // throws.
                new AlertDialog.Builder(BBThirdNoFrameworkActivity.this).setMessage(getString(getResources().getIdentifier("quitOrReturn", "string", getPackageName()))).setNegativeButton(getString(getResources().getIdentifier("no", "string", getPackageName())), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(getString(getResources().getIdentifier("yes", "string", getPackageName())), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The subclass cleans up first, then BBApplication.exit acts on the
                        // activities registered in onCreate.
                        handlerExit();
                        BBApplication.getInstance().exit();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    // Cancelling, like the No button, only closes the dialog and leaves the
                    // activity running.
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }).show();

            }
        });
    }

    /**
     * Called only from the quit dialog's Yes button, just before the application exit.
     */
    public abstract void handlerExit();
}
