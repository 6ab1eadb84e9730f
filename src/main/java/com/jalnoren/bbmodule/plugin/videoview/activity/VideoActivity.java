/*
 * Plays one video full screen and reports how playback ended. getContentView builds a FrameLayout
 * that holds a BBVideoView. The first onResume reads the path and flags from PluginVideoView777's
 * static fields, chooses a file path, asset path or raw resource, installs listeners, and starts
 * playback plus any background sound through MediaPlayerUtil. onPause saves the position and
 * pauses both, and later resumes seek back and continue unless the user paused. Completion, error,
 * the back key and the close button each stop video and sound, set PLAY_SUCCESS, PLAY_ERROR or
 * PLAY_CANCEL in the result intent, and finish with a fade.
 */
package com.jalnoren.bbmodule.plugin.videoview.activity;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import com.jalnoren.bbmodule.plugin.base.umeng.BaseUmengPo;
import com.jalnoren.bbmodule.plugin.videoview.PluginVideoView777;
import com.jalnoren.bbmodule.plugin.videoview.widget.MediaPlayerUtil;
import com.jalnoren.bbmodule.utils.BBResources;
import com.jalnoren.bbmodule.utils.BitmapUtil;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;
import com.jalnoren.common.wiget.BBApplication;
import com.jalnoren.common.wiget.BBThirdFrameworkActivity;
import com.jalnoren.common.wiget.BBVideoView;

import java.io.IOException;

public class VideoActivity extends BBThirdFrameworkActivity {
	private BaseUmengPo umengPo;
	private BBVideoView videoView;
	private FrameLayout videoRootView;
	private Button pauseBtn;
	private ImageView grayImageView;
	/**
	 * True while the user has paused with the OK key. A resume then seeks but does not restart
	 * playback.
	 */
	private boolean videoIsPause;
	/**
	 * Playback position in milliseconds. onPause saves it and onResume seeks to it, and it is
	 * reset to 0 whenever playback is torn down.
	 */
	private int videomsc;
	// Set once the source, listeners and sound are set up, so a return from onPause never repeats it.
	private boolean videoIsSetUp;
	/**
	 * Created only when the controller bar flag is set, so it may be null.
	 */
	private ProgressDialog pDialog;
	/**
	 * Read from the framework value named TV on each OK-key pause. When it is true, no gray
	 * overlay is added or removed.
	 */
	private boolean videoIsTVUsed;
	/**
	 * Id returned by MediaPlayerUtil.playSound. -1 means no background sound, so every stop, pause
	 * and resume call on it is skipped.
	 */
	private int soundId = -1;
	/**
	 * Reference screen size. Button bitmaps are scaled by the screen height divided by
	 * BASE_HEIGHT.
	 */
	private static int BASE_WIDTH = 960;
	private static int BASE_HEIGHT = 640;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        BBApplication.getInstance().addActivity(this);
		umengPo = new BaseUmengPo();
		umengPo.setActivity(this);
		// Initialised here because onResume plays sound through it, and onDestroy shuts it down.
		MediaPlayerUtil.getInstance().onInit(this);
	}

	/**
	 * 添加读取进度
	 * 
	 */
	private void addProgressDialog() {
		// The spinner appears only with the controller bar enabled. onResume cancels it once
		// playback is requested.
		if (PluginVideoView777.showControllerBarFlag) {
			pDialog = new ProgressDialog(this);
			pDialog.setTitle("");
			pDialog.setMessage("");
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setIndeterminate(false);
			pDialog.show();
		}
	}

	private void addBackBtn() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int newHeight = dm.heightPixels;

		Bitmap bmp = BitmapUtil.getBitmapFromResId(VideoActivity.this,
				BBResources.getIdentifier(this, "btnback", "drawable"));
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		// The bitmap is halved and then scaled by screen height. A 100x80 bitmap on a
		// 1080-pixel-high screen gives 50*1080/640 = 84 wide and 40*1080/640 = 67 high.
		bmpHeight = bmpHeight / 2;
		bmpWidth = bmpWidth / 2;

		int desHeight = bmpHeight * newHeight / BASE_HEIGHT;
		int desWidth = bmpWidth * newHeight / BASE_HEIGHT;

		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(desWidth,
				desHeight);// 设置按钮的长宽
		// Margins of one tenth of the button size keep it just inside the top-left corner: 6 and 8
		// pixels in the example above.
		fl.topMargin = desHeight / 10;
		fl.leftMargin = desWidth / 10;
		Button backbtn = new Button(this);
		backbtn.setLayoutParams(fl);
		backbtn.setBackgroundResource(BBResources.getIdentifier(this, "btnback",
				"drawable"));
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Video and sound stop before finishing, so nothing plays during the fade-out. The
				// null check covers a view that completion or error has already cleared.
				if (videoView != null) {
					videoView.clearFocus();
					videoView.clearAnimation();
					videoView.stopPlayback();
					videoView.destroyDrawingCache();
					videoView = null;
					videomsc = 0;
					if (soundId != -1) {
						MediaPlayerUtil.getInstance().stopSound(soundId);
					}
				}
				Intent intent = new Intent();
				// RESULT_OK is always used, and the outcome is told apart only by this extra.
				intent.putExtra("result", PluginVideoView777.PLAY_CANCEL);
				VideoActivity.this.setResult(RESULT_OK, intent);
				VideoActivity.this.finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
		videoRootView.addView(backbtn);
	}

	private void addPauseBtn() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int newWidth = dm.widthPixels;
		int newHeight = dm.heightPixels;

		Bitmap bmp = BitmapUtil.getBitmapFromResId(VideoActivity.this,
				BBResources.getIdentifier(this, "btnpause", "drawable"));
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		// Unlike the back button, this bitmap is not halved. Both sides scale by height, so the
		// aspect ratio is kept.
		int desHeight = bmpHeight * newHeight / BASE_HEIGHT;
		int desWidth = bmpWidth * newHeight / BASE_HEIGHT;

		if (!videoIsTVUsed) {
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
					desWidth, desHeight);// 设置按钮的长宽
			// Centres the view. On a 1920x1080 screen with a 100x100 scaled size, the left margin
			// is 960-50 = 910 and the top margin is 540-50 = 490.
			fl.topMargin = newHeight / 2 - desHeight / 2;
			fl.leftMargin = newWidth / 2 - desWidth / 2;
			grayImageView = new ImageView(this);
			grayImageView.setLayoutParams(fl);
			videoRootView.addView(grayImageView);
		}
		FrameLayout.LayoutParams pauseParams = new FrameLayout.LayoutParams(desWidth,
				desHeight);// 设置按钮的长宽
		pauseParams.topMargin = newHeight / 2 - desHeight / 2;
		pauseParams.leftMargin = newWidth / 2 - desWidth / 2;
		pauseBtn = new Button(this);
		pauseBtn.setLayoutParams(pauseParams);
		// The button has no click listener, and the OK key resumes playback and removes it.
		pauseBtn.setBackgroundResource(BBResources.getIdentifier(this,
				"btnplay", "drawable"));
		videoRootView.addView(pauseBtn);
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		if (videoView != null) {
			// Once set up, the activity is coming back from onPause. It seeks to the saved position
			// and continues instead of setting up the source and listeners again.
			if (videoIsSetUp) {
				videoView.seekTo(videomsc);
				if (!videoIsPause) {
					videoView.start();
					if (soundId != -1) {
						MediaPlayerUtil.getInstance().resumeSound(soundId);
					}
				}
			} else {
				videoIsSetUp = true;
				// Becomes true only for a storage or sdcard path when the card is present and the
				// file exists, and it gates setVideoPath below.
				boolean pathEnable = false;
				String videoPath = PluginVideoView777.videoPath;
				if (videoPath != null && !"".equals(videoPath)) {
					// A name with a slash is treated as a file or asset path, and one without is
					// looked up as a raw resource.
					int slashIndex = videoPath.indexOf("/");
					if (slashIndex >= 0) {
						if (videoPath != null && !"".equals(videoPath)) {

							// Paths containing storage or sdcard are checked on the card. Any
							// other slashed path, such as videos/intro.mp4, is passed to
							// setVideoAssetsPath.
							if (videoPath.contains("storage") || videoPath.contains("sdcard")) { // SD卡
								if (SDCardUtil.checkSDCARD()) {
									if (SDCardUtil.checkFileExist(videoPath)) {
										pathEnable = true;
									} else {
										pathEnable = false;
									}
								}
							} else { // 指定路径
								videoView.setVideoAssetsPath(videoPath);
							}
						}

						if (pathEnable) {
							videoView.setVideoPath(videoPath);
						}
					} else {
						
						String uriStr = "android.resource://" + getPackageName() + "/" +getResources().getIdentifier(videoPath, "raw", getPackageName());

						int id=getResources().getIdentifier(videoPath, "raw", getPackageName());
						if(id!=0){
							Uri uri = Uri.parse(uriStr);
							videoView.setVideoURI(uri);
						}else{
							Log.e("id", "id================="+Integer.toString(id));
						}
						
					}
				}

				// The stock MediaController is attached only when the controller bar flag is set,
				// and the close button only when its own flag is set.
				if (PluginVideoView777.showControllerBarFlag) {
					videoView.setMediaController(new MediaController(this));
				}
				if (PluginVideoView777.showButtonCloseFlag) {
					addBackBtn();
				}
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
					}
				});

				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// The null check makes the teardown run only once, even if the back button
						// has already cleared the view.
						if (videoView != null) {
							videoView.clearFocus();
							videoView.clearAnimation();
							videoView.stopPlayback();
							videoView.destroyDrawingCache();
							videoView = null;
							videomsc = 0;
							if (soundId != -1) {
								MediaPlayerUtil.getInstance().stopSound(soundId);
							}
						}
						Intent intent = new Intent();
						intent.putExtra("result", PluginVideoView777.PLAY_ERROR);
						VideoActivity.this.setResult(RESULT_OK, intent);
						VideoActivity.this.finish();
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
						// Handled here, so the player shows no error dialog and reports no completion.
						return true;
					}

				});

				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer m) {
						if (videoView != null) {
							videoView.clearFocus();
							videoView.clearAnimation();
							videoView.stopPlayback();
							videoView.destroyDrawingCache();
							videoView = null;
							videomsc = 0;
							if (soundId != -1) {
								MediaPlayerUtil.getInstance().stopSound(soundId);
							}
						}
						videomsc = 0;
						Intent intent = new Intent();
						intent.putExtra("result", PluginVideoView777.PLAY_SUCCESS);
						VideoActivity.this.setResult(RESULT_OK, intent);
						VideoActivity.this.finish();
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				});

				videoView.clearAnimation();

				videoView.start();

				// soundId == -1 stops a second copy from starting. An IOException leaves soundId
				// at -1, so later sound calls are skipped.
				if (PluginVideoView777.soundPath != null && !"".equals(PluginVideoView777.soundPath) && soundId == -1) {
					try {
						soundId = MediaPlayerUtil.getInstance().playSound(PluginVideoView777.soundPath, false);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (pDialog != null) {
					pDialog.cancel();
				}
			}
		} else {
			videoView.resume();
			if (soundId != -1) {
				MediaPlayerUtil.getInstance().resumeSound(soundId);
			}
		}
		umengPo.resumePluginActivity();
		super.onResume();
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		if (videoView != null) {
			// The position is saved before pausing, so onResume can seek back to it.
			videomsc = videoView.getCurrentPosition();
		}
		// A video the user already paused is not paused again.
		if (!videoIsPause && videoView != null) {
			videoView.pause();
		}
		if (soundId != -1) {
			MediaPlayerUtil.getInstance().pauseSound(soundId);
		}
		umengPo.pausePluginActivity();
		super.onPause();
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.clearFocus();
			videoView.clearAnimation();
			videoView.stopPlayback();
			videoView = null;
			videomsc = 0;
		}
		// The media player utility is shut down whichever way the activity ends, and the spinner
		// shown while it closes goes with it.
		MediaPlayerUtil.getInstance().onDestory();
		if (pDialog != null) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Shows the spinner, when enabled, while the view and sound are torn down.
		addProgressDialog();
		if (videoView != null) {
			videoView.clearFocus();
			videoView.clearAnimation();
			videoView.stopPlayback();
			videoView.destroyDrawingCache();
			videoView = null;
			videomsc = 0;
			if (soundId != -1) {
				MediaPlayerUtil.getInstance().stopSound(soundId);
			}
		}

		Intent intent = new Intent();
		intent.putExtra("result", PluginVideoView777.PLAY_CANCEL);
		VideoActivity.this.setResult(RESULT_OK, intent);
		VideoActivity.this.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Returns the key code that acts as OK: DPAD_CENTER by default, or ENTER when Build.BRAND
	 * matches either of two brand strings.
	 */
	private int TV_OK_KEY() {
		int TV_OK_KEY = KeyEvent.KEYCODE_DPAD_CENTER;
		if (Build.BRAND.equals("Xiaomi") || Build.BRAND.equals("MI")) {// 小米手柄
			TV_OK_KEY = KeyEvent.KEYCODE_ENTER;
		}
		return TV_OK_KEY;
	}

	// 监听手机以及手柄按键
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the OK key and the back key change state, and the other listed keys just print
		// their name.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			System.out.println("KEYCODE_DPAD_UP");
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
			System.out.println("KEYCODE_DPAD_DOWN");
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
				|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT) {
			System.out.println("KEYCODE_BUTTON_SELECT");
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_START) {
			System.out.println("KEYCODE_BUTTON_START");
		} else if (event.getKeyCode() == TV_OK_KEY()) {
			// OK toggles playback. Pausing adds the centred overlay and play image when the
			// controller bar or TV flag is set, and resuming removes them and clears both fields.
			if (videoView != null) {
					if (videoView.isPlaying()) {
						videoView.pause();
						videoIsPause = true;

						videoIsTVUsed = ReflectFrameworkConstUtil.getStaticPropertyB_S("TV");

						if (PluginVideoView777.showControllerBarFlag || videoIsTVUsed) {
							addPauseBtn();
						}
					} else {
						videoView.start();
						videoIsPause = false;

						if (pauseBtn != null) {
							pauseBtn.setBackgroundResource(BBResources.getIdentifier(this, "btnplay", "drawable"));
						}

						// Skipped in TV mode, because no gray overlay was added then.
						if (!videoIsTVUsed) {
							videoRootView.removeView(grayImageView);
							grayImageView = null;
						}
						videoRootView.removeView(pauseBtn);
						pauseBtn = null;

					}
				}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			System.out.println("KEYCODE_MENU");
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			System.out.println("KEYCODE_BACK");
			// Releasing the back key follows the same teardown and PLAY_CANCEL path as
			// onBackPressed.
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	// 保持屏幕高亮
	private void configActivityFlags() {
		// Keeps the screen on while this activity's window is visible.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		);
	}

	@Override
	public void handlerBefore() {
		addProgressDialog();
	}

	@Override
	public void handlerAfter() {
		configActivityFlags();
	}

	@Override
	public View getContentView(FrameLayout.LayoutParams params) {
		videoRootView = new FrameLayout(this);
		videoRootView.setLayoutParams(params);

		// The video view fills the root frame, and the back button, overlay and play image are
		// later added over it in the same frame.
		videoView = new BBVideoView(this);
		ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		videoView.setLayoutParams(framelayout_params);
		videoRootView.addView(videoView);

		return videoRootView;
	}

	@Override
	public void handlerExit() {
	}
}
