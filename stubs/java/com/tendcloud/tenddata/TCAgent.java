/*
 * Stand-in for the TalkingData analytics SDK (stubs/, see README): it keeps the app id, the
 * channel and, in order in `received`, the sessions, events and spans it is given; it sends
 * nothing over the network.
 */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TCAgent {
    public static String appId;
    public static String channelId;
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String appId, String channelId) {
        TCAgent.appId = appId;
        TCAgent.channelId = channelId;
    }

    public static void onResume(Context context) {
        received.add("session start");
    }

    public static void onPause(Context context) {
        received.add("session end");
    }

    public static void onEvent(Context context, String eventId, String label) {
        received.add("event " + eventId + " " + label);
    }

    public static void onPageStart(Context context, String pageName) {
        received.add("begin " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        received.add("end " + pageName);
    }
}
