/*
 * Wraps one BaseUmengPo as a Plugin and passes the lifecycle hooks, the activity, the feedback
 * screen and the page and event tracking calls to it. Pause and resume run the helper first and
 * then the base Plugin logic. setActivity does the same, so the helper already holds the activity
 * when the base class stores it.
 */
package com.jalnoren.bbmodule.plugin.umeng;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.plugin.base.umeng.BaseUmengPo;

/**
 * Umeng
 *
 */
public class PluginUmeng extends Plugin {

    /**
     * The single helper that every method here delegates to. Both constructors share it.
     */
    private BaseUmengPo umengPo = new BaseUmengPo();

    /**
     * 创建一个插件实例
     */
    public PluginUmeng(FragmentActivity fa) {
        super(fa);
    }

    public PluginUmeng() {
    }


    /**
     * 挂载逻辑
     */
    @Override
    public void load() {
        umengPo.load();
    }

    /**
     * 卸载逻辑
     */
    @Override
    public void unload() {
        umengPo.unload();
    }

    /**
     * 挂起逻辑
     */
    @Override
    public void pauseLogic() {
        // The helper pauses before the base Plugin pause logic runs.
        umengPo.pauseLogic();
        super.pauseLogic();
    }

    /**
     * 恢复逻辑
     */
    @Override
    public void resumeLogic() {
        // The helper resumes before the base resume logic, the same order as pause.
        umengPo.resumeLogic();
        super.resumeLogic();
    }

    @Override
    public void setActivity(Activity act) {
        umengPo.setActivity(act);
        super.setActivity(act);
    }

    /**
     * 打开反馈
     */
    public void openFeedBack() {
        umengPo.openFeedBack();
    }

    public void trackBeginUMeng(String name) {
        umengPo.trackBeginUMeng(name);
    }

    public void trackEndUMeng(String name) {
        umengPo.trackEndUMeng(name);
    }

    public void sendEventUMeng(String eventName, String eventDescription) {
        umengPo.sendEventUMeng(eventName, eventDescription);
    }

}
