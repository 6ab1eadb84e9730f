/*
 * Plays a video from an asset path in the activity's top FrameLayout, with an optional background
 * sound through MediaPlayerUtil. Each public control method packs its arguments into a Message and
 * posts it to mHandler. handleMessage then dispatches on the what code to a method that creates,
 * seeks, pauses or removes the BBVideoView. The path, positions, sound id and layout values are
 * static, so they outlive the view and let resume rebuild it after destroy. The lifecycle hooks
 * post only while BBVideoView.isAlive is true. The query methods read videoview directly instead
 * of going through the handler.
 */
package com.jalnoren.bbmodule.plugin.videoview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.plugin.videoview.widget.MediaPlayerUtil;
import com.jalnoren.bbmodule.utils.BBLog;
import com.jalnoren.bbmodule.utils.BBResources;
import com.jalnoren.bbmodule.utils.BitmapUtil;
import com.jalnoren.bbmodule.utils.ReflectUtil;
import com.jalnoren.bbmodule.utils.constant.BBUtilsConst;
import com.jalnoren.bbmodule.utils.frameworkutils.ReflectLuaCallerUtil;
import com.jalnoren.common.wiget.BBVideoView;

/**
 * videoview插件
 */

public class PluginVideoView extends Plugin {

	public PluginVideoView(FragmentActivity fa) {
		super(fa);
	}

	public PluginVideoView() {

	}

	/**
	 * Null means no movie is shown. Every handler method checks it before acting.
	 */
	private BBVideoView videoview;		//videoview的引用
	/**
	 * Only the stop, start, close and destroy paths set this, and the resume path uses null here
	 * to choose between continuing and rebuilding.
	 */
	private FrameLayout rootView; 	
	/**
	 * These layout values are static, so they are shared by every instance; stop, close and start
	 * reset the size to MATCH_PARENT.
	 */
	private static int w = FrameLayout.LayoutParams.MATCH_PARENT;			//videoview的实际宽度
	private static int h = FrameLayout.LayoutParams.MATCH_PARENT;			//videoview的实际高度
	private static int x = 0;			//videoview的x 坐标
	private static int y = 0;			//videoview的y 坐标
	private static int zorder = 0;		//videoview的层次
	/**
	 * Read back from the play bundle, and getInt gives 0 when the key is absent, so the seek is
	 * skipped.
	 */
	private static int position = 0;
	/**
	 * Holds the last value returned by movieDuration.
	 */
	private static int duration = 0;
	/**
	 * Pause saves the playback time here and resume seeks back to it. Stop and close reset it to
	 * 0.
	 */
	private static int currentPosition = 0;
	/**
	 * This is the position that is restored when the view is rebuilt after destroy; it is only
	 * copied from currentPosition when BBUtilsConst.ACTION_SCREEN_STATE is ACTION_SCREEN_OFF.
	 */
	private static int powerOffCurrentPosition = 0;
	/**
	 * Seek target in milliseconds. playToMovie writes it and the handler uses it, then sets it
	 * back to 0.
	 */
	private static int videomsc = 0;
	
	//背景音乐的id
	private static int soundId = -1;
	
	//播放视频的路径
	private static String path = "";
	//BG音乐路径
	private static String soundpath = "";
	
	public static final int REQUEST_CODE = 1;
	
	public static final int PLAY_SUCCESS = 11; 
	public static final int PLAY_CANCEL = 12;
	public static final int PLAY_ERROR = 13;
	
	public static boolean showButtonCloseFlag = false;
	public static boolean showControllerBarFlag = false;
	
	private static final int WHAT_PLAYMOVIE = 1;
	private static final int WHAT_RESUMELOGIC = 2;
	private static final int WHAT_PASUELOGIC = 3;
	private static final int WHAT_STOPLOGIC = 4;
	private static final int WHAT_DESTORYLOGIC =5;
	
	private static final int WHAT_STARTMOVIE = 6;
	private static final int WHAT_RESUMEMOVIE = 7;
	private static final int WHAT_PAUSEMOVIE = 8;
	private static final int WHAT_STOPMOVIE = 9;
	private static final int WHAT_PLAYTOMOVIE = 10;
	private static final int WHAT_CLOSEMOVIE = 11;
	private static final int WHAT_PLAYTO = 12;
	private static long soundPosition = 0;
	
	/**
	 * A Handler built with no Looper uses the Looper of the thread that creates the plugin, so all
	 * view work runs there in the order the messages were posted.
	 */
	private  Handler mHandler = new Handler() {
		
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case WHAT_PLAYMOVIE:
				excutePLayMovie(msg);
				break;
			case WHAT_RESUMELOGIC:
				excuteResumeLogic(msg);
				break;
			case WHAT_PASUELOGIC:
				excutePauseLogic(msg);
				break;
			case WHAT_STOPLOGIC:
				excuteStopLogic(msg);
				break;
			case WHAT_DESTORYLOGIC:
				excuteDestoryLogic(msg);
				break;
			case WHAT_STARTMOVIE:
				excuteStartMovie(msg);
				break;
			case WHAT_RESUMEMOVIE:
				excuteResumeMovie(msg);
				break;
			case WHAT_PAUSEMOVIE:
				excutePauseMovie(msg);
				break;
			case WHAT_STOPMOVIE:
				excuteStopMovie(msg);
				break;
			case WHAT_PLAYTOMOVIE:
				excutePlayToMovie(msg);
				break;
			case WHAT_PLAYTO:
				excutePlayTo(msg);
				break;
			// The close case falls through into default, which only breaks.
			case WHAT_CLOSEMOVIE:
				excuteCloseMovie(msg);
			default:
				break;
			}
		};
		
		/**
		 * 播放视频
		 * @param msg
		 */
		private void excutePLayMovie(Message msg){
			// A movie still shown is stopped and removed first.
			excuteStopMovie(msg);
			// Kept in static fields so a later resume can rebuild the same video.
			path = (String) msg.getData().get("path");
			soundpath = (String) msg.getData().get("soundpath");
			position = msg.getData().getInt("position");
			rootView = (FrameLayout) activity.findViewById(BBResources.getIdentifier(
					activity,"jalnoren_top_view","layout"));
			videoview = new BBVideoView(activity);
			// Size and margins come from the static fields, which the stop above has just reset to
			// full size at 0,0.
			FrameLayout.LayoutParams layoutparam = new FrameLayout.LayoutParams(w,h);
			layoutparam.leftMargin = x;
			layoutparam.topMargin =y;
			rootView.addView(videoview,layoutparam);
			videoview.setVideoAssetsPath(path);
			videoview.start();
			// A failed sound start is only printed. The video still plays and soundId stays -1, as
			// playMovie set it.
			try{
				if(soundpath!=null&&!"".equals(soundpath)){
					soundId = MediaPlayerUtil.getInstance().playSound(soundpath,false);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// The seek comes after start.
			if(position>0){
				videoview.seekTo(position);
			}
			addBackBtn();
		}
		
		/**
		 * 恢复音乐
		 * @param msg
		 */
		private void excuteResumeLogic(Message msg){
			BBLog.print("BBVideoView excuteResumeLogic");
			//判断当前的首页是否含有播放视频的界面 如果没有
				if(rootView != null){
					BBLog.print("BBVideoView is not null resumeLogic 77777777777777");
					//播放上次切换程序 首页之间的videoview对应的位置
					videoview.seekTo(currentPosition);
					BBLog.print("BBVideoView is not null resumeLogic 88888888888888");
					videoview.start();
					if (soundId != -1){
						MediaPlayerUtil.getInstance().resumeSound(soundId);
					}
				}else{
					BBLog.print("BBVideoView is null resumeLogic 77777777777777");
					rootView = (FrameLayout) activity.findViewById(BBResources.getIdentifier(
							activity,"jalnoren_top_view","layout"));
					videoview = new BBVideoView(activity);
					FrameLayout.LayoutParams layoutparam = new FrameLayout.LayoutParams(w,h);
					layoutparam.leftMargin = x;
					layoutparam.topMargin =y;
					rootView.addView(videoview,layoutparam);
					videoview.setVideoAssetsPath(path);
					// powerOffCurrentPosition keeps its last value unless destroy ran with the
					// screen off. For example, a pause at 42000 followed by a screen-off destroy
					// resumes the rebuilt view at 42000.
					videoview.seekTo(powerOffCurrentPosition);
					BBLog.print("BBVideoView is null resumeLogic 8888888888888");
					videoview.start();
					if (soundId != -1){
						MediaPlayerUtil.getInstance().resumeSound(soundId);
					}
					// The rebuilt top layer needs its back button again; a kept one is still there.
					addBackBtn();
				}
		}
		
		// Saves the time before pausing so that resume can seek back. The sound is paused only if
		// one is running.
		private void excutePauseLogic(Message msg)
		{
			BBLog.print("BBVideoView excutePauseLogic 77777777777777");
			if(videoview!=null){
				//记录当前的电影的播放时间
				currentPosition  = videoview.getCurrentPosition();
				//暂停播放电影
				videoview.pause();
				if(soundId!=-1){
					MediaPlayerUtil.getInstance().pauseSound(soundId);
				}
			}
			
		}
		
		private void excuteStopLogic(Message msg){
			
		}
		
		/**
		 * DESTORY
		 * @param msg
		 */
		private void excuteDestoryLogic(Message msg){
			// Both views go with the destroyed screen; a later resume tells the two cases apart by
			// rootView and rebuilds the video.
			if(rootView!=null){
				rootView = null;
				videoview = null;
				if(BBUtilsConst.ACTION_SCREEN_STATE==BBUtilsConst.ACTION_SCREEN_OFF){
				    powerOffCurrentPosition = currentPosition;
				}
				// MediaPlayerUtil is torn down only when a view was shown.
				MediaPlayerUtil.getInstance().onDestory();
			}
		}
		
		// Resets and replaces any current view like a stop does, but it touches no background
		// sound, adds no back button and does no seek.
		private void  excuteStartMovie(Message msg){
			if(videoview != null){ 
				videoview.stopPlayback();
				// removeAllViews clears every child of the top layer, the back button included.
				rootView.removeAllViews();
				videoview = null;
				x = 0;
				y = 0;
				w = FrameLayout.LayoutParams.MATCH_PARENT;
				h = FrameLayout.LayoutParams.MATCH_PARENT;
				currentPosition = 0;
				powerOffCurrentPosition = 0;
			}
			// The top layer is looked up as playMovie does, so a start needs no earlier play.
			rootView = (FrameLayout) activity.findViewById(BBResources.getIdentifier(
					activity,"jalnoren_top_view","layout"));
			videoview = new BBVideoView(activity);
			FrameLayout.LayoutParams layoutparam = new FrameLayout.LayoutParams(w,h);
			layoutparam.leftMargin = x;
			layoutparam.topMargin = y;
			rootView.addView(videoview, layoutparam);
			path = msg.getData().getString("path");
			videoview.setVideoAssetsPath(path);
			videoview.start();
		}
		
		// start runs only when the view is not already playing, so a repeated resume does nothing.
		private void excuteResumeMovie(Message msg){
			//判断当前的首页是否含有播放视频的界面
			if(videoview != null && !videoview.isPlaying()){
			    videoview.start();
			}
			
		}
		
		// Unlike pauseLogic, this leaves the background sound running.
		private void excutePauseMovie(Message msg){
			if(videoview!=null){
				//记录当前的电影的播放时间
				currentPosition  = videoview.getCurrentPosition();
				//暂停播放电影
				videoview.pause();
			}
			
		}
		
		private void excuteStopMovie(Message msg){
			if(videoview!=null){
				videoview.stopPlayback();
				rootView.removeAllViews();
				videoview = null;
				x = 0;
				y = 0;
				w = FrameLayout.LayoutParams.MATCH_PARENT;
				h = FrameLayout.LayoutParams.MATCH_PARENT;
				currentPosition = 0;
				powerOffCurrentPosition = 0;
				if(soundId!=-1){
					MediaPlayerUtil.getInstance().stopSound(soundId);
					soundId = -1;
				}
			}
		}
		
		private void excutePlayToMovie(Message msg){
			if(videoview!=null){
				//跳转到指定的毫秒
				videoview.seekTo(videomsc);
				videoview.start();
				videomsc =0;
			}
		}

		/**
		 * 按相应的毫秒数后退
		 * @param msg range 毫秒数
		 */
		private void excutePlayTo(Message msg){
			if (videoview!=null){
				//相应后退的时间
				int milliseconds = msg.getData().getInt("range");
				// For example, at 30000 with a range of 10000 it seeks to 20000. A range of 40000
				// gives -10000, which is clamped to 0.
				int currentTime=videoview.getCurrentPosition()-milliseconds;
				if (currentTime<0){
					currentTime=0;
				}else if (currentTime>videoview.getDuration()){
					currentTime=videoview.getDuration();
				}
				videoview.seekTo(currentTime);
				videoview.start();
			}
		}

		// Resets the same state that stop does, after clearing focus and animation.
		private void excuteCloseMovie(Message msg){
			if(videoview != null){
				videoview.clearFocus();
				videoview.clearAnimation();
				videoview.stopPlayback();
				videoview = null;
				rootView.removeAllViews();
				currentPosition = 0;
				x = 0;
				y = 0;
				w = FrameLayout.LayoutParams.MATCH_PARENT;
				h = FrameLayout.LayoutParams.MATCH_PARENT;
				currentPosition = 0;
				powerOffCurrentPosition = 0;
				if(soundId!=-1){
					MediaPlayerUtil.getInstance().stopSound(soundId);
					soundId = -1;
				}
			}
		}
		
		// Adds the button only when playMovie asked for it. It is scaled from the btnback bitmap
		// by pluginPo's screen height and base width.
		private void addBackBtn(){
			if(showButtonCloseFlag){//判断是否显示系统的back按钮
				int height = pluginPo.getScreen_height();
				int baseWidth = pluginPo.getBase_width();
				Bitmap b= BitmapUtil.getBitmapFromResId(activity,BBResources.getIdentifier(
						activity, "btnback", "drawable"));
				int bw = b.getWidth();
				int bh = b.getHeight();
				// Integer steps run left to right. For example, a 90x60 bitmap with height 720 and
				// base 1280 gives height (40*720)/1280 = 22 and width (60*720)/1280 = 33, with
				// margins of 2 and 3.
				int imgHeight = (bh*2/3*height)/baseWidth;
				int imgWidth = (bw*2/3*height)/baseWidth;
				FrameLayout.LayoutParams layoutparam = new FrameLayout.LayoutParams(imgWidth,imgHeight);
				layoutparam.topMargin = imgHeight/10;
				layoutparam.leftMargin = imgWidth/10;
	        	Button backbtn = new Button(activity);
	        	backbtn.setLayoutParams(layoutparam);
	        	backbtn.setBackgroundResource(BBResources.getIdentifier(
						activity, "btnback", "drawable"));
	        	//点击之后 返回luacallback函数 并删除
	        	backbtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Calls the Lua function whose id startMovie or playMovie stored, then
						// posts PLAY_MOVIE_CALLBACK through reflection. A reflection failure is
						// only printed.
						ReflectLuaCallerUtil.callLuaFunctionV_I(BBVideoView.fnCompleteHandler);
						try{
							Object callnative = ReflectUtil.newInstance("com.jalnoren.bbmodule.system.jni.CallNative");
							ReflectUtil.invokeMethod(callnative,"postNotification",new Object[]{"PLAY_MOVIE_CALLBACK"});
						}catch(Exception e){
							e.printStackTrace();
						}
						rootView.removeAllViews();
						// With isAlive false, the lifecycle hooks post no more messages.
						BBVideoView.isAlive=false;
						videoview.stopPlayback();
						videoview.clearAnimation();
						videoview.clearFocus();
						videoview.destroyDrawingCache();
						if(soundId!=-1){
							MediaPlayerUtil.getInstance().stopSound(soundId);
							soundId = -1;
						}
					}
				});
	        	rootView.addView(backbtn);
	        	}			
			}
		};
	
	public void load() {
	    // The sound player is set up with the activity here, before any sound is played.
	    MediaPlayerUtil.getInstance().onInit(activity);
	}

	public void unload() {

	}
	
	public void init(ViewGroup midLayoutv){
		
	}
	
	/**
	 * 恢复音乐
	 */
	public void resumeLogic(){
		// Posts only while a video is alive. The base logic runs either way.
		if(BBVideoView.isAlive){
			Message msg = Message.obtain();
			msg.what = WHAT_RESUMELOGIC;
			mHandler.sendMessage(msg);
		}
		super.resumeLogic();
	}
	
	/**
	 * 停止播放音乐
	 */
	public void pauseLogic(){
		if(BBVideoView.isAlive){
			Message msg = Message.obtain();
			msg.what = WHAT_PASUELOGIC;
			mHandler.sendMessage(msg);
		}
		super.pauseLogic();
	}
	
	/**
	 * stopLogic
	 */
	public void stopLogic(){
		if(BBVideoView.isAlive){
			Message msg = Message.obtain();
			msg.what = WHAT_STOPLOGIC;
			mHandler.sendMessage(msg);
		}
		super.stopLogic();
	}
	
	/**
	 * destoryLogic
	 */
	public void destoryLogic(){
		if(BBVideoView.isAlive){
			Message msg = Message.obtain();
			msg.what = WHAT_DESTORYLOGIC;
			mHandler.sendMessage(msg);
		}
		super.destoryLogic();
	}

	/**
	 * 播放电影
	 * @param path
	 */
	public void playMovie(String path , String soundPath, Integer fnCallback,
			Boolean isShowButtonClose , Boolean isShowControllerBar , 
			Float x , Float y , Float w , Float h , String pathClose){
		// These are set at once on the caller's thread, before the posted message runs.
		soundId = -1;
		showButtonCloseFlag = isShowButtonClose;
		showControllerBarFlag = isShowControllerBar;
		BBVideoView.fnCompleteHandler=fnCallback;
		
		Message msg = Message.obtain();
		msg.what = WHAT_PLAYMOVIE;
		Bundle b = new Bundle();
		b.putString("path", path);
		b.putString("soundpath", soundPath);
		// Reads the static position, which is only ever set from this bundle.
		if(position>0){
			b.putInt("position", position);
		}
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * resume movie
	 */
	public void resumeMovie() {
		Message msg = Message.obtain();
		msg.what = WHAT_RESUMEMOVIE;
		mHandler.sendMessage(msg);
	}


	/**
	 * pause movie
	 */
	public void pauseMovie() {
		Message msg = Message.obtain();
		msg.what = WHAT_PAUSEMOVIE;
		mHandler.sendMessage(msg);
	}


	/**
	 * start movie
	 * @param path
	 * @param fnCallback
	 */
	public void startMovie(String path, Integer fnCallback) {
		BBVideoView.fnCompleteHandler=fnCallback;
		Message msg = Message.obtain();
		msg.what = WHAT_STARTMOVIE;
		Bundle b = new Bundle();
		b.putString("path", path);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * stop movie
	 */
	public void stopMovie() {
		Message msg = Message.obtain();
		msg.what = WHAT_STOPMOVIE;
		mHandler.sendMessage(msg);
	}

	/**
	 * 跳转到相应的开始播放的时间
	 * 参数为秒
	 */
	public void playToMovie(Integer seconds) {
		Message msg = Message.obtain();
		msg.what = WHAT_PLAYTOMOVIE;
		// Converts seconds to milliseconds on the caller's thread before posting.
		videomsc = seconds * 1000;
		mHandler.sendMessage(msg);
	}

	/**
	 * 按相应的秒数后退
	 * @param seconds 秒数
	 */
	public void playTo(Integer seconds) {
		// The value is a step backwards in milliseconds; a negative value moves forward, and the
		// handler clamps the result to the duration.
		Integer milliseconds=seconds*1000;
		Message msg = Message.obtain();
		msg.what = WHAT_PLAYTO;
		Bundle b = new Bundle();
		b.putInt("range", milliseconds);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * close movie
	 */
	public void closeMovie() {
		Message msg = Message.obtain();
		msg.what = WHAT_CLOSEMOVIE;
		mHandler.sendMessage(msg);
	}

	/**
	 * get duation 
	 * @return
	 */
	public Integer  movieDuration() {
		// The result is 0 whenever the video is paused or there is no video view, not only when
		// there is no video.
		// The view is read once, as the handler may drop it meanwhile.
		BBVideoView view = videoview;
		// Neither a paused view nor a missing one updates the static duration.
		if ((view != null) && view.isPlaying()) {
			duration = view.getDuration();
			return duration;
		}
		return 0;
	}
	
	/**
	 * get current time 
	 * @return
	 */
	public Integer movieCurrentPosition() {
		// Read once, like movieDuration, and it also gives 0 while paused.
		BBVideoView view = videoview;
		if ((view != null) && view.isPlaying()) {
			currentPosition = view.getCurrentPosition();
			return currentPosition;
		}
		return 0;
	}


	/**
	 * is playing
	 */
	public boolean movieIsPlaying() {
		// Needs no handler, and is false when no view exists.
		if(videoview != null){
			return videoview.isPlaying();
		}
		return false;
	}

}
