/*
 * Stand-in for the game engine's native library "game" (stubs/, see README). It implements the
 * natives of com.jalnoren.bbmodule.system.jni.CallNative by handing each call to
 * org.cocos2dx.lib.Cocos2dxLuaJavaBridge.onNativeCall, which keeps it. It prints nothing.
 */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, jstring call) {
    jclass bridge = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxLuaJavaBridge");
    if (bridge == NULL) {
        return;
    }
    jmethodID onNativeCall = (*env)->GetStaticMethodID(env, bridge, "onNativeCall", "(Ljava/lang/String;)V");
    if (onNativeCall != NULL) {
        (*env)->CallStaticVoidMethod(env, bridge, onNativeCall, call);
    }
}

JNIEXPORT void JNICALL
Java_com_jalnoren_bbmodule_system_jni_CallNative_postNotification(JNIEnv *env, jclass cls, jstring name) {
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    char call[256];
    snprintf(call, sizeof call, "postNotification %s", chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    record(env, (*env)->NewStringUTF(env, call));
}

JNIEXPORT void JNICALL
Java_com_jalnoren_bbmodule_system_jni_CallNative_setGlobalFromOtherApp(JNIEnv *env, jclass cls) {
    record(env, (*env)->NewStringUTF(env, "setGlobalFromOtherApp"));
}
