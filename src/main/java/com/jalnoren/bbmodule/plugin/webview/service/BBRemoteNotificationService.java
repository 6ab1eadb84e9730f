/*
 * Runs app downloads in a started service, one per app key, each shown as a progress notification
 * that opens the downloaded file when it finishes. onStart reads the app info bundle and calls
 * notification, which records a NotificationDownLoadServer in downloadServerMap before that server
 * posts the notification and launches a DownloadApkTask. The task streams the URL into appKey.apk
 * under the save directory, pushes progress into the shared notification builder, and on
 * completion cancels the notification and calls cleanDownload, which stops the service once the
 * map is empty. Deleting any of the notifications sends a broadcast that cancels every task,
 * empties the map, clears all notifications and stops the service.
 */
package com.jalnoren.bbmodule.plugin.webview.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.jalnoren.bbmodule.utils.SDCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Service that posts a download notification per app key and cancels all of
 * them when the delete broadcast is received.
 */
@SuppressLint("NewApi")
public class BBRemoteNotificationService extends Service {

    private static final String TAG = "BBRemoteNotificationService, PID = " + android.os.Process.myPid();

    /**
     * Shared by the delete intents attached to each notification and the receiver registered in
     * onCreate; both sides must use the same string for dismissal to reach the service.
     */
    private static final String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED";

    /**
     * Keyed by app key; an entry exists from the moment a download is requested until its download
     * ends or the delete broadcast clears the map, and its size drives both the notification id
     * and when the service stops.
     */
    private Map<String, NotificationDownLoadServer> downloadServerMap = new HashMap<String, NotificationDownLoadServer>();

    /**
     * Android instantiates the service through this no-argument constructor.
     */
    public BBRemoteNotificationService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("=============================================");
        System.out.println(TAG);
        System.out.println("on Bind");
        System.out.println("=============================================");
        // Returning null means clients cannot bind; the service is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // service instance; the pair must stay balanced, since unregisterReceiver throws for a
        // receiver that is not registered.
        registerReceiver(receiver, new IntentFilter(NOTIFICATION_DELETED_ACTION));

        System.out.println("=============================================");
        System.out.println(TAG);
        System.out.println("on onCreate");
        System.out.println("=============================================");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A restart after the process was killed brings no app info, so there is nothing to download.
        if (intent == null || intent.getBundleExtra("jalnoren_app_info") == null) {
            return;
        }
        // A missing key yields an empty string rather than null, so the calls below never get null
        // values from this bundle.
        String appKey = intent.getBundleExtra("jalnoren_app_info").getString("appKey", "");
        String appName = intent.getBundleExtra("jalnoren_app_info").getString("appName", "");
        String appDownloadUrl = intent.getBundleExtra("jalnoren_app_info").getString("appDownLoadUrl", "");
        try {
            notification(appKey, appName, appDownloadUrl);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        System.out.println("=============================================");
        System.out.println(TAG);
        System.out.println("on onStart");
        System.out.println("=============================================");
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        System.out.println("=============================================");
        System.out.println(TAG);
        System.out.println("on onDestroy");
        System.out.println("=============================================");
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * A key already in the map is ignored, so repeated requests for the same app while its
     * download runs start nothing new. The server goes into the map before server.notification
     * runs, because that call derives the notification id from the map size.
     */
    public void notification(String appKey, String appName, String downLoadUrl) throws RemoteException {
        if (downloadServerMap != null && !downloadServerMap.containsKey(appKey)) {
            NotificationDownLoadServer server = new NotificationDownLoadServer(this);
            downloadServerMap.put(appKey, server);
            server.notification(appKey, appName, downLoadUrl);
        }
    }

    /**
     * Called when a download ends, from onPostExecute or listenDownloadProcess. Removing an absent
     * key changes nothing, but the size check still runs, so the service stops as soon as no
     * download is tracked; for example, when the last of two downloads finishes the map drops from
     * 1 to 0 and stopSelf is called.
     */
    public void cleanDownload(String appKey) throws RemoteException {
        if (downloadServerMap != null) {
            if (downloadServerMap.containsKey(appKey)) {
                downloadServerMap.remove(appKey);
            }
            if (downloadServerMap.size() == 0) {
                stopSelf();
            }
        }
    }

    /**
     * Supplies the notification id and delete-intent request code for a new server: with one entry
     * (the server just added) the id is 101, with three entries it is 103.
     */
    public int getServerCount() throws RemoteException {
        return downloadServerMap.size() + 100;
    }


    /**
     * Handles the delete intent of any download notification, so dismissing one notification tears
     * down every download, not just that one.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(NOTIFICATION_DELETED_ACTION)) {
                if (downloadServerMap != null && downloadServerMap.size() > 0) {
                    // Each task is cancelled and its entry removed through the iterator, which
                    // lets the HashMap shrink during iteration without a
                    // ConcurrentModificationException; count only feeds the log line.
                    Iterator iter = downloadServerMap.entrySet().iterator();
                    int count = 0;
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        NotificationDownLoadServer server = (NotificationDownLoadServer) entry.getValue();
                        server.stopDownloadTask();
                        iter.remove();
                        count++;
                    }
                    System.out.println("===========BroadcastReceiver=================");
                    System.out.println("delete " + count + " Notificaitons");
                    System.out.println("=============================================");
                    downloadServerMap.clear();
                }
                // cancelAll clears every notification this app posted, including ones whose task
                // was just cancelled, before the service stops itself.
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancelAll();
                stopSelf();
            }

        }
    };

    /**
     * Downloads one APK off the main thread; onProgressUpdate and onPostExecute run on the main
     * thread and update the notification that the owning server posted under the same tag and id.
     */
    private class DownloadApkTask extends AsyncTask<String, Long, Boolean> {

        private NotificationCompat.Builder builder;
        private BBRemoteNotificationService service;
        private NotificationManager notificationManager;
        /**
         * Content length reported by the server, or -1 when unknown; set in doInBackground and
         * read by onProgressUpdate.
         */
        private long fileSize;
        private int notifyId;
        private File localFile;
        private String appKey;
        private String appName;

        public DownloadApkTask(Service ownerService, NotificationCompat.Builder builder, int notifyId, String appKey, String appName) {
            System.out.println("DownloadApkTask:construct method");
            System.out.println("DownloadApkTask:construct method");
            System.out.println("DownloadApkTask:construct method");
            System.out.println("DownloadApkTask:construct method");
            System.out.println("DownloadApkTask:construct method");
            System.out.println("DownloadApkTask:construct method");
            // The cast requires the owner to be this service, since onPostExecute calls
            // cleanDownload on it.
            service = (BBRemoteNotificationService) ownerService;
            notificationManager = (NotificationManager) ownerService.getSystemService(NOTIFICATION_SERVICE);
            this.builder = builder;
            this.notifyId = notifyId;
            this.appKey = appKey;
            this.appName = appName;
        }


        @Override
        protected void onPreExecute() {
            System.out.println("DownloadApkTask:onPreExecute() method");
            System.out.println("DownloadApkTask:onPreExecute() method");
            System.out.println("DownloadApkTask:onPreExecute() method");
            System.out.println("DownloadApkTask:onPreExecute() method");
            System.out.println("DownloadApkTask:onPreExecute() method");
            System.out.println("DownloadApkTask:onPreExecute() method");
            System.out.println("DownloadApkTask:onPreExecute() method");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            System.out.println("DownloadApkTask:doInBackground() method");
            System.out.println("DownloadApkTask:doInBackground() method");
            System.out.println("DownloadApkTask:doInBackground() method");
            System.out.println("DownloadApkTask:doInBackground() method");
            System.out.println("DownloadApkTask:doInBackground() method");
            System.out.println("DownloadApkTask:doInBackground() method");
            System.out.println("DownloadApkTask:doInBackground() method");
            // The URL is the single argument passed to execute by
            // NotificationDownLoadServer.notification.
            String downLoadUrl = params[0];

            String urlFileName = appKey + ".apk";
            String savePath = SDCardUtil.getSDPATH() + "com.ralbetec.jalnoren/download/";
            // An existing appKey.apk from an earlier run is removed and the directory created
            // before the new file is opened for writing.
            boolean fileExist = SDCardUtil.checkFileExist(savePath, urlFileName);
            if (fileExist) {
                SDCardUtil.deleteFile4SDCard(savePath, urlFileName);
            }
            SDCardUtil.createDir2SDCard(savePath);
            localFile = new File(savePath + urlFileName);
            // try to download file

            HttpURLConnection urlConnection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                // 响应头中获取长度
                URL url = new URL(downLoadUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);
                // The 20-second limit applies to establishing the connection.
                urlConnection.setConnectTimeout(20000);

                long curFileSize = 0;// 已经读取的文件大小
                // getContentLength returns -1 when the response gives no length, which makes
                // onProgressUpdate skip every percentage update.
                fileSize = urlConnection.getContentLength();
                System.out.println("curFileSize:" + curFileSize);
                System.out.println("curFileSize:" + curFileSize);
                System.out.println("curFileSize:" + curFileSize);
                System.out.println("curFileSize:" + curFileSize);
                System.out.println("fileSize:" + fileSize);
                System.out.println("fileSize:" + fileSize);
                System.out.println("fileSize:" + fileSize);
                System.out.println("fileSize:" + fileSize);
                System.out.println("fileSize:" + fileSize);
                in = urlConnection.getInputStream();
                out = new FileOutputStream(localFile);
                byte[] buf = new byte[8192];
                int seg;
                // isCancelled is checked before each read, so stopDownloadTask ends the loop after
                // the current chunk; each chunk reports the running byte total through
                // publishProgress.
                while (!isCancelled() && (seg = in.read(buf)) != -1) {
                    out.write(buf, 0, seg);
                    curFileSize += seg;
                    publishProgress(curFileSize);
                    System.out.println("while curFileSize:" + curFileSize);
                    System.out.println("while curFileSize:" + curFileSize);
                    System.out.println("while curFileSize:" + curFileSize);
                    System.out.println("while curFileSize:" + curFileSize);
                    System.out.println("while fileSize:" + fileSize);
                    System.out.println("while fileSize:" + fileSize);
                    System.out.println("while fileSize:" + fileSize);
                    System.out.println("while fileSize:" + fileSize);
                    System.out.println("while fileSize:" + fileSize);
                    // The one-second pause after every chunk caps the rate at 8192 bytes per
                    // second; for example, a 1048576-byte file needs at least 128 passes and so at
                    // least 128 seconds. SystemClock.sleep does not throw on interrupt, so
                    // cancel(true) does not cut the pause short.
                    SystemClock.sleep(1000);
                }
                // Reached both at end of stream and after cancellation; after cancel, AsyncTask
                // delivers the result to onCancelled instead of onPostExecute, so the cleanup
                // there is skipped and the receiver does it.
                return true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            System.out.println("DownloadApkTask:onProgressUpdate() method");
            System.out.println("DownloadApkTask:onProgressUpdate() method");
            System.out.println("DownloadApkTask:onProgressUpdate() method");
            System.out.println("DownloadApkTask:onProgressUpdate() method");
            System.out.println("DownloadApkTask:onProgressUpdate() method");
            System.out.println("DownloadApkTask:onProgressUpdate() method");
            System.out.println("DownloadApkTask:onProgressUpdate() method");
            long downloadByte = values[0];
            if (fileSize > 0) {
                // Multiplies before dividing so integer math keeps the percentage: 409600 of
                // 1638400 bytes gives 25. With fileSize at 0 or -1 the update is skipped and the
                // bar stays where it was.
                int downloadProgress = (int) (100 * downloadByte / fileSize);
                builder.setProgress(100, downloadProgress, false).setDefaults(Notification.DEFAULT_LIGHTS);
                // Same tag and id as the notify in NotificationDownLoadServer.notification, so the
                // existing notification is replaced rather than a second one added.
                notificationManager.notify("jalnoren", notifyId, builder.build());
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            System.out.println("DownloadApkTask:onPostExecute() method");
            System.out.println("DownloadApkTask:onPostExecute() method");
            System.out.println("DownloadApkTask:onPostExecute() method");
            System.out.println("DownloadApkTask:onPostExecute() method");
            System.out.println("DownloadApkTask:onPostExecute() method");
            System.out.println("DownloadApkTask:onPostExecute() method");
            System.out.println("DownloadApkTask:onPostExecute() method");
            // Removes the notification first, then the map entry, which can stop the service when
            // this was the last download.
            notificationManager.cancel("jalnoren", notifyId);
            try {
                service.cleanDownload(appKey);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The file is opened only when doInBackground returned true, that is after the stream
            // ended without an IOException.
            if (result) {
                SDCardUtil.openFile(localFile, service);
            }
        }

    }

    /**
     * Holds one app's download: notification and stopDownloadTask drive a DownloadApkTask, while
     * download, listenDownloadProcess and their stop methods run a thread-based copy and a
     * progress poller that share localFile, fileSize and isDownloadFinish.
     */
    class NotificationDownLoadServer {
        private File localFile;
        private int fileSize = 0;//文件大小，单位为b
        private BBRemoteNotificationService service;
        private boolean isDownloadFinish;//下载完成
        private Thread downLoadApkThread;
        private Thread listenDownloadProcessThread;
        private DownloadApkTask downloadApkTask;

        public NotificationDownLoadServer(BBRemoteNotificationService ownerService) {
            service = ownerService;
        }


        public void notification(String appKey, String appName, String downLoadUrl) throws RemoteException {
            System.out.println("=============server notification===============");
            System.out.println("=============server notification===============");
            System.out.println("=============server notification===============");
            System.out.println("=============server notification===============");
            System.out.println("=============server notification===============");
            // Read after the service put this server into the map, so the count includes this
            // entry; the same id also becomes the request code of the delete intent.
            int notifyId = service.getServerCount();
            NotificationManager nm = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
            // The builder is handed to the task and reused for each progress update, so the title,
            // icon and delete intent stay on every later version of the notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service)
                    .setContentTitle(appName)
                    .setSmallIcon(service.getApplicationInfo().icon)
                    .setProgress(100, 0, false)
                    .setDeleteIntent(getCancelIntent(service, notifyId));
            nm.notify("jalnoren", notifyId, builder.build());
            downloadApkTask = new DownloadApkTask(service, builder, notifyId, appKey, appName);
            // AsyncTask.execute must be called on the main thread, which holds here because
            // onStart reaches this method on that thread.
            downloadApkTask.execute(downLoadUrl);
            System.out.println("=============server notification end===============");
            System.out.println("=============server notification end===============");
            System.out.println("=============server notification end===============");
            System.out.println("=============server notification end===============");
            System.out.println("=============server notification end===============");
            System.out.println("=============server notification end===============");
            System.out.println("=============server notification end===============");
        }

        private PendingIntent getCancelIntent(Context context, int notifyId) {
            Intent intent = new Intent(NOTIFICATION_DELETED_ACTION);
            // All delete intents carry the same action, so the notifyId request code is what keeps
            // one PendingIntent per notification; FLAG_UPDATE_CURRENT reuses a matching one for
            // the same id.
            return PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        public void stopDownloadTask() {
            if (this.downloadApkTask != null) {
                // cancel(true) also interrupts the worker thread; the read loop in doInBackground
                // ends at its next isCancelled check.
                this.downloadApkTask.cancel(true);
            }
        }

        /**
         * Copies the URL into a file with commons-io FileUtils on a new thread; the content length
         * is read from a separate connection first, so listenDownloadProcess can compute a
         * percentage from localFile's growing length.
         */
        private void download(final String appKey, final String downLoadUrl) {
            downLoadApkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("==========downLoadApkThread=========");
                    System.out.println("==========downLoadApkThread=========");
                    System.out.println("==========downLoadApkThread=========");
                    System.out.println("==========downLoadApkThread=========");
                    System.out.println("==========downLoadApkThread=========");
                    System.out.println("==========downLoadApkThread=========");
                    String urlFileName = appKey + ".apk";
                    String savePath = SDCardUtil.getSDPATH() + "com.ralbetec.jalnoren/download/";
                    boolean fileExist = SDCardUtil.checkFileExist(savePath, urlFileName);
                    if (fileExist) {
                        SDCardUtil.deleteFile4SDCard(savePath, urlFileName);
                    }
                    SDCardUtil.createDir2SDCard(savePath);
                    localFile = new File(savePath + urlFileName + ".apk");
                    // try to download file
                    try {

                        URL url = new URL(downLoadUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        fileSize = conn.getContentLength();

                        FileUtils.copyURLToFile(url, localFile);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            downLoadApkThread.start();
        }

        private void stopDownloadApk() {
            if (downLoadApkThread != null) {
                downLoadApkThread.interrupt();
                downLoadApkThread = null;
                System.out.println("===================================================");
                System.out.println("stopDownloadApk, thread = " + downLoadApkThread);
                System.out.println("===================================================");
            }
        }

        /**
         * Loops until isDownloadFinish is set and recomputes progress on every 600th pass; once
         * the rate reaches 100 it cancels the notification, removes the app key from the service
         * and opens the file.
         */
        private void listenDownloadProcess(final int notifyid, final NotificationManager nm, final NotificationCompat.Builder builder,
                                           final String appKey) {
            listenDownloadProcessThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("==========listenDownloadProcess=========");
                    System.out.println("==========listenDownloadProcess=========");
                    System.out.println("==========listenDownloadProcess=========");
                    System.out.println("==========listenDownloadProcess=========");
                    System.out.println("==========listenDownloadProcess=========");
                    System.out.println("==========listenDownloadProcess=========");
                    System.out.println("==========listenDownloadProcess=========");
                    long count = 0;
                    while (!isDownloadFinish) {
                        if (count % 600 == 0) {
                            long rate = 0;
                            if (localFile != null && fileSize != 0) {
                                // Integer percentage of bytes on disk: 256000 of 1024000 gives 25.
                                // The step is skipped while the file or size is unknown, which
                                // leaves rate at 0.
                                rate = (100 * (localFile.length())) / fileSize;
                                builder.setProgress(100, (int) rate, false).setDefaults(Notification.DEFAULT_LIGHTS);
                                nm.notify("jalnoren", notifyid, builder.build());
                            }
                            if (rate >= 100) {
                                isDownloadFinish = true;
                                nm.cancel("jalnoren", notifyid);
                                try {
                                    service.cleanDownload(appKey);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                SDCardUtil.openFile(localFile, service);
                                break;
                            }
                        }
                        count++;
                    }
                }
            });
            listenDownloadProcessThread.start();
        }

        private void stopListenDownloadProcess() {
            // Setting the flag first ends the polling loop at its next check, even though the loop
            // never looks at the interrupt.
            isDownloadFinish = true;
            if (listenDownloadProcessThread != null) {
                listenDownloadProcessThread.interrupt();
                listenDownloadProcessThread = null;
                System.out.println("===================================================");
                System.out.println("stopListenDownloadProcess, thread = " + listenDownloadProcessThread);
                System.out.println("===================================================");
            }
        }

    }


}
