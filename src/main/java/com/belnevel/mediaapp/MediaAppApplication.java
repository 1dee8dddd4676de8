/*
 * Sets up the process at start-up: in the process whose name equals PACKAGE_ID, it reads the
 * screen size, probes Widevine support, passes these to the native side through NativeOnCreate,
 * and starts a thread that runs NativeEngineThreadFunc. Other processes skip that work, but
 * AppMetrica is activated after super.onCreate in every process. Public methods report the two
 * OpenGL failure kinds to Crashlytics and send Google Analytics screen and event hits. The
 * analytics methods do nothing until analyticsInit has created the shared static tracker.
 * Memory-trim callbacks are forwarded to native code.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;

import androidx.media3.common.util.Util;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belnevel.symphony.SymphonyActivity;
import com.belnevel.symphony.TextInput;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;
import io.appmetrica.analytics.push.AppMetricaPush;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class MediaAppApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    static {
        // Loads the native library when the class is first initialised, so the native methods
        // declared below are bound before onCreate calls them.
        System.loadLibrary("MediaApp");
    }

    private static final String LOG_TAG = "SymphonyJava";

    /**
     * Static, so every instance and caller shares one analytics object and tracker; both stay null
     * until analyticsInit runs, and each send method returns early while the tracker is null.
     */
    private static GoogleAnalytics mAnalytics;
    private static Tracker mAnalyticsTracker;
    /**
     * Kept so onCreate starts the engine thread at most once for this instance.
     */
    private Thread m_engineThread;

    public static GoogleAnalytics getAnalytics() {
        return mAnalytics;
    }

    public static Tracker getAnalyticsTracker() {
        return mAnalyticsTracker;
    }

    private static final String PACKAGE_ID = "kz.tele2.tv";
    private static final String WIDEVINE_DRM_SCHEME = "widevine";

    /**
     * Called once from onCreate, only in the main process, with the display size in pixels, the
     * package id, Build.DISPLAY, the asset manager and the Widevine result, before the engine
     * thread starts.
     */
    public native void NativeOnCreate(int screenWidth, int screenHeight, String packageId, String buildDisplay, AssetManager assetManager, boolean hasWidevine);
    private static final String NO_OPENGL_CONTEXT_EXCEPTION = "NoOpenGLContext";
    private static final String NO_OPENGL_SURFACE_EXCEPTION = "NoOpenGLSurface";

    /**
     * Turns a failure name into a typed exception so Crashlytics can group reports by type. A name
     * equal to one of the two constants is thrown and caught right here, then recorded with
     * additional_message as its message. Any other name records nothing; for example,
     * NoOpenGLSurface with some text records a NoOpenGLSurfaceException carrying that text.
     */
    public void sendExceptionToCrashlytics(String exception_string, String additional_message){

        try {
            if (exception_string.compareTo(NO_OPENGL_CONTEXT_EXCEPTION) == 0)
                throw new NoOpenGLContextException(additional_message);

            if (exception_string.compareTo(NO_OPENGL_SURFACE_EXCEPTION) == 0)
                throw new NoOpenGLSurfaceException(additional_message);

        }
        catch( Exception e ) {
            Log.d(LOG_TAG, "catch( SmotreshkaTestException e )");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public native void NativeEngineThreadFunc();
    public native void NativeOnTrimMemory(String packageId);

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        // Installs or updates the security provider through Play services, then creates a TLS 1.2
        // context and engine. If Play services are missing or TLS 1.2 is unavailable, the error is
        // only printed and start-up continues.
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException
                | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        registerActivityLifecycleCallbacks(this);

        // Native start-up runs only in the process whose name is PACKAGE_ID; getCurrentProcessName
        // returns null when it cannot find the name, and then this whole block is skipped.
        if (PACKAGE_ID.equals(getCurrentProcessName(getApplicationContext()))) {

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point screenResolution = new Point();
            // getSize reports the usable display area in pixels, which can leave out system
            // decorations, so the values passed to native code may be smaller than the physical
            // panel.
            display.getSize(screenResolution);
            int screenWidth = screenResolution.x;
            int screenHeight = screenResolution.y;

            // Widevine support is probed only when isDrmDisabledForcibly returns false; otherwise
            // the native side is told it is absent.
            boolean hasWidevine = false;
            if (!isDrmDisabledForcibly()) {
                hasWidevine = MediaDrm.isCryptoSchemeSupported(Util.getDrmUuid(WIDEVINE_DRM_SCHEME));
            }
            NativeOnCreate(screenWidth, screenHeight, PACKAGE_ID, Build.DISPLAY, getAssets(), hasWidevine);

            FirebaseApp.initializeApp(this);
            initHmsAnalytics();

            // NativeEngineThreadFunc runs on its own thread named EngineThread, keeping it off the
            // main thread; the null check keeps a repeated call on this instance from starting a
            // second one.
            if (m_engineThread == null) {
                m_engineThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NativeEngineThreadFunc();
                    }
                }, "EngineThread");

                m_engineThread.start();
            }
		}

        // super.onCreate runs after native start-up, and the AppMetrica activation below follows
        // it in every process, including those that skipped the block above.
        super.onCreate();

        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder("00000000-0000-0000-0000-000000000000").build();
        AppMetrica.activate(getApplicationContext(), config);
        AppMetrica.enableActivityAutoTracking(this);
        AppMetricaPush.activate(getApplicationContext());
    }

    public static boolean isMegafonVideostrong() {
        return Build.MODEL.equals("ampere") && ApplicationConfig.app == ApplicationConfig.APPLICATION_MEGAFON_VIDEOSTRONG;
    }

    public static boolean isMegafonQ5() {
        return ApplicationConfig.app == ApplicationConfig.APPLICATION_MEGAFON_Q5
                && Build.BRAND.equals("Sumavision_Q5");
    }

    private static String getCurrentProcessName(Context context) {
        // name of the process as registered in the system
        int pid = android.os.Process.myPid();
        // Finds this process by matching its pid in the running-process list; returns null when
        // the service or the list is unavailable or no entry matches.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * True when the app config is the Q5 build or the device brand equals the Q5 brand string;
     * onCreate then skips the Widevine probe.
     */
    private static boolean isDrmDisabledForcibly() {
        if (ApplicationConfig.app == ApplicationConfig.APPLICATION_MEGAFON_Q5) {
            return true;
        }
        if (Build.BRAND.equals("Sumavision_Q5")) {
            return true;
        }
        return false;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The trim level is not passed on; the native side receives only the package id, whatever
        // the level.
        NativeOnTrimMemory(PACKAGE_ID);
    }

    @Override
    public void onLowMemory() {
        Log.w(LOG_TAG, "MediaAppApplication->onLowMemory( )");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        Log.w(LOG_TAG,"MediaAppApplication->onTerminate( )");

        // Undoes the registration made in onCreate.
        unregisterActivityLifecycleCallbacks(this);

        super.onTerminate();
	}

    @Override
    public void onActivityCreated(Activity a, Bundle b) {}

    @Override
    public void onActivityDestroyed(Activity a) {}

    @Override
    public void onActivityPaused(Activity a) {}

    @Override
    public void onActivityResumed(Activity a) {}

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle b) {}

    @Override
    public void onActivityStarted(Activity a) {}

    @Override
    public void onActivityStopped(Activity a) {}

    // Analytics methods.
    public void analyticsInit(String trackingId, int samplePercent) {

        // Obtain shared Tracker instance.
        // Run once, only if has not been initialized already.
        if ((mAnalytics == null) || (mAnalyticsTracker == null)) {
            // Both fields are rebuilt if either is null. Once both exist, a later call changes
            // nothing, even with a different trackingId or samplePercent.
            mAnalytics = GoogleAnalytics.getInstance(this);
            mAnalytics.enableAutoActivityReports(this); //Auto activity tracking.
            mAnalytics.setLocalDispatchPeriod(30);//dispatch period in seconds

            mAnalyticsTracker = mAnalytics.newTracker(trackingId);
            mAnalyticsTracker.enableExceptionReporting(true);
            mAnalyticsTracker.enableAdvertisingIdCollection(true);

            // samplePercent is the percentage used to sample hits, from 0 to 100.
            mAnalyticsTracker.setSampleRate(samplePercent);
        }
    }

    public void analyticsSetParameter(String key, String value) {
        if (mAnalyticsTracker == null)
            return; // Not yet initialized

        // A value set on the tracker is sent with every later hit, unlike the per-hit dimensions
        // and metrics passed to the send methods.
        mAnalyticsTracker.set(key, value);
    }

    /**
     * Builds a screen-view hit the same way as analyticsSendScreenHit, but marks it as starting a
     * new session.
     */
    public void analyticsRestartSession(Map<Integer, String> fixedDimensions, Map<Integer, String> fixedMetrics, String screenName) {
        if (mAnalyticsTracker == null)
            return; // Not yet initialized

        // The screen name is stored on the tracker, so it also applies to later hits, including
        // events, until it is set again.
        mAnalyticsTracker.setScreenName(screenName);
        HitBuilders.ScreenViewBuilder screenViewHitBuilder = new HitBuilders.ScreenViewBuilder();
        analyticsSetDimensionsAndMetrics(fixedDimensions, fixedMetrics, screenViewHitBuilder);
        screenViewHitBuilder.setNewSession();
        mAnalyticsTracker.send(screenViewHitBuilder.build());
    }

    public void analyticsSendScreenHit(Map<Integer, String> fixedDimensions, Map<Integer, String> fixedMetrics, String screenName) {
        if (mAnalyticsTracker == null)
            return; // Not yet initialized

        mAnalyticsTracker.setScreenName(screenName);
        HitBuilders.ScreenViewBuilder screenViewHitBuilder = new HitBuilders.ScreenViewBuilder();
        analyticsSetDimensionsAndMetrics(fixedDimensions, fixedMetrics, screenViewHitBuilder);

        mAnalyticsTracker.send(screenViewHitBuilder.build());
    }

    public void analyticsSendEvent(Map<Integer, String> fixedDimensions, Map<Integer, String> fixedMetrics,
                                              String eventCategory, String eventAction, String eventLabel, int eventValue) {
        if (mAnalyticsTracker == null) {
            // Not yet initialized
            return;
        }

        // Event hits set no screen name of their own; they carry whatever name the tracker last
        // received.
        HitBuilders.EventBuilder eventHitBuilder = new HitBuilders.EventBuilder();
        analyticsSetDimensionsAndMetrics(fixedDimensions, fixedMetrics, eventHitBuilder);
        eventHitBuilder.setCategory(eventCategory);
        eventHitBuilder.setAction(eventAction);
        eventHitBuilder.setLabel(eventLabel);
        eventHitBuilder.setValue(eventValue);
        mAnalyticsTracker.send(eventHitBuilder.build());
    }

    // Private
    // For building a "Screen View" hit
    private void analyticsSetDimensionsAndMetrics(Map<Integer, String> fixedDimensions, Map<Integer, String> fixedMetrics, HitBuilders.ScreenViewBuilder screenViewHitBuilder) {
        if (fixedDimensions != null) {
            for (Map.Entry<Integer, String> dimensionEntry : fixedDimensions.entrySet()) {
                screenViewHitBuilder.setCustomDimension(dimensionEntry.getKey(), dimensionEntry.getValue());
            }
        }

        if (fixedMetrics != null) {
            for (Map.Entry<Integer, String> metricEntry : fixedMetrics.entrySet()) {
                try {
                    float floatValue = Float.parseFloat(metricEntry.getValue());
                    screenViewHitBuilder.setCustomMetric(metricEntry.getKey(), floatValue);
                } catch (Exception e) {
                }
            }
        }
    }

    // For building an "Event" hit
    private void analyticsSetDimensionsAndMetrics(Map<Integer, String> fixedDimensions, Map<Integer, String> fixedMetrics, HitBuilders.EventBuilder eventHitBuilder) {
        if (fixedDimensions != null) {
            for (Map.Entry<Integer, String> dimensionEntry : fixedDimensions.entrySet()) {
                eventHitBuilder.setCustomDimension(dimensionEntry.getKey(), dimensionEntry.getValue());
            }
        }

        if (fixedMetrics != null) {
            for (Map.Entry<Integer, String> metricEntry : fixedMetrics.entrySet()) {
                try {
                    float floatValue = Float.parseFloat(metricEntry.getValue());
                    eventHitBuilder.setCustomMetric(metricEntry.getKey(), floatValue);
                } catch (Exception e) {
                }
            }
        }
    }

    private void initHmsAnalytics(){
    }

    public static void hideCustomKeyboard(){
    }

    public static void showCustomKeyboard(SymphonyActivity activity, TextInput name, InputConnection ic){
    }

    /////////////////////////////////////////////////////////////////////////
    ///   Crash Reports Exception Classes
    /////////////////////////////////////////////////////////////////////////

    class NoOpenGLContextException extends Exception {
        /**
         * Exists so sendExceptionToCrashlytics can record this failure under a distinct type; as
         * an inner class it needs an enclosing application instance.
         */
        NoOpenGLContextException() {
            super();
        }

        NoOpenGLContextException(String s) {
            super(s);
        }
    }

    class NoOpenGLSurfaceException extends Exception {
        /**
         * The counterpart type for a missing OpenGL surface, recorded the same way.
         */
        NoOpenGLSurfaceException() {
            super();
        }

        NoOpenGLSurfaceException(String s) {
            super(s);
        }
    }
}
