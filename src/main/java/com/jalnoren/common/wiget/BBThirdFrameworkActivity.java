/*
 * Base activity that fits a subclass-supplied content view to a fixed design aspect ratio and
 * fills the leftover screen space with border images. onCreate records drawable frame ids, runs
 * handlerBefore, then init, which reads the TV and portrait flags through
 * ReflectFrameworkConstUtil, picks a base size and computes the largest scaled content rectangle
 * that fits the screen. init then builds a LinearLayout holding one border, the view from
 * getContentView and the opposite border, reading the glv* fields it just computed. Back shows a
 * quit dialog unless the static jumpEnable is true; confirming calls handlerExit and then
 * BBApplication's exit.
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

public abstract class BBThirdFrameworkActivity extends Activity {

	/**
	 * Content rectangle in pixels, written by init; the border builders read glvWidth and
	 * glvHeight, so they rely on init having set them first.
	 */
	private float glvTop = 0;
	private float glvLeft = 0;
	private float glvWidth = 0;
	private float glvHeight = 0;
	
	/**
	 * Per-side border source type; it decides how the matching lfr, rfr, tfr or bfr object is
	 * cast: an Integer drawable id for DRAWABLE, an asset path String for ASSERT, and ignored for
	 * EMPTY.
	 */
	private FrameType leftFrameType = FrameType.EMPTY;
	private FrameType rightFrameType = FrameType.EMPTY;
	private FrameType topFrameType = FrameType.EMPTY;
	private FrameType bottomFrameType = FrameType.EMPTY;
	private Object lfr;
	private Object rfr;
	private Object tfr;
	private Object bfr;

	protected enum FrameType {
		DRAWABLE,ASSERT,EMPTY
	}
	
	public static boolean SCREEN_PROTRAIT = false;	// 是否是竖屏（默认横屏）
	public static boolean jumpEnable = false;	// 是否可以退出
	/**
	 * Design resolution chosen by init: 640x960 in portrait, 960x640 in landscape, 960x540 in
	 * landscape on TV; being static, the values set by the most recent init are seen by every
	 * instance.
	 */
	public static float BASE_WIDTH;
	public static float BASE_HEIGHT;
	public boolean activityIsTVUsed;  // 当前平台是否为TV版
	public boolean isActivityIsTVUsed () {
		return activityIsTVUsed;
	}
	public void setActivityIsTVUsed (boolean activityIsTVUsed) {
		this.activityIsTVUsed = activityIsTVUsed;
	}

	/**
	 * 初始化[获取并读取第三方框架的框图]
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// Frame ids are recorded before handlerBefore and init run, so a subclass can replace them
		// in handlerBefore with the setXxxFrame methods and init's border builders use the
		// replacement.
		loadGameFrames();
		super.onCreate(savedInstanceState);
		handlerBefore(); // the function must execute before init() function.
		init();
		handlerAfter();
		BBApplication.getInstance().addActivity(this);
	}

	/**
	 * 读取游戏框图
	 */
	private void loadGameFrames(){
		// getIdentifier returns 0 when the named drawable is missing, and that 0 is still stored
		// as a DRAWABLE id, so the side goes through the int createBoard overload with no
		// background rather than the black EMPTY path.
		setTopFrame(getResources().getIdentifier("frame_top", "drawable", getPackageName()), FrameType.DRAWABLE);
		setLeftFrame(getResources().getIdentifier("frame_left", "drawable", getPackageName()), FrameType.DRAWABLE);
		setRightFrame(getResources().getIdentifier("frame_right", "drawable", getPackageName()), FrameType.DRAWABLE);
		setBottomFrame(getResources().getIdentifier("frame_bottom", "drawable", getPackageName()), FrameType.DRAWABLE);
	}
	
 	/**
	 * 根据横竖屏设置基准尺寸，并构建带边框的布局
	 */
	public void init() {
		// Both flags fall back to false when the reflective read fails, which selects the non-TV
		// landscape size of 960x640.
		activityIsTVUsed = ReflectFrameworkConstUtil.getStaticPropertyB_S(ReflectFrameworkConstUtil.FILEDNAME_TV);
		SCREEN_PROTRAIT = ReflectFrameworkConstUtil.getStaticPropertyB_S(ReflectFrameworkConstUtil.FILEDNAME_SCREEN_PROTRAIT);
		
		if (SCREEN_PROTRAIT) {
			BASE_WIDTH = 640;
			BASE_HEIGHT = 960;
		}else {
			BASE_WIDTH = 960;
			if (activityIsTVUsed) {
				BASE_HEIGHT = 540;
			}else {
				BASE_HEIGHT = 640;
			}
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// sh is the horizontal and sv the vertical pixel count used for scaling.
		int sh = dm.widthPixels;
		int sv = 0;
		// On these devices a reported height below 720 is replaced by 720 for the layout maths.
		if (Build.BRAND.equals("MBX") && dm.heightPixels < 720) {   //针对MBX盒子屏幕适配
			sv = 720;
		}else {
			sv = dm.heightPixels;
		}
		// Per-axis scale factors; for example a 1280x720 screen with a 960x640 base gives ch =
		// 1.333 and cv = 1.125, so the height limits the scale.
		float ch = (float)sh/BASE_WIDTH;
		float cv = (float)sv/BASE_HEIGHT;
		
		int orientation = -1;
		// Screen wider than the base ratio: the content is scaled by cv, keeps the full height and
		// is centred horizontally; in the example glvWidth = 1.125 * 960 = 1080 and glvLeft =
		// (1280 - 1080) / 2 = 100.
		if(ch > cv){
			orientation = LinearLayout.HORIZONTAL;
			glvHeight = sv;
			glvWidth = cv*BASE_WIDTH;
			glvTop = 0;
			glvLeft = (sh - glvWidth)/2;
		}else if(ch < cv){
			orientation = LinearLayout.VERTICAL;
			glvWidth = sh;
			glvHeight = ch*BASE_HEIGHT;
			glvTop = (sv - glvHeight)/2;
			glvLeft = 0;
		}else{
			orientation = -1;
			glvHeight = sv;
			glvWidth = sh;
		}
		ViewGroup.LayoutParams framelayout_params =  
			    new ViewGroup.LayoutParams(  
			            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT  
			          );
		LinearLayout rootView = new LinearLayout(this);
		rootView.setOrientation(orientation);
		rootView.setLayoutParams(framelayout_params);
		// A border is added before the content and another after it, so the LinearLayout places
		// them on opposite sides of the content.
		if(orientation == LinearLayout.HORIZONTAL){
			addLeftBord(rootView);
		}else if(orientation == LinearLayout.VERTICAL){
			addTopBord(rootView);
		}
		// The computed size and offsets are passed to the subclass, which builds the content view
		// that receives them.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)glvWidth, (int)glvHeight);
		params.topMargin = (int)glvTop;
		params.leftMargin = (int)glvLeft;
		rootView.addView(getContentView(params));
		if(orientation == LinearLayout.HORIZONTAL){
			addRightBord(rootView);
		}else if(orientation == LinearLayout.VERTICAL){
			addBottomBord(rootView);
		}
		setContentView(rootView);
		
	}
	
	/**
	 * The frame setters only record the source; it takes effect when init next builds the layout,
	 * so calls made after init do not change the borders already shown.
	 */
	protected void setLeftFrame(Object lfres, FrameType type){
		leftFrameType = type;
		lfr = lfres;
	}
	
	protected void setRightFrame(Object rfres, FrameType type){
		rightFrameType = type;
		rfr = rfres;
	}	
	
	protected void setTopFrame(Object tfres, FrameType type){
		topFrameType = type;
		tfr = tfres;
	}

	protected void setBottomFrame(Object bfres, FrameType type){
		bottomFrameType = type;
		bfr = bfres;
	}	
	
	/**
	 * Adds a left border as wide as half the unused horizontal space, (sh - glvWidth) / 2, and as
	 * tall as the content; the portrait and landscape branches build the same view.
	 */
	private void addLeftBord(LinearLayout rootview){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int sh = dm.widthPixels;
		
		// Each call reads the portrait flag again instead of using SCREEN_PROTRAIT.
		boolean isScreenProtrait = ReflectFrameworkConstUtil.getStaticPropertyB_S(ReflectFrameworkConstUtil.FILEDNAME_SCREEN_PROTRAIT);
		if(isScreenProtrait){
			if (FrameType.EMPTY == leftFrameType ) {
				// A null argument can only match the String overload of createBoard, which paints
				// the border black.
				rootview.addView(createBoard(0, 0, (sh - glvWidth)/2, glvHeight, null));
			}else if(FrameType.ASSERT == leftFrameType){
				rootview.addView(createBoard(0, 0, (sh - glvWidth)/2, glvHeight, (String)lfr));
			}else if(FrameType.DRAWABLE == leftFrameType){			
				// The cast throws ClassCastException if the stored source does not have the type
				// its FrameType says.
				rootview.addView(createBoard(0, 0, (sh - glvWidth)/2, glvHeight, (Integer)lfr));
			}			
		}else{
			if (FrameType.EMPTY == leftFrameType ) {
				rootview.addView(createBoard(0, 0, (sh - glvWidth)/2, glvHeight, null));
			}else if(FrameType.ASSERT == leftFrameType){
				rootview.addView(createBoard(0, 0, (sh - glvWidth)/2, glvHeight, (String)lfr));
			}else if(FrameType.DRAWABLE == leftFrameType){			
				rootview.addView(createBoard(0, 0, (sh - glvWidth)/2, glvHeight, (Integer)lfr));
			}					
		}
			
	}
	/**
	 * Adds the right border with the same size as the left one, using rightFrameType and rfr.
	 */
	private void addRightBord(LinearLayout rootview){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int sh = dm.widthPixels;
		
		boolean isScreenProtrait = ReflectFrameworkConstUtil.getStaticPropertyB_S(ReflectFrameworkConstUtil.FILEDNAME_SCREEN_PROTRAIT);
		if(isScreenProtrait){
			if (FrameType.EMPTY == rightFrameType ) {
				rootview.addView(createBoard(0, 0, (sh - glvWidth)/2, glvHeight, null));
			}else if(FrameType.ASSERT == rightFrameType){
				rootview.addView(createBoard(0, 0, (sh - glvWidth)/2, glvHeight, (String)rfr));
			}else if(FrameType.DRAWABLE == rightFrameType){			
				rootview.addView(createBoard(0, 0, (sh - glvWidth)/2, glvHeight, (Integer)rfr));
			}			
		}else{
			if (FrameType.EMPTY == rightFrameType ) {
				rootview.addView(createBoard(0, 0, (sh - glvWidth)/2, glvHeight, null));
			}else if(FrameType.ASSERT == rightFrameType){
				rootview.addView(createBoard(0, 0, (sh - glvWidth)/2, glvHeight, (String)rfr));
			}else if(FrameType.DRAWABLE == rightFrameType){			
				rootview.addView(createBoard(0, 0, (sh - glvWidth)/2, glvHeight, (Integer)rfr));
			}					
		}		
	}
	
	/**
	 * Adds a top border as wide as the content and as tall as half the unused vertical space, (sv
	 * - glvHeight) / 2.
	 */
	private void addTopBord(LinearLayout rootview){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int sv = dm.heightPixels;
		
		boolean isScreenProtrait = ReflectFrameworkConstUtil.getStaticPropertyB_S(ReflectFrameworkConstUtil.FILEDNAME_SCREEN_PROTRAIT);
		if(isScreenProtrait){
			if (FrameType.EMPTY == topFrameType ) {
				rootview.addView(createBoard(0, 0, glvWidth, (sv - glvHeight)/2, null));
			}else if(FrameType.ASSERT == topFrameType){
				rootview.addView(createBoard(0, 0, glvWidth, (sv - glvHeight)/2, (String)tfr));
			}else if(FrameType.DRAWABLE == topFrameType){			
				rootview.addView(createBoard(0, 0, glvWidth, (sv - glvHeight)/2, (Integer)tfr));
			}			
		}else{
			if (FrameType.EMPTY == topFrameType ) {
				rootview.addView(createBoard(0, 0, glvWidth, (sv - glvHeight)/2, null));
			}else if(FrameType.ASSERT == topFrameType){
				rootview.addView(createBoard(0, 0, glvWidth, (sv - glvHeight)/2, (String)tfr));
			}else if(FrameType.DRAWABLE == topFrameType){			
				rootview.addView(createBoard(0, 0, glvWidth, (sv - glvHeight)/2, (Integer)tfr));
			}					
		}			
	}
	
	/**
	 * Adds the bottom border with the same size as the top one, using bottomFrameType and bfr.
	 */
	private void addBottomBord(LinearLayout rootview){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int sv = dm.heightPixels;
		
		boolean isScreenProtrait = ReflectFrameworkConstUtil.getStaticPropertyB_S(ReflectFrameworkConstUtil.FILEDNAME_SCREEN_PROTRAIT);
		if(isScreenProtrait){
			if (FrameType.EMPTY == bottomFrameType ) {
				rootview.addView(createBoard(0, 0, glvWidth, (sv - glvHeight)/2, null));
			}else if(FrameType.ASSERT == bottomFrameType){
				rootview.addView(createBoard(0, 0, glvWidth, (sv - glvHeight)/2, (String)bfr));
			}else if(FrameType.DRAWABLE == bottomFrameType){			
				rootview.addView(createBoard(0, 0, glvWidth, (sv - glvHeight)/2, (Integer)bfr));
			}			
		}else{
			if (FrameType.EMPTY == bottomFrameType ) {
				rootview.addView(createBoard(0, 0, glvWidth, (sv - glvHeight)/2, null));
			}else if(FrameType.ASSERT == bottomFrameType){
				rootview.addView(createBoard(0, 0, glvWidth, (sv - glvHeight)/2, (String)bfr));
			}else if(FrameType.DRAWABLE == bottomFrameType){			
				rootview.addView(createBoard(0, 0, glvWidth, (sv - glvHeight)/2, (Integer)bfr));
			}					
		}	
	}
	
	/**
	 * Drawable border: the resource becomes the view background, stretched over the border's size;
	 * an id of 0 leaves the view with no background.
	 */
	private ImageView createBoard( float top, float  left,  float width,  float height, int bgRes) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)width, (int)height);
		params.topMargin = (int)top;
		params.leftMargin = (int)left;
		ImageView image = new ImageView(this);
		image.setLayoutParams(params);
		
		image.setBackgroundResource(bgRes);
		return image;
	}
	
	/**
	 * Asset border: decodes the file at path bgRes from the app's assets into the image, stretched
	 * by FIT_XY; a null or empty path gives plain black instead.
	 */
	private ImageView createBoard( float top, float  left,  float width,  float height, String bgRes) {
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)width, (int)height);
		params.topMargin = (int)top;
		params.leftMargin = (int)left;
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(params);
		
		if (bgRes == null ||bgRes.equals("") ) {
			image.setBackgroundColor(Color.BLACK);
		}else {
			InputStream assetFile = null;
			try {
				// If opening fails the exception is only printed and the code goes on with a null
				// stream; closeQuietly ignores a null argument.
				assetFile = getAssets().open(bgRes);
			} catch (IOException e) {
				e.printStackTrace();
			}
			image.setImageBitmap(BitmapFactory.decodeStream(assetFile));
			IOUtils.closeQuietly(assetFile);
		}
		
		return image;
	}
	
	
	
	/**
	 * While jumpEnable is false, Back opens the quit confirmation instead of the default
	 * behaviour.
	 */
	public void onBackPressed() {
 		if (!jumpEnable) {
 			showDialogQuitConfirm();
		}else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Posts the dialog to the UI thread; its text and button labels are looked up by name from the
	 * string resources quitOrReturn, no and yes, and No or cancelling only dismisses it.
	 */
	private void showDialogQuitConfirm(){
		
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				new AlertDialog.Builder(BBThirdFrameworkActivity.this)
				.setMessage(getString(getResources().getIdentifier("quitOrReturn", "string", getPackageName())))
				.setNegativeButton(
						getString(getResources().getIdentifier("no", "string", getPackageName())),
						new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}
									)
				.setPositiveButton(
						getString(getResources().getIdentifier("yes", "string", getPackageName())),
						new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// handlerExit runs before BBApplication's exit, so the
									// subclass acts while the application is still running.
									handlerExit();
									BBApplication.getInstance().exit();
								}
							}
									)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog) 
						{
							
						}
					})
				.show();
			}
		});
	}	
	
	/**
	 * Returns the main view, which is placed between the borders; params carries the computed size
	 * and offsets.
	 */
	public abstract View getContentView(FrameLayout.LayoutParams params);
	
	/**
	 * Hook run in onCreate after the frame ids are recorded and before init builds the layout.
	 */
	public abstract void handlerBefore();
	
	/**
	 * Hook run after init has set the bordered layout as the content view.
	 */
	public abstract void handlerAfter();
	
	/**
	 * Hook run when the user confirms quitting, before the application exit is called.
	 */
	public abstract void handlerExit();

}
