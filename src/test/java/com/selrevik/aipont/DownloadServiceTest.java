/*
 * Robolectric tests of AppDownLoadService, driven through its binder. setUp writes a 300,000-byte
 * random APK into a temporary folder given to AppStoreStub, routes plain HTTP through that stub by
 * naming it as the http proxy, reports an Ethernet connection, and starts the home screen. It then
 * binds the service and records every callback as a string in calls. Each test starts a download
 * for a package, waits with Device.idleUntil for the expected callback string, and then checks the
 * file under the external Download folder. tearDown destroys the service, stops the stub and
 * clears both proxy properties.
 */
package com.selrevik.aipont;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.selrevik.aipont.service.AppDownLoadService;
import com.selrevik.aipont.utils.ApkDownLoadManager;
import com.selrevik.aipont.utils.InstallApkManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import appstore.AppStoreStub;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * The folder is recreated for each test and holds the files that the store stub is given.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private AppStoreStub store;
    private byte[] apk;
    private ServiceController<AppDownLoadService> service;
    private AppDownLoadService.DownLoadBinder binder;
    /**
     * Synchronized, so callbacks that arrive off the main thread and the test's reads in idleUntil
     * do not race on the list.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        Device.reset();
        app = RuntimeEnvironment.getApplication();
        apk = new byte[300_000];
        // The fixed seed gives the same bytes on every run, so a byte mismatch is reproducible.
        new Random(7).nextBytes(apk);
        // Stored as com.x.apk; the tests download package com.x and expect exactly these bytes.
        Files.write(new File(folder.getRoot(), "com.x.apk").toPath(), apk);
        store = new AppStoreStub(folder.getRoot(), 0);
        // With the standard http.proxyHost and http.proxyPort properties, HttpURLConnection sends
        // every plain http request to this local server, whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(store.getPort()));
        // An active Ethernet connection, so the service's network check passes.
        network(ConnectivityManager.TYPE_ETHERNET);

        Device.startHome();
        // Only create() is run; onBind is called directly to get the binder without going through
        // a bound connection.
        service = Robolectric.buildService(AppDownLoadService.class).create();
        binder = (AppDownLoadService.DownLoadBinder) service.get().onBind(new Intent(app, AppDownLoadService.class));
        // Every callback appends one string of a fixed form, such as "progress com.x 0" or
        // "complete", which the tests match exactly.
        binder.registerCallback(new AppDownLoadService.DownLoadCallback() {
            public void onNetWorkError(String packageName) {
                calls.add("network " + packageName);
            }

            public void onDiskError(String packageName) {
                calls.add("disk " + packageName);
            }

            public void onServerDataError(String packageName) {
                calls.add("server " + packageName);
            }

            public void onInstalled(String packageName) {
                calls.add("installed " + packageName);
            }

            public void onProgressChange(String packageName, int progress) {
                calls.add("progress " + packageName + " " + progress);
            }

            public void onAllDownloadComplete() {
                calls.add("complete");
            }
        });
    }

    @After
    public void tearDown() {
        // The destroy test replaces service with a new instance, so this never destroys the same
        // instance twice.
        service.destroy();
        store.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void network(int type) {
        // A negative type stands for no active network: null is set as the active NetworkInfo. For
        // example, network(-1) leaves the device offline.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static File downloaded() {
        // The place where the service is expected to save com.x.
        return new File(Environment.getExternalStorageDirectory(), "Download/com.x.apk");
    }

    @Test
    public void downloadReportsProgressHandsTheFileToTheInstallerAndReportsTheInstall() throws Exception {
        // The installer answers a committed session on the status receiver that the commit named.
        List<Intent> committed = new ArrayList<>();
        // Collects the install-status broadcasts. The receiver is not exported, matching a status
        // intent sent within the app.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                committed.add(intent);
            }
        }, new IntentFilter(InstallApkManager.ACTION_INSTALL_STATUS), Context.RECEIVER_NOT_EXPORTED);

        // startDownLoadApp returns true when the download is accepted.
        assertTrue(binder.startDownLoadApp("com.x"));
        // The download-complete callback and the installer's status broadcast arrive separately,
        // so the wait is for both.
        Device.idleUntil(() -> calls.contains("complete") && !committed.isEmpty());

        // The first report is progress 0, 100 is reported at some point, and the saved file
        // matches the served bytes exactly.
        assertEquals("progress com.x 0", calls.get(0));
        assertTrue(calls.contains("progress com.x 100"));
        assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
        // Exactly one session commit for one download.
        assertEquals(1, committed.size());

        // A package-added broadcast for the downloaded package is what produces the installed
        // callback.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x")));
        Device.idleUntil(() -> calls.contains("installed com.x"));
    }

    @Test
    public void anExistingFileIsKeptOnlyWhenItsMd5Matches() throws Exception {
        // An MD5 that starts with a zero: 0d8e47663be2c2a8bd080e68e0c8f045.
        apk = "apk 12".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(folder.getRoot(), "com.x.apk").toPath(), apk);
        // The Download folder may not exist yet in a fresh test environment.
        downloaded().getParentFile().mkdirs();
        Files.write(downloaded().toPath(), apk);
        // Marks the file with a known time. An unchanged time after the run shows that the file
        // was kept, not downloaded again.
        downloaded().setLastModified(1_000_000L);
        binder.startDownLoadApp("com.x");
        Device.idleUntil(() -> calls.contains("complete"));
        assertEquals(1_000_000L, downloaded().lastModified());

        // Cleared so the next wait sees a new complete, not the one from the first run.
        calls.clear();
        // Three bytes whose MD5 cannot equal the served file's, so the service must replace them
        // with the served bytes.
        Files.write(downloaded().toPath(), new byte[]{1, 2, 3});
        binder.startDownLoadApp("com.x");
        Device.idleUntil(() -> calls.contains("complete"));
        assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void noNetworkGivesANetworkError() throws Exception {
        // Offline before the download starts.
        network(-1);
        binder.startDownLoadApp("com.x");
        Device.idleUntil(() -> calls.contains("network com.x"));
    }

    @Test
    public void aPackageTheStoreLacksGivesAServerDataError() throws Exception {
        // The stub folder holds no file for this package.
        binder.startDownLoadApp("com.unknown");
        Device.idleUntil(() -> calls.contains("server com.unknown"));
    }

    @Test
    public void aFileFromAnErrorAnswerOrNotMatchingItsMd5IsNotInstalled() throws Exception {
        // A store that answers with this MD5 and a file URL, then answers the file with the APK
        // under this status.
        String[] answer = {ApkDownLoadManager.getFileMD5(new File(folder.getRoot(), "com.x.apk")), "404"};
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // POST requests get the JSON detail with the file URL and MD5, always with 200. Every
            // other request is answered with the APK bytes under the status in answer[1].
            boolean detail = exchange.getRequestMethod().equals("POST");
            byte[] body = detail ? ("{\"app\":{\"fileurl\":\"http://store/com.x.apk\",\"md5\":\"" + answer[0] + "\"}}")
                    .getBytes(StandardCharsets.UTF_8) : apk;
            exchange.sendResponseHeaders(detail ? 200 : Integer.parseInt(answer[1]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Only the proxy port is switched, so requests now reach this server while the stub keeps
        // running until tearDown stops it.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        binder.startDownLoadApp("com.x");
        // A 404 on the file is reported as a network error, and no file is left behind.
        Device.idleUntil(() -> calls.contains("network com.x"));
        assertFalse(downloaded().exists());

        // The second run gets a 200 file answer, so only the MD5 comparison can keep the file from
        // being installed.
        answer[0] = "00000000000000000000000000000000";
        answer[1] = "200";
        binder.startDownLoadApp("com.x");
        // lastIndexOf is greater than indexOf only once a second "network com.x" has been
        // recorded.
        Device.idleUntil(() -> calls.lastIndexOf("network com.x") > calls.indexOf("network com.x"));
        assertFalse(calls.contains("complete"));
        assertFalse(downloaded().exists());
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    @Test
    public void destroyingTheServiceWhileADownloadWaitsStopsItsReports() {
        // The download is started and the service destroyed before any looper work runs.
        binder.startDownLoadApp("com.x");
        service.destroy();
        // The one that tearDown destroys.
        service = Robolectric.buildService(AppDownLoadService.class).create();

        // Runs what was queued. Even the initial progress 0 must not reach the callback.
        Device.idle();
        assertEquals(Collections.emptyList(), calls);
    }
}
