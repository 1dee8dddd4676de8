/*
 * Checks start-up: one test prints EngineLog and the view tree, then checks the order and
 * arguments of the start-up engine calls and that the video SurfaceView is attached inside a
 * FrameLayout; the other checks that a trim-memory callback reaches the engine with the
 * application id.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnevel.engine.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the application, then MainActivity created, started and resumed as Android does it.
 * Run alone (see README), its first test prints the engine log and MainActivity's view tree.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsAndReachesTheEngine() throws Exception {
        MainActivity activity = AndroidHost.startMainActivity();
        // A second of main-looper time lets posted start-up work, such as the service connection,
        // reach the engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Engine log:");
        List<String> methods = new ArrayList<>();
        for (EngineLog.Call call : EngineLog.calls()) {
            System.out.println("  " + call);
            methods.add(call.method);
        }
        System.out.println("MainActivity's view tree:");
        printTree(activity.getWindow().getDecorView(), "  ");

        EngineLog.Call onCreate = EngineLog.calls("NativeOnCreate").get(0);
        // NativeOnCreate's first two arguments must be positive and its third must be the
        // application id.
        assertTrue((Integer)onCreate.args.get(0) > 0 && (Integer)onCreate.args.get(1) > 0);
        assertEquals("kz.tele2.tv", onCreate.args.get(2));
        // indexOf gives -1 for a call that isn't there, so this order check also fails if
        // NativeEngineThreadFunc never appears.
        assertTrue(methods.indexOf("NativeOnCreate") < methods.indexOf("NativeEngineThreadFunc"));
        assertTrue(methods.contains("NativeOnConnectRemoteControlAudioService"));
        SurfaceView video = activity.getVideoView();
        assertTrue(video.getParent() instanceof FrameLayout);
        assertTrue(video.isAttachedToWindow());
    }

    @Test
    public void memoryTrimsReachTheEngine() {
        // Cleared first, so the log holds only what the trim callback sends.
        EngineLog.clear();
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(List.of("MediaAppApplication.NativeOnTrimMemory(kz.tele2.tv)"), EngineLog.take());
    }

    /**
     * Depth-first, with two more spaces per level, the id only when one is set, and the size as
     * laid out.
     */
    private static void printTree(View view, String indent) {
        System.out.println(indent + view.getClass().getName()
                + (view.getId() != View.NO_ID ? " #" + view.getId() : "")
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                printTree(((ViewGroup)view).getChildAt(i), indent + "  ");
    }
}
