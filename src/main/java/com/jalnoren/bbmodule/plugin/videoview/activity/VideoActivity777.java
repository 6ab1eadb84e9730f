/*
 * Shows a full-screen video from PluginVideoView777's settings and reports how playback ended back
 * to the caller. getContentView builds a FrameLayout root around a BBVideoView. The first onResume
 * picks the source, adds the controller and close button, installs the listeners, and starts the
 * video plus an optional background sound. Later resumes seek back to the position onPause saved.
 * The back button, back key, error and completion each stop the video and sound, return a result
 * Intent with a "result" extra, and finish with a fade. The remote's OK key toggles pause and a
 * centred overlay.
 */
package com.jalnoren.bbmodule.plugin.videoview.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import com.jalnoren.bbmodule.plugin.base.umeng.BaseUmengPo;
import com.jalnoren.bbmodule.plugin.videoview.PluginVideoView777;
import com.jalnoren.bbmodule.plugin.videoview.R;
import com.jalnoren.bbmodule.plugin.videoview.widget.MediaPlayerUtil;
import com.jalnoren.bbmodule.utils.BitmapUtil;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;
import com.jalnoren.common.wiget.BBThirdFrameworkActivity;
import com.jalnoren.common.wiget.BBVideoView;

import java.io.IOException;

/**
 * Full-screen video playback activity.
 */
public class VideoActivity777 extends BBThirdFrameworkActivity {

	/**
	 * Shown only when PluginVideoView777.showControllerBarFlag is set. onResume cancels it once
	 * playback starts, and onDestroy dismisses it.
	 */
	private ProgressDialog pDialog;
	
	/**
	 * Id from MediaPlayerUtil.playSound for the background sound; -1 means there is none, and
	 * every sound call is then skipped.
	 */
	private int soundId = -1;
	private FrameLayout videoRootView;

	private static int BASE_WIDTH = 960;  
	/**
	 * Button bitmaps are scaled by the screen height divided by BASE_HEIGHT, so they keep their
	 * proportion to the screen's height on any display.
	 */
	private static int BASE_HEIGHT = 640; 
	
	private BBVideoView videoView;
	/**
	 * Playback position in milliseconds, read by onPause and used by onResume's seekTo. The exit
	 * paths reset it to 0.
	 */
	private int videomsc;
	// Set once the source, listeners and sound are set up, so a return from onPause never repeats it.
	private boolean videoIsSetUp;
	/**
	 * True while the user has paused with the OK key. onPause then skips a second pause, and
	 * onResume seeks without restarting.
	 */
	private boolean videoIsPause;
	private Button pauseBtn;
	/**
	 * Read from the framework's "TV" flag each time the OK key pauses. When true, no gray
	 * ImageView is added or removed.
	 */
	private boolean videoIsTVUsed;
	private ImageView grayImageView;
	
	private BaseUmengPo umengPo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both helpers are created before super.onCreate. onResume, onPause, onDestroy and the
		// exit paths all call into them.
		umengPo = new BaseUmengPo();
		umengPo.setActivity(this);
		
		MediaPlayerUtil.getInstance().onInit(VideoActivity777.this);

		super.onCreate(savedInstanceState);
	}	
	
	private void addProgressDialog(){
		/*-----progressBar-----*/
		if(PluginVideoView777.showControllerBarFlag){
			pDialog = new ProgressDialog(VideoActivity777.this);
			pDialog.setTitle("");
			pDialog.setMessage("");
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setIndeterminate(false);
			pDialog.show();
		}
	}
	
	private void addBackBtn(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int H = metric.heightPixels;
		
		Bitmap backBitmap = BitmapUtil.getBitmapFromResId(VideoActivity777.this,R.drawable.btnback);
		int bitmapWidth = backBitmap.getWidth();
		int bitmapHeight = backBitmap.getHeight();
		
		// The button is half the bitmap's size, scaled by height. For example, a 120x80 bitmap on
		// a 1080-pixel-high screen gives (40*1080)/640 = 67 high and (60*1080)/640 = 101 wide,
		// since integer division truncates.
		int faceHeight = ((bitmapHeight/2)*H)/BASE_HEIGHT;
		int faceWidth =  ((bitmapWidth/2)*H)/BASE_HEIGHT;

		// Margins are a tenth of the button size, 6 and 10 in the example above, placing it near
		// the top-left corner.
		int topMargin = (faceHeight)/10;
		int leftMargin = (faceWidth)/10;

		FrameLayout.LayoutParams proportionalParams = new FrameLayout.LayoutParams(faceWidth, faceHeight);
		proportionalParams.topMargin = topMargin; 
		proportionalParams.leftMargin = leftMargin; 
		
		Button backbtn = new Button(VideoActivity777.this);
		backbtn.setLayoutParams(proportionalParams);
		backbtn.setBackgroundResource(R.drawable.btnback);
		backbtn.setOnClickListener(new View.OnClickListener() {
			// The close button stops the video and sound and reports PLAY_CANCEL, the same as
			// onBackPressed but without the spinner.
			public void onClick(View v) {
				if(videoView != null){
					videoView.clearFocus();
					videoView.clearAnimation();
					videoView.stopPlayback();
					videoView = null;
					videomsc = 0;
					if(soundId != -1){
						MediaPlayerUtil.getInstance().stopSound(soundId);
					}
				}
				
				Intent it = new Intent();
				it.putExtra("result", PluginVideoView777.PLAY_CANCEL);
				setResult(Activity.RESULT_OK, it);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		// Added after the video view, so the FrameLayout draws it on top.
		videoRootView.addView(backbtn);
	}
	
	private void addPauseBtn(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int W = metric.widthPixels;
		int H = metric.heightPixels;

		Bitmap pauseBitmap = BitmapUtil.getBitmapFromResId(VideoActivity777.this,R.drawable.btnpause);
		int bitmapWidth = pauseBitmap.getWidth();
		int bitmapHeight = pauseBitmap.getHeight();
		
		// The full bitmap is scaled by height and then centred. For example, a 100x100 bitmap on a
		// 1920x1080 screen gives 168 square at top 540-84 = 456 and left 960-84 = 876.
		int faceHeight = (bitmapHeight*H)/BASE_HEIGHT;
		int faceWidth =  (bitmapWidth*H)/BASE_HEIGHT;
		
		int topMargin = (H/2) - (faceHeight/2);
		int leftMargin = (W/2) - (faceWidth/2);
		
		//添加灰色背景
		if(!videoIsTVUsed){
			// The gray view has the same rectangle as the button. It is added first, so the button
			// draws over it.
			FrameLayout.LayoutParams grayParams = new FrameLayout.LayoutParams(faceWidth, faceHeight);
			grayParams.topMargin = (H/2) - (faceHeight/2); 
			grayParams.leftMargin = (W/2) - (faceWidth/2); 
			
			grayImageView = new ImageView(VideoActivity777.this);
			grayImageView.setLayoutParams(grayParams);
			
			videoRootView.addView(grayImageView);
		}

		//暂停按钮
		FrameLayout.LayoutParams proportionalParams = new FrameLayout.LayoutParams(faceWidth, faceHeight);
		proportionalParams.topMargin = topMargin; 
		proportionalParams.leftMargin = leftMargin; 
		pauseBtn = new Button(VideoActivity777.this);
		pauseBtn.setLayoutParams(proportionalParams);
		// Only the size comes from the btnpause bitmap; the button itself shows the btnplay
		// drawable.
		pauseBtn.setBackgroundResource(R.drawable.btnplay);
		
		videoRootView.addView(pauseBtn);
	}

    @Override
    protected void onResume() {
        if (null != videoView) {
        	// Returning to a started video seeks back to the position saved in onPause and resumes
        	// only if the user had not paused it. The first start sets up the source, listeners
        	// and sound below.
        	if (videoIsSetUp) {
            	videoView.seekTo(videomsc);		
            	if(!videoIsPause){
            		videoView.start();
            		if(soundId != -1){
    					MediaPlayerUtil.getInstance().resumeSound(soundId);

            		}
            	}
    		} else {     		
        		videoIsSetUp = true;
        		boolean isLocalResource = false;
        		String videoPath = PluginVideoView777.videoPath;
        		// An empty or null path sets no source. A path containing "/" is treated as a file
        		// on the SD card; anything else is treated as a raw resource name.
        		if(videoPath != null && !"".equals(videoPath)){
	        		int result = videoPath.indexOf("/");
					if(result >= 0){
						//视频文件在sdcard中
						if(videoPath != null && !"".equals(videoPath)){
							// The file is used only when the SD card check passes and the file
							// exists. Otherwise isLocalResource stays false and no source is set.
							if(SDCardUtil.checkSDCARD()){
								if(SDCardUtil.checkFileExist(videoPath)){
									isLocalResource = true;
								}else{
									isLocalResource = false;
								}
							}
						}
						if(isLocalResource){
		        			videoView.setVideoPath(videoPath);
		        		}
	        		}else{
	        			// getIdentifier returns 0 when no raw resource has that name. In that case
	        			// only an error is logged and no URI is set.
	        			String uriStr = "android.resource://" + getPackageName() + "/" + getResources().getIdentifier(videoPath, "raw", getPackageName());
	        			int id = getResources().getIdentifier(videoPath, "raw", getPackageName());
	        			if(id != 0){
	        				videoView.setVideoURI(Uri.parse(uriStr));
	        			}else{
	        				Log.e("id", "id=================" + Integer.toString(id));
	        			}
	        		}
        		}

        		/*-----ControllerBar-----*/
				if(PluginVideoView777.showControllerBarFlag){
					// The system playback controls appear only with the same flag that shows the
					// spinner.
					videoView.setMediaController(new MediaController(VideoActivity777.this));
	            }	        		

				/*-----添加Button-----*/
				if(PluginVideoView777.showButtonCloseFlag){
					addBackBtn();
				}

				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer player) {
					}
				});

				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					public boolean onError(MediaPlayer player, int what, int extra) {
						// Any player error closes the screen with PLAY_ERROR, using the same
						// teardown as the other exits.
						if(videoView != null){
							videoView.clearFocus();
							videoView.clearAnimation();
							videoView.stopPlayback();
							videoView = null;
							videomsc = 0;
							if(soundId != -1){
								MediaPlayerUtil.getInstance().stopSound(soundId);
							}
						}
						Intent it = new Intent();
						it.putExtra("result", PluginVideoView777.PLAY_ERROR);
						setResult(Activity.RESULT_OK, it);
						finish();
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						// Handled here, so the player shows no error dialog and reports no completion.
						return true;
					}
				});
				
				/*-----播完关闭-----*/
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					// Normal completion closes the screen with PLAY_SUCCESS. The same flow runs
					// whether or not the view was still set.
					public void onCompletion(MediaPlayer mp) {
						if(videoView != null){
							videoView.clearFocus();
							videoView.clearAnimation();
							videoView.stopPlayback();
							videoView = null;
							videomsc = 0;
							if(soundId != -1){
								MediaPlayerUtil.getInstance().stopSound(soundId);
							}
						}
						videomsc = 0;
						Intent it = new Intent();
						it.putExtra("result", PluginVideoView777.PLAY_SUCCESS);
						setResult(Activity.RESULT_OK, it);
						finish();
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				});
				
				videoView.clearAnimation();
				// The background sound below starts right after the video, so the two begin
				// together.
				videoView.start();
				
				//背景音乐路径 
				if(PluginVideoView777.soundPath != null && !"".equals(PluginVideoView777.soundPath)){
					if(soundId == -1){
						try {
							// If playSound throws, the exception is only printed. soundId stays -1
							// and the video plays without sound.
							soundId = MediaPlayerUtil.getInstance().playSound(PluginVideoView777.soundPath, false);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}	
				}
				
				// The spinner from handlerBefore is cancelled once setup and start have run.
				if(pDialog != null){
					pDialog.cancel();
				}
    		}

        } else {
        	videoView.resume();	
        	if(soundId != -1){
        		MediaPlayerUtil.getInstance().resumeSound(soundId);
        	}
        }
        
        // The umeng helper is told of every resume, the first one included.
        umengPo.resumePluginActivity();
        super.onResume();
    }

    @Override
    protected void onPause() {
    	if(videoView != null){
    		// Save the position before pausing so onResume can seek back to it.
    		videomsc = videoView.getCurrentPosition();
    	}
    	
		// A video the user already paused is not paused again. Its position is still saved above.
		if(!videoIsPause){
			if(videoView != null){
				videoView.pause();
			}
		}
		
		// The sound is paused even when the video was user-paused. onResume resumes it only if the
		// video is restarted.
		if(soundId != -1){
			MediaPlayerUtil.getInstance().pauseSound(soundId);
		}
		
    	umengPo.pausePluginActivity();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
		if(videoView != null){
			videoView.clearFocus();
			videoView.clearAnimation();
			videoView.stopPlayback();
			videoView = null;
			videomsc = 0;
		}
		// The media helper is released whichever way the activity ends, with the closing spinner.
		MediaPlayerUtil.getInstance().onDestory();
		if (pDialog != null) {
			pDialog.dismiss();
		}
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
    	// The spinner, shown only with the controller bar flag, covers the time until finish.
    	// onDestroy dismisses it.
    	addProgressDialog();
    	
 		if(videoView != null){
			videoView.clearFocus();
			videoView.clearAnimation();
			videoView.stopPlayback();
			videoView = null;
			videomsc = 0;
			if(soundId != -1){
				MediaPlayerUtil.getInstance().stopSound(soundId);
			}
		}
		 
		Intent it = new Intent();
		it.putExtra("result", PluginVideoView777.PLAY_CANCEL);
		// The caller always gets RESULT_OK; the real outcome is carried in the "result" extra.
		setResult(Activity.RESULT_OK, it);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	 }

	/**
	 * 用于处理小米TV遥控器上OK键error
	 * 
	 */
	private int TV_OK_KEY() {
		// Brand names are compared exactly, so only "Xiaomi" or "MI" switch the OK key to ENTER.
		int TV_OK_KEY = KeyEvent.KEYCODE_DPAD_CENTER;
		if (Build.BRAND.equals("Xiaomi") || Build.BRAND.equals("MI"))
			TV_OK_KEY = KeyEvent.KEYCODE_ENTER;
		
		return TV_OK_KEY;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
	        System.out.println("KEYCODE_DPAD_UP");
	    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
	    	System.out.println("KEYCODE_DPAD_DOWN");
	    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
	    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
	    } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT) {
	    	System.out.println("KEYCODE_BUTTON_SELECT");
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_START) {
	    	System.out.println("KEYCODE_BUTTON_START");
		} else if(event.getKeyCode() == TV_OK_KEY()) {
			if(videoView != null){
				if(videoView.isPlaying()){
					videoView.pause();
					videoIsPause = true;
					// This is read only at pause time, and its value decides on the next OK press
					// whether the gray view gets removed.
					videoIsTVUsed = ReflectFrameworkConstUtil.getStaticPropertyB_S("TV");
					if(PluginVideoView777.showControllerBarFlag || videoIsTVUsed){
						addPauseBtn();
					}
				}else{
					videoView.start();
					videoIsPause = false;
					// The drawable is reset before the button is removed, and both views are
					// dropped so the next pause builds new ones.
					if(pauseBtn != null){
						pauseBtn.setBackgroundResource(R.drawable.btnplay);
					}
					if(!videoIsTVUsed){
						videoRootView.removeView(grayImageView);
						grayImageView = null;
					}
					videoRootView.removeView(pauseBtn);
					pauseBtn = null;
				}
			}
	    }else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
        	System.out.println("KEYCODE_MENU");
        }else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        	System.out.println("KEYCODE_BACK");
        	// A back key release runs the same exit path as the system back action.
        	onBackPressed();
        }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void handlerBefore() {
		// Called as the spinner hook; the spinner appears only when the controller bar flag is
		// set.
		addProgressDialog();
	}

	@Override
	public void handlerAfter() {
		configActivityFlags();
	}

	@Override
	public void handlerExit() {
		
	}

	@Override
	public View getContentView(FrameLayout.LayoutParams params) {
		videoRootView = new FrameLayout(this);
		videoRootView.setLayoutParams(params);
		
		// The video view uses wrap-content sizing and is the root's first child, so the buttons
		// added later draw over it.
		videoView = new BBVideoView(this);
		ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		videoView.setLayoutParams(framelayout_params);
		videoRootView.addView(videoView);
		return videoRootView;
	}

	private void configActivityFlags() {
		// 保持屏幕长亮状态
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

}
