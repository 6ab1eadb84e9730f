package com.jalnoren.bbmodule.system.jni;

/**
 * Java调用引擎，实现在本地库game中
 */
public class CallNative {
	/** 向引擎发送通知 */
	public static native void postNotification(String name);

	/** 告知引擎游戏由其他应用启动 */
	public static native void setGlobalFromOtherApp();
}
