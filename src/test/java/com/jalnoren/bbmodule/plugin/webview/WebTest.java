/*
 * Tests PluginWebView, WebActivity, BBNotificationDownloadManager and BBRemoteNotificationService
 * together. Pages are opened by calling the plugin by name, taking the intent it started and
 * building WebActivity from it. A shadowed ConnectivityManager reports wifi unless a test switches
 * to mobile. Downloads run against a local HttpServer that sends the first half of a seeded
 * 20000-byte file and then waits on a latch, so a test can see notifications held at 50% before it
 * releases them. Download threads are collected so a test can join them before checking the saved
 * file, the install intent and whether the service stopped itself.
 */
package com.jalnoren.bbmodule.plugin.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.adsmogo.adview.AdsMogoLayout;
import com.jalnoren.bbmodule.plugin.webview.activity.WebActivity;
import com.jalnoren.bbmodule.plugin.webview.notification.BBNotificationDownloadManager;
import com.jalnoren.bbmodule.plugin.webview.service.BBRemoteNotificationService;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.ralbetec.jalnoren.angie.GameTestBase;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Web pages, market and browser links, and APK downloads, called as the game calls them. */
public class WebTest extends GameTestBase {
    /**
     * The MIME type the download listener receives, which the install intent must also carry.
     */
    private static final String APK = "application/vnd.android.package-archive";

    /**
     * Null unless a test opened a page; tearDown destroys the page if it is still set.
     */
    private ActivityController<WebActivity> web;
    /**
     * A plain activity used as the download manager's context; started services are read from its
     * shadow.
     */
    private Activity host;
    /**
     * Built on the first download and then reused, so later downloads arrive as further start
     * commands to one service.
     */
    private ServiceController<BBRemoteNotificationService> service;
    private HttpServer server;
    /**
     * HttpServer handlers run on this pool; a cached pool lets several held responses wait at
     * once.
     */
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    /**
     * Counts the requests the server handled, which shows that a repeated app key fetched nothing
     * more.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Holds back the second half of each response gated on it; tearDown counts both latches down
     * so no handler stays blocked.
     */
    private final CountDownLatch first = new CountDownLatch(1);
    private final CountDownLatch second = new CountDownLatch(1);
    /**
     * Every thread the overridden executor starts, in start order, so downloads.get(0) is the
     * first download.
     */
    private final List<Thread> downloads = new ArrayList<>();
    /**
     * With 20000 bytes, the gate falls after 10000, which is 50% progress.
     */
    private final byte[] apk = new byte[20000];

    @Before
    public void setUp() {
        // A static flag, reset here; left set, it would make openLink start nothing.
        WebActivity.isCreated = false;
        network(ConnectivityManager.TYPE_WIFI);
        // The download task runs on a real thread the test can wait for.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            downloads.add(thread);
            thread.start();
        });
        // A fixed seed gives the same bytes on every run, so the saved file can be compared byte
        // for byte.
        new Random(6).nextBytes(apk);
    }

    @After
    public void tearDown() {
        if (web != null) {
            web.pause().stop().destroy();
        }
        // Releasing the latches before server.stop lets handlers stuck in gate.await() finish.
        first.countDown();
        second.countDown();
        if (server != null) {
            server.stop(0);
        }
        serverThreads.shutdownNow();
    }

    private void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Marks the given network type as active and connected; the download path checks it for
        // wifi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private <T extends View> T onPage(Class<T> type) {
        return find(web.get().getWindow().getDecorView(), type);
    }

    private Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void openPage(String method, String url) throws Exception {
        // The final true is the jump flag, under which back leaves the page without asking.
        call(plugin(PluginWebView.class), method, url, true);
        Intent intent = nextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        web = Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    private void closePage() {
        web.pause().stop().destroy();
        web = null;
    }

    @Test
    public void openLinkOpensThePageOnceUntilItIsClosed() throws Exception {
        startMain();
        openPage("openLink", "http://127.0.0.1/a.html");
        call(plugin(PluginWebView.class), "openLink", "http://127.0.0.1/b.html", true);
        // A second openLink while a page is open starts no activity.
        assertNull(nextStartedActivity());
        // Opened with jump: back leaves the page without asking.
        web.get().onBackPressed();
        assertTrue(web.get().isFinishing());
        closePage();
        // After the page is closed, an https link opens a new one.
        call(plugin(PluginWebView.class), "openLink", "https://127.0.0.1/b.html", true);
        assertEquals(WebActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageTurnsTheLoadingImageUntilLoadedAndShowsTheBannerWhileOpen() throws Exception {
        startMain();
        openPage("openLink", "http://127.0.0.1/a.html");
        WebView page = onPage(WebView.class);
        assertEquals("http://127.0.0.1/a.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(shadowOf(page).wasClearCacheCalled());
        // The loading image sits in the WebView's parent and turns until the page finishes.
        ImageView loading = find((View) page.getParent(), ImageView.class);
        assertNotNull(loading.getAnimation());
        AdsMogoLayout banner = onPage(AdsMogoLayout.class);
        assertNotNull(banner);
        // The page keeps the 960x640 ratio between two 100 px strips, as the game does.
        ViewGroup root = (ViewGroup) page.getRootView().findViewById(android.R.id.content);
        root = (ViewGroup) root.getChildAt(0);
        assertEquals(3, root.getChildCount());
        assertEquals(100, root.getChildAt(0).getWidth());
        // Worked: 720 × 960/640 = 1080 for the page on the 1280x720 screen, leaving (1280 −
        // 1080)/2 = 100 for each strip.
        assertEquals(1080, root.getChildAt(1).getWidth());
        assertEquals(100, root.getChildAt(2).getWidth());

        // Fires the page-finished callback by hand, since no page is really fetched.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1/a.html");
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(loading.getAnimation());
        closePage();
        // Closing the page detaches the banner.
        assertNull(banner.getParent());
    }

    @Test
    public void localLinkOpensThePageWithItsCacheCleared() throws Exception {
        startMain();
        openPage("openLocalLink", "file:///android_asset/index.html");
        WebView page = onPage(WebView.class);
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
        // The local link clears the cache; openLink did not.
        assertTrue(shadowOf(page).wasClearCacheCalled());
    }

    @Test
    public void appLinkOpensTheMarketPageWhenAMarketAppIsInstalled() throws Exception {
        startMain();
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.market";
        market.activityInfo.name = "com.market.Details";
        // Registers a market app only for this probe intent, which decides between the market and
        // the browser.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=android.browser")), market);
        // The package name's trailing space does not appear in the resulting market URI.
        call(plugin(PluginWebView.class), "openAppLink", "com.ralbetec.game ", "Game", "http://127.0.0.1/game.html");
        Intent opened = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.ralbetec.game", opened.getDataString());
    }

    @Test
    public void linkWithoutHttpOpensInTheBrowserWhenNoMarketAppIsInstalled() throws Exception {
        startMain();
        // With no market app registered and a non-http link, the browser intent starts and
        // WebActivity is never created.
        call(plugin(PluginWebView.class), "openLink", "ftp://127.0.0.1/game.html", false);
        Intent opened = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("ftp://127.0.0.1/game.html", opened.getDataString());
        assertFalse(WebActivity.isCreated);
    }

    @Test
    public void downloadLinkInThePageAsksAndYesStartsTheServiceWithTheAppInfo() throws Exception {
        startMain();
        openPage("openLink", "http://127.0.0.1/a.html");
        shadowOf(onPage(WebView.class)).getDownloadListener()
                .onDownloadStart("http://127.0.0.1/files/game.apk", "agent", null, APK, apk.length);
        idle();
        assertNull(shadowOf(main).getNextStartedService());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message names "game", taken from game.apk.
        assertEquals("是否要下载game", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The service is started from the page activity, and the package manager resolves the
        // intent to BBRemoteNotificationService.
        Intent started = shadowOf(web.get()).getNextStartedService();
        assertEquals(BBRemoteNotificationService.class.getName(),
                main.getPackageManager().resolveService(started, 0).serviceInfo.name);
        // The app key and the app name both come from the file name without its extension.
        Bundle info = started.getBundleExtra("jalnoren_app_info");
        assertEquals("game", info.getString("appKey"));
        assertEquals("game", info.getString("appName"));
        assertEquals("http://127.0.0.1/files/game.apk", info.getString("appDownLoadUrl"));
    }

    @Test
    public void offWifiStartDownloadOnlySaysSo() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // On mobile data instead of wifi there is only a toast: no dialog and no service.
        network(ConnectivityManager.TYPE_MOBILE);
        BBNotificationDownloadManager.getInstance().startDownload(host, "game", "Game", "http://127.0.0.1/files/game.apk");
        idle();
        assertEquals("wifi is not work...", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(host).getNextStartedService());
    }

    /** Serves the test file at path; the response stops halfway until the gate opens. */
    private String serve(String path, CountDownLatch gate) throws Exception {
        // One server per test, on a free port, shared by every path served.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(serverThreads);
            server.start();
        }
        server.createContext(path, exchange -> {
            requests.incrementAndGet();
            // Declares the full length, so the client expects 20000 bytes even though only half
            // arrives before the gate.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk, 0, apk.length / 2);
                out.flush();
                // Blocks this server thread until the test counts the gate down.
                gate.await();
                out.write(apk, apk.length / 2, apk.length - apk.length / 2);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which shutdownNow sets.
                Thread.currentThread().interrupt();
            }
        });
        // The URL uses the port the system assigned.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Asks for the download as the page does, says yes, and hands the intent to the service. */
    private BBRemoteNotificationService download(String key, String url) {
        BBNotificationDownloadManager.getInstance().startDownload(host, key, key, url);
        idle();
        // Answers yes in the confirmation dialog, which starts the service from host.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(host).getNextStartedService();
        // The service is built once; later calls only add start commands to it.
        if (service == null) {
            service = Robolectric.buildService(BBRemoteNotificationService.class, intent).create();
        }
        // The start id is one more than the number of download threads started so far.
        service.withIntent(intent).startCommand(0, downloads.size() + 1);
        return service.get();
    }

    private void finishDownloads() throws InterruptedException {
        for (Thread thread : downloads) {
            // Waits up to 10 s for each thread; idle() then runs the main-thread work the threads
            // posted, such as the install intent and notification updates.
            thread.join(10000);
        }
        idle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    /** Waits until every download shown has reached percent (the held ones stop at 50). */
    private void awaitProgress(int percent) throws InterruptedException {
        // Polls up to 1000 times at 10 ms. With no notification shown, reached stays true and the
        // method returns at once.
        for (int i = 0; i < 1000; i++) {
            idle();
            boolean reached = true;
            for (Notification shown : notifications().getAllNotifications()) {
                // Each notification's progress extra must equal percent.
                reached &= shown.extras.getInt(Notification.EXTRA_PROGRESS) == percent;
            }
            if (reached) {
                return;
            }
            Thread.sleep(10);
        }
        fail("downloads did not reach " + percent + "%");
    }

    @Test
    public void downloadShowsProgressSavesTheFileAndOpensTheInstaller() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Held by the first gate, so this download stops at 10000 of 20000 bytes.
        BBRemoteNotificationService downloader = download("game", serve("/game.apk", first));
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("game", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The delete intent is what the cancel test sends.
        assertNotNull(shown.deleteIntent);
        awaitProgress(50);

        first.countDown();
        finishDownloads();
        // A finished download removes its notification.
        assertEquals(0, notifications().size());
        // The file is saved under the card's download folder with the URL's file name.
        File saved = new File(SDCardUtil.getSDPATH() + "com.ralbetec.jalnoren/download/game.apk");
        assertArrayEquals(apk, FileUtils.readFileToByteArray(saved));
        Intent install = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(saved), install.getData());
        assertEquals(APK, install.getType());
        // Started from the service's context, so the intent carries NEW_TASK.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // With its last download done, the service stops itself.
        assertTrue(shadowOf(downloader).isStoppedBySelf());
    }

    @Test
    public void eachAppKeyGetsOneDownloadAndTheServiceStopsWhenNoneIsLeft() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        String game = serve("/game.apk", first);
        download("game", game);
        // A second "game" request while the first runs adds no notification and sends no request.
        download("game", game);
        BBRemoteNotificationService downloader = download("other", serve("/other.apk", second));
        // One notification per app key.
        assertEquals(2, notifications().size());

        first.countDown();
        // Only the first thread is joined; "other" stays held by the second gate.
        downloads.get(0).join(10000);
        idle();
        assertNotNull(nextStartedActivity());
        // One download still running keeps the service going.
        assertFalse(shadowOf(downloader).isStoppedBySelf());

        second.countDown();
        finishDownloads();
        assertNotNull(nextStartedActivity());
        // Three asks made two requests, because the duplicate "game" fetched nothing.
        assertEquals(2, requests.get());
        assertTrue(shadowOf(downloader).isStoppedBySelf());
    }

    @Test
    public void aRestartWithoutTheAppInfoStartsNoDownload() {
        service = Robolectric.buildService(BBRemoteNotificationService.class).create();
        // A null intent, as in a restart that carries no start intent, shows no notification.
        service.get().onStartCommand(null, 0, 1);
        assertEquals(0, notifications().size());
    }

    @Test
    public void deletingTheNotificationCancelsEveryDownloadAndStopsTheService() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        download("game", serve("/game.apk", first));
        // Both downloads are gated on first, so both stay at 50%.
        BBRemoteNotificationService downloader = download("other", serve("/other.apk", first));
        awaitProgress(50);
        assertEquals(2, notifications().size());

        // Deleting one notification cancels both downloads.
        notifications().getAllNotifications().get(0).deleteIntent.send();
        idle();
        assertEquals(0, notifications().size());
        assertTrue(shadowOf(downloader).isStoppedBySelf());

        // Releasing the gate lets the held handlers finish; the cancelled downloads open no
        // installer and bring back no notification.
        first.countDown();
        finishDownloads();
        assertNull(nextStartedActivity());
        assertEquals(0, notifications().size());
    }
}
