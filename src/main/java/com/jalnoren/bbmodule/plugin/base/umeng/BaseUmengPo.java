/*
 * Wraps Umeng's MobclickAgent analytics and FeedbackAgent for one activity, which setActivity must
 * supply before any other call. load sets the channel to the device brand and refreshes online
 * parameters. Both pairs of pause and resume methods reach the agent only while the ENABLE_UMENG
 * flag, read by reflection on each call, is true. Event tracking and feedback forward without
 * checking that flag.
 */
package com.jalnoren.bbmodule.plugin.base.umeng;

import android.app.Activity;
import android.os.Build;

import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 宝宝巴士自定义友盟PO
 */
public class BaseUmengPo{
	private Activity activity;
	
	public void load() {
		AnalyticsConfig.setChannel(Build.BRAND);//设置渠道
		MobclickAgent.updateOnlineConfig(activity);//更新在线参数
	}
	
	public void unload() {
		
	}

	public void pauseLogic() {
		boolean isENABLE_UMENG = ReflectFrameworkConstUtil.getStaticPropertyB_S("ENABLE_UMENG");
		if(isENABLE_UMENG) {
			MobclickAgent.onPause(activity);
		}
	}

	public void resumeLogic() {
		boolean isENABLE_UMENG = ReflectFrameworkConstUtil.getStaticPropertyB_S("ENABLE_UMENG");
		if(isENABLE_UMENG) {
			MobclickAgent.onResume(activity);
		}
	}

	/**
	 * Has the same effect as pauseLogic, including the flag check.
	 */
	public void pausePluginActivity() {
		boolean isENABLE_UMENG = ReflectFrameworkConstUtil.getStaticPropertyB_S("ENABLE_UMENG");
		if(isENABLE_UMENG) {
			MobclickAgent.onPause(activity);
		}
	}

	public void resumePluginActivity() {
		boolean isENABLE_UMENG = ReflectFrameworkConstUtil.getStaticPropertyB_S("ENABLE_UMENG");
		if(isENABLE_UMENG) {
			MobclickAgent.onResume(activity);
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Builds a new FeedbackAgent on each call.
	 */
	public void openFeedBack() {
		new FeedbackAgent(activity).startFeedbackActivity();
	}

	/**
	 * Starts a timed event that trackEndUMeng ends when given the same taskName.
	 */
	public void trackBeginUMeng(String taskName) {
		MobclickAgent.onEventBegin(activity, taskName);
	}

	public void trackEndUMeng(String taskName) {
		MobclickAgent.onEventEnd(activity, taskName);
	}
	
	/**
	 * 统计自定义事件
	 */
	public void sendEventUMeng(String eventName, String description) {
		// Only an empty description sends the bare event. Any other value, including null, is sent
		// in a map under "value"; for example ("share", "weixin") sends {value=weixin}.
		if("".equals(description)) {
			MobclickAgent.onEvent(activity, eventName);
		}else {
			Map<String,String> map = new HashMap<String,String>();
			map.put("value", description);
			MobclickAgent.onEvent(activity, eventName, map);
		}
	}
}
