/*
 * Tests Utils.loadAndInstallApk against a JDK HttpServer on a free local port that serves fixed
 * bytes at /update.apk. A good download must be written to the cache as
 * load_and_install_apk_cache_N, where N is Utils.mCurCacheFileIndex, and must start an installer
 * view intent through a file provider content URI. A failed download must start nothing and leave
 * no file behind. The download finishes outside the test thread, so install() polls for the
 * started activity.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belnevel.mediaapp.AndroidHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoadAndInstallApkTest {
    private static final byte[] APK = "PK\3\4 a small package of our own".getBytes();
    private HttpServer mServer;
    private String mBase;
    private Application mApp;

    @Before
    public void serve() throws Exception {
        // Port 0 makes the system pick a free port, and the base URL below reads it back.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/update.apk", exchange -> {
            // The declared length matches the body exactly, so the client reads it to the end.
            exchange.sendResponseHeaders(200, APK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(APK);
            }
        });
        mServer.start();
        mBase = "http://localhost:" + mServer.getAddress().getPort();
        mApp = RuntimeEnvironment.getApplication();
        AndroidHost.forgetFileProviderRoots();
    }

    @After
    public void stop() {
        // Zero stops the server without waiting for open exchanges.
        mServer.stop(0);
    }

    private Intent install(String url) throws Exception {
        Utils.loadAndInstallApk(mApp, url);
        // The helper polls up to 200 times at 10 ms, about 2 s, idling the main looper each pass
        // so posted work can start the activity; it returns the first started intent, or null.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(mApp).getNextStartedActivity();
            if (started != null)
                return started;
        }
        return null;
    }

    @Test
    public void downloadsIntoTheCacheAndOpensTheInstaller() throws Exception {
        // Index 0 must give the file name suffix _0.
        Utils.mCurCacheFileIndex = 0;
        Intent intent = install(mBase + "/update.apk");
        File file = new File(mApp.getCacheDir(), "load_and_install_apk_cache_0");
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://kz.tele2.tv.fileprovider/cache/load_and_install_apk_cache_0", intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The installer needs read permission on the content URI, and the new-task flag is needed
        // because the intent starts from the application context.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Starting at 5, this download uses _5 and the next one uses _0, so the index wraps to 0
        // after 5.
        Utils.mCurCacheFileIndex = 5;
        assertTrue(install(mBase + "/update.apk").getData().toString().endsWith("_5"));
        assertTrue(install(mBase + "/update.apk").getData().toString().endsWith("_0"));
    }

    @Test
    public void aFailedDownloadOpensNothing() throws Exception {
        Utils.mCurCacheFileIndex = 2;
        // No context matches /missing.apk, so the server answers 404; after about 2 s of polling
        // nothing has started.
        assertNull(install(mBase + "/missing.apk"));
        // No cache file may be left at the index the failed download would have used.
        assertFalse(new File(mApp.getCacheDir(), "load_and_install_apk_cache_2").exists());
    }
}
