/*
 * Wraps TalkingData's TCAgent for one activity, which setActivity must supply before load. load
 * initialises the agent with an app id read by reflection from a framework constant. Pause and
 * resume reach the agent only while the ENABLE_TALKINGDATA flag reads true, checked on each call.
 * Page and event tracking forward without that check.
 */
package com.jalnoren.bbmodule.plugin.base.talkingdata;

import android.app.Activity;
import android.os.Build;

import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;
import com.tendcloud.tenddata.TCAgent;

public class BaseTalkingDataPo {
	private Activity activity;
	
	public void load() {
		String TD_APP_ID = ReflectFrameworkConstUtil.getStaticPropertyS_S("TD_APP_ID");
		// The device brand serves as the channel id, so reports are grouped by manufacturer.
		String TD_CHANNEL_ID = Build.BRAND;
		TCAgent.init(activity,TD_APP_ID, TD_CHANNEL_ID);
	}
	
	public void unload() {
		
	}
	
	public void pauseLogic() {
		boolean isENABLE_TALKINGDATA = ReflectFrameworkConstUtil.getStaticPropertyB_S("ENABLE_TALKINGDATA");
		if(isENABLE_TALKINGDATA) {
			TCAgent.onPause(activity);
		}
	}

	public void resumeLogic() {
		boolean isENABLE_TALKINGDATA = ReflectFrameworkConstUtil.getStaticPropertyB_S("ENABLE_TALKINGDATA");
		if(isENABLE_TALKINGDATA) {
			TCAgent.onResume(activity);
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Opens a page timing that trackEndTD closes when given the same taskName.
	 */
	public void trackBeginTD(String taskName) {
		TCAgent.onPageStart(activity, taskName);
	}

	public void trackEndTD(String taskName) {
		TCAgent.onPageEnd(activity, taskName);
	}

	public void sendEventTD(String eventName, String labName) {
		TCAgent.onEvent(activity, eventName, labName);
	}
}
