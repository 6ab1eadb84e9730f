/*
 * Asks the user, through one shared instance, whether to download an app, and on confirmation
 * hands its key, name and URL to the notification download service by starting it with an intent.
 * The offer is made only when NetUtil reports Wi-Fi active; otherwise a short toast is shown and
 * nothing is started.
 */
package com.jalnoren.bbmodule.plugin.webview.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jalnoren.bbmodule.utils.NetUtil;

public class BBNotificationDownloadManager {

    private String appKey = "";
    private String appName = "";
    private String appDownLoadUrl = "";

    /**
     * The holder class is initialized on the first call, so the instance is created lazily and
     * only once per class loader.
     */
    public static BBNotificationDownloadManager getInstance() {
        return NotificationDownloadManagerHolder.INSTANCE;
    }

    public static class NotificationDownloadManagerHolder {
        public static BBNotificationDownloadManager INSTANCE = new BBNotificationDownloadManager();
    }

    private BBNotificationDownloadManager() {
    }

    public void startDownload(final Activity activity, final String appKey, final String appName, final String appDownLoadUrl) {
        this.appKey = appKey;
        this.appName = appName;
        this.appDownLoadUrl = appDownLoadUrl;
        // The dialog is built inside runOnUiThread, so callers may invoke startDownload from any
        // thread.
        if (NetUtil.isWiFiActive(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity).setMessage("是否要下载" + appName)
                            .setNegativeButton("不", new OnClickListener() {
                                // Empty handler: the click only dismisses the dialog and starts
                                // nothing.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setPositiveButton("是", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(activity, "正在下载...", Toast.LENGTH_SHORT).show();
                            // The action string plus setPackage limit delivery to a service in
                            // this app; the extras key and the three bundle keys must match what
                            // the service's onStart reads.
                            Intent intent = new Intent("com.jalnoren.bbmodule.plugin.webview.service.BBRemoteNotificationService");
                            intent.setPackage(activity.getPackageName());
                            Bundle bundle = new Bundle();
                            // This dialog's own app, even when a later call has asked for another.
                            bundle.putString("appKey", appKey);
                            bundle.putString("appName", appName);
                            bundle.putString("appDownLoadUrl", appDownLoadUrl);
                            intent.putExtra("jalnoren_app_info", bundle);
                            activity.startService(intent);
                        }
                    }).show();
                }
            });

        } else {
            Toast.makeText(activity, "wifi is not work...", Toast.LENGTH_SHORT).show();
        }
    }
}
