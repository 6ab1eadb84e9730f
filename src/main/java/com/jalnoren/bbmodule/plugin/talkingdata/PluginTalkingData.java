/*
 * Wraps one BaseTalkingDataPo as a Plugin and hands each lifecycle hook, the activity and the page
 * and event tracking calls straight to it. pauseLogic and resumeLogic call only the helper and not
 * the base Plugin versions. setActivity passes the activity to the helper as well as to the base
 * class.
 */
package com.jalnoren.bbmodule.plugin.talkingdata;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.plugin.base.talkingdata.BaseTalkingDataPo;

/**
 * TalkingData
 */
public class PluginTalkingData extends Plugin {

    /**
     * Created with the plugin, so both constructors share this one helper for the life of the
     * instance.
     */
    private BaseTalkingDataPo talkingDataPo = new BaseTalkingDataPo();

    /**
     * 创建一个插件实例
     */
    public PluginTalkingData(FragmentActivity fa) {
        super(fa);
    }

    public PluginTalkingData() {
    }


    /**
     * 挂载逻辑
     */
    @Override
    public void load() {
        talkingDataPo.load();
    }

    /**
     * 卸载逻辑
     */
    @Override
    public void unload() {
        talkingDataPo.unload();
    }

    /**
     * 挂起逻辑
     */
    @Override
    public void pauseLogic() {
        talkingDataPo.pauseLogic();
    }

    /**
     * 恢复逻辑
     */
    @Override
    public void resumeLogic() {
        talkingDataPo.resumeLogic();
    }

    @Override
    public void setActivity(Activity act) {
        // The helper gets the activity before the base class stores it.
        talkingDataPo.setActivity(act);
        super.setActivity(act);
    }


    public void trackBeginTD(String name) {
        talkingDataPo.trackBeginTD(name);
    }

    public void trackEndTD(String name) {
        talkingDataPo.trackEndTD(name);
    }

    public void sendEventTD(String eventName, String eventDescription) {
        talkingDataPo.sendEventTD(eventName, eventDescription);
    }


}
