/*
 * Stand-in for the Umeng analytics SDK's settings (stubs/, see README): it keeps the channel and
 * sends nothing.
 */
package com.umeng.analytics;

public class AnalyticsConfig {
    public static String channel;

    public static void setChannel(String channel) {
        AnalyticsConfig.channel = channel;
    }
}
