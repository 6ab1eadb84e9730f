/*
 * Opens links for the host activity: http or https URLs launch the in-app WebActivity, other
 * strings are treated as an app package id and sent to an app market or a plain view intent, and
 * openLocalLink launches WebActivity for any non-empty string. Settings reach WebActivity through
 * public static fields, not intent extras. Every launch is posted to the UI thread, and the
 * WebActivity.isCreated flag keeps a second copy from starting while it is set.
 */
package com.jalnoren.bbmodule.plugin.webview;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.plugin.webview.activity.WebActivity;
import com.jalnoren.bbmodule.plugin.webview.ad.MangoAd;
import com.jalnoren.common.wiget.BBApplication;

import org.apache.commons.lang.StringUtils;

public class PluginWebView extends Plugin {

    /** 网址 */
    public static String webUrl;
    /** 是否要跳转判断 */
    public static boolean jumpEnable;
    /** 网页是否打开 */
    public static String WEBACTIVITY_IS_OPEN;
    /** 是否删除缓存 */
    public static boolean cleanCache;

    private WebActivity webActivity;

    public PluginWebView(FragmentActivity activity) {
        super(activity);
    }

    public PluginWebView(){
        super();
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }

    public void openLink(String url,Boolean jump){
        PluginWebView.webUrl = url;
        if(PluginWebView.webUrl.contains("http://") || PluginWebView.webUrl.contains("https://")) {
            PluginWebView.jumpEnable = jump;
            // Remote pages keep the cache; openLocalLink sets this to true instead.
            PluginWebView.cleanCache = false;
            if (PluginWebView.webUrl != null && !"".equals(PluginWebView.webUrl)) {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is set before startActivity, so further calls start nothing
                            // until it is cleared again.
                            if (!WebActivity.isCreated) {
                                WebActivity.isCreated = true;
                                webActivity = new WebActivity();
                                // Hands the plugin map to MangoAd so its static ad calls can find
                                // the ad plugin.
                                MangoAd.plugins = plugins;
                                Intent intent = new Intent(activity, WebActivity.class);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            openAppLink(url,null,url);
        }
    }

    public void openAppLink(final String appKey, String appName, final String url){
        PluginWebView.webUrl = url;
        PluginWebView.cleanCache = false;
        if (PluginWebView.webUrl != null && !"".equals(PluginWebView.webUrl)) {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (BBApplication.hasAnyMarketInstalled(activity)) {
                            Uri uri = Uri.parse("market://details?id=" + appKey.trim());
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(it);
                        }else{
                            if(StringUtils.isNotEmpty(url)){
                                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                activity.startActivity(it);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike openLink, there is no scheme check, no plugin map hand-off to MangoAd and no fade
     * transition, and the cache-clear flag is set to true.
     */
    public void openLocalLink(String url,Boolean jump){
        PluginWebView.webUrl = url;
        PluginWebView.jumpEnable = jump;
        PluginWebView.cleanCache = true;
        if( PluginWebView.webUrl!=null && !"".equals( PluginWebView.webUrl)) {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!WebActivity.isCreated){
                            WebActivity.isCreated = true;
                            webActivity = new WebActivity();
                            Intent intent = new Intent( activity, WebActivity.class );
                            activity.startActivity(intent);
                        }
                    }
                });
            }catch(Exception e){
                System.out.println("====================================");
                System.out.println("[PluginWebView] openLocalLink error!");
                System.out.println("====================================");
                e.printStackTrace();
            }
        }
    }

}
