/*
 * Stand-in for the Umeng analytics SDK's agent (stubs/, see README): it keeps the sessions, events
 * and spans it is given, in order, in `received`, and sends nothing over the network.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static void updateOnlineConfig(Context context) {
        received.add("updateOnlineConfig");
    }

    public static void onResume(Context context) {
        received.add("session start");
    }

    public static void onPause(Context context) {
        received.add("session end");
    }

    public static void onEvent(Context context, String eventId) {
        received.add("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        received.add("event " + eventId + " " + map);
    }

    public static void onEventBegin(Context context, String eventId) {
        received.add("begin " + eventId);
    }

    public static void onEventEnd(Context context, String eventId) {
        received.add("end " + eventId);
    }
}
