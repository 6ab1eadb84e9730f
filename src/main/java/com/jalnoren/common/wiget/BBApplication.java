/*
 * Application subclass that publishes itself as a static instance in onCreate and keeps a list of
 * the activities registered with it, so exit can finish them all at once. It also checks whether
 * any installed app handles market links.
 */
package com.jalnoren.common.wiget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用：记录打开的Activity，退出时全部关闭
 */
public class BBApplication extends Application {
	private static BBApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	public static BBApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this assignment runs.
		instance = this;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every activity that was added.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing drops the finished activities, so a second exit with no new registrations
		// finishes nothing.
		activityList.clear();
	}

	/**
	 * True when some installed app opens market:// links.
	 */
	public static boolean hasAnyMarketInstalled(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=android.browser"));
		// With flags 0, queryIntentActivities lists the activities matching this view intent, and
		// an empty list means no app can open the link.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
